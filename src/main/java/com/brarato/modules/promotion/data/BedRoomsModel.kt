package com.brarato.modules.promotion.data

import com.brarato.form.model.Element

/**
 * Folds the choices of the "更多" filter elements into a list's request: a choice made is put
 * under its server key (a list of several, such as the room counts, as "1,2"), a choice cleared
 * is taken out.
 */
class BedRoomsModel {
    fun revert(elements: List<Element<*>>, requestMap: MutableMap<String, Any?>, done: () -> Unit) {
        elements.forEach { element ->
            element.getServerValue()?.forEach { (key, value) ->
                if (key == null) return@forEach
                when {
                    value == null || (value is Collection<*> && value.isEmpty()) -> requestMap.remove(key)
                    value is Collection<*> -> requestMap[key] = value.joinToString(",")
                    else -> requestMap[key] = value
                }
            }
        }
        done()
    }
}
