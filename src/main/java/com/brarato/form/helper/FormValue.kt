package com.brarato.form.helper

/** A value that sends itself to the server as several fields instead of one under its tag. */
interface FormValue {
    fun toServer(): HashMap<String, Any>
}
