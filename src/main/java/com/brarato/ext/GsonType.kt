package com.brarato.ext

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** A generic type for Gson, such as ArrayList<Employee>: [raw] with its type [args]. */
class GsonType(private val raw: Class<*>, private val args: Array<out Type>) : ParameterizedType {
    constructor(raw: Class<*>, arg: Type) : this(raw, arrayOf(arg))

    constructor(raw: Class<*>, first: Type, second: Type) : this(raw, arrayOf(first, second))

    override fun getRawType(): Type = raw
    override fun getActualTypeArguments(): Array<out Type> = args
    override fun getOwnerType(): Type? = null
}
