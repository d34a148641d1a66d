/*
 * Builder helpers that fill a fresh list of Element items through a lambda and hand the whole list
 * to a Form, which replaces the elements it held before.
 */
package com.brarato.ext

import androidx.recyclerview.widget.RecyclerView
import com.brarato.form.helper.Form
import com.brarato.form.model.Element

fun RecyclerView.createForm(init: ArrayList<Element<*>>.() -> Unit): Form {
    val form = Form(context, this)
    val list = ArrayList<Element<*>>()
    list.init()
    form.replaceElements(list)
    return form
}

fun Form.create(
    init: ArrayList<Element<*>>.() -> Unit
) {
    val list = ArrayList<Element<*>>()
    list.init()
    replaceElements(list)
}


fun <T : Element<*>> ArrayList<Element<*>>.put(
    element: T, init: T.() -> Unit
) {
    element.init()
    this.add(element)
}


/**
 * Returns null when no element has the tag or when the element found is not of type E.
 */
inline fun <reified E : Element<*>> Form.get(tag: String): E? {
    return getElementByTag(tag) as? E
}
