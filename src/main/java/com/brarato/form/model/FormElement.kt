package com.brarato.form.model

/** Another name of [Element], used where a list holds rows of several value types. */
typealias FormElement<T> = Element<T>
