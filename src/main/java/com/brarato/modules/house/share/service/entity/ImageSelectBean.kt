package com.brarato.modules.house.share.service.entity

/** An image of the house offered for sharing; [selectedIndex] is its place (from 1) among the picked. */
class ImageSelectBean(var image: String, var isSelected: Boolean = false, var selectedIndex: Int = 0)
