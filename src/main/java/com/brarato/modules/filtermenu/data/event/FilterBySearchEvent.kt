package com.brarato.modules.filtermenu.data.event

/** Posted on the bus by a search box: filter the list by [string] under the request key [keyName]. */
data class FilterBySearchEvent(val keyName: String, val string: String)
