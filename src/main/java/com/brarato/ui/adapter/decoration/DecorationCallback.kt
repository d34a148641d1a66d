package com.brarato.ui.adapter.decoration

/** What a grouping item decoration asks of the list: each row's group and its header texts. */
interface DecorationCallback {
    /** Rows with the same id form one group; a header is drawn above each group's first row. */
    fun getGroupId(position: Int): Int

    /** The header's title for the group of the row at [position]. */
    fun getGroupFirstLine(position: Int): String

    /** The header's count text for the group of the row at [position]. */
    fun getGroupFirstLineCount(position: Int): String
}
