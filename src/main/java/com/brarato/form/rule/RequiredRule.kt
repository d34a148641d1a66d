package com.brarato.form.rule

/** Refuses a missing value with [message]: null, blank text, or an empty collection or map. */
class RequiredRule(private val message: String) : Rule<Any?>() {

    override fun isValid(data: Any?): String? = when (data) {
        null -> message
        is CharSequence -> if (data.isBlank()) message else null
        is Collection<*> -> if (data.isEmpty()) message else null
        is Map<*, *> -> if (data.isEmpty()) message else null
        else -> null
    }

    companion object {
        @JvmStatic
        fun required(message: String) = RequiredRule(message)
    }
}
