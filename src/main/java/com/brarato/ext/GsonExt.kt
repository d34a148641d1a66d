/*
 * Gson shortcuts for parsing into objects, lists and maps, and for turning values into JSON
 * strings, objects and arrays with a fresh Gson round trip. It also has JsonObject field readers
 * that treat a missing key and a JSON null the same way.
 */
package com.brarato.ext

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

inline fun <reified T> Gson.fromJson(json: String): T {

    return fromJson(json, T::class.java)
}

/**
 * Any is rejected because the element class becomes the list's type argument. An empty string
 * returns an empty list without calling Gson, but a blank string still goes to the parser.
 */
inline fun <reified T> Gson.toList(json: String): ArrayList<T> {
    val type = if (T::class.java == Any::class.java) {
        throw IllegalArgumentException("Generic Type should not be Any!")
    } else T::class.java
    if (json.isEmpty()) return arrayListOf()
    return fromJson(json, GsonType(ArrayList::class.java, arrayOf(type)))
}

inline fun <reified K, reified V> Gson.toMap(json: String): Map<K, V> {
    val keyType = if (K::class.java == Any::class.java) {
        throw IllegalArgumentException("Generic Type should not be Any!")
    } else K::class.java
    val valueType = if (V::class.java == Any::class.java) {
        throw IllegalArgumentException("Generic Type should not be Any!")
    } else {
        if (V::class.java is Number)
            Number::class.java
        else
            V::class.java
    }
    val type = GsonType(Map::class.java, arrayOf(keyType, valueType))
    return fromJson(json, type)
}

fun Any.toJsonString(): String {
    return Gson().toJson(this)
}

/**
 * A String receiver is parsed as JSON text. Any other value is serialized and then parsed back, so
 * its field names follow Gson's naming.
 */
fun Any.toJsonObject(): JsonObject {
    val gson = Gson()
    if (this is String) {
        return gson.fromJson(this, JsonObject::class.java)
    }
    return gson.fromJson(gson.toJson(this), JsonObject::class.java)
}

/**
 * Only the first and last characters are checked, so "{x}" returns true while " {}" with a leading
 * space returns false.
 */
fun String.isJson(): Boolean {
    return startsWith("{") && endsWith("}")
            || startsWith("[") && endsWith("]")
}

fun List<*>.toJsonArray(): JsonArray {
    val gson = Gson()
    return gson.fromJson(gson.toJson(this), JsonArray::class.java)
}

/**
 * Returns null for an absent key or a JSON null. A present value of another kind makes
 * asJsonObject throw instead of returning null, and the other getters behave the same way for
 * their own types.
 */
fun JsonObject.getJsonObject(key: String): JsonObject? {
    val element = get(key)
    return if (element.isNull()) null else element!!.asJsonObject
}

fun JsonObject.getJsonArray(key: String): JsonArray? {
    val element = get(key)
    return if (element.isNull()) null else element!!.asJsonArray
}

fun JsonObject.getString(key: String): String? {
    val element = get(key)
    return if (element.isNull()) null else element!!.asString
}

fun JsonObject.getInt(key: String): Int? {
    val element = get(key)
    return if (element.isNull()) null else element!!.asInt
}

fun JsonObject.getFloat(key: String): Float? {
    val element = get(key)
    return if (element.isNull()) null else element!!.asFloat
}

fun JsonObject.getLong(key: String): Long? {
    val element = get(key)
    return if (element.isNull()) null else element!!.asLong
}

fun JsonObject.getDouble(key: String): Double? {
    val element = get(key)
    return if (element.isNull()) null else element!!.asDouble
}

fun JsonElement?.isNull(): Boolean {
    return this == null || isJsonNull
}
