package com.brarato.ext

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** A generic type for Gson, such as ArrayList<Employee>: [raw] with its type [args]. */
class GsonType(private val raw: Class<*>, private vararg val args: Type) : ParameterizedType {
    constructor(raw: Class<*>, args: Array<out Class<*>>) : this(raw, *args)

    override fun getRawType(): Type = raw
    override fun getActualTypeArguments(): Array<out Type> = args
    override fun getOwnerType(): Type? = null
}
