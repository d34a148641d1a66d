package com.brarato.base.net.converter

import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Query values are sent as their plain text; a whole-number Double (as Gson reads numbers from
 * Dart's maps) is sent without ".0".
 */
class QueryMapConverterFactory : Converter.Factory() {
    override fun stringConverter(
        type: Type, annotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<*, String> = Converter<Any, String> { value ->
        if (value is Double && value % 1.0 == 0.0) value.toLong().toString() else value.toString()
    }
}
