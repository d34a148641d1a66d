package com.brarato.modules.filtermenu.data

/** The business type of a house, as the server numbers it ([typeId], the "bizType" field). */
enum class HouseBizTypeEnum(val typeId: Int, val typeName: String) {
    HOUSE(1, "整租"),
    ROOM(2, "合租"),
    BUILDING(3, "独栋")
}
