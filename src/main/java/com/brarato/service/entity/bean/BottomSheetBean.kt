package com.brarato.service.entity.bean

/**
 * An entry of a bottom sheet: [id] tells the entries apart, [description] is the text shown and
 * [color] a colour resource for it, or null for the theme's primary colour.
 */
class BottomSheetBean(val id: Int, val description: String, var color: Int? = null)
