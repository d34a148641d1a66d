package com.brarato.form.model.helpers

/** A range shortcut: [month] is the number of months and its label, e.g. 12 to "1年". */
class MonthItem(val month: Pair<Int, String>, var isSelected: Boolean = false)
