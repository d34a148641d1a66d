package com.brarato.modules.filtermenu.ui.view

/**
 * The values a filter sends. A null value is kept: the menu merges each filter's map into the
 * request, and a null there removes the key, so choosing "全部" clears what was chosen before.
 */
@Suppress("UNCHECKED_CAST")
internal fun serverValue(vararg pairs: Pair<String, Any?>): Map<String, Any> = hashMapOf(*pairs) as Map<String, Any>
