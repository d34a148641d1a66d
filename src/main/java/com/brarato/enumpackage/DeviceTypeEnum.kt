package com.brarato.enumpackage

/** The kinds of smart devices listed by the meter screens; passed as the "type" argument. */
enum class DeviceTypeEnum {
    /** 门锁 */
    DEVICE_TYPE_LOCK,

    /** 电表 */
    DEVICE_TYPE_ELECTRIC,

    /** 冷水表 */
    DEVICE_TYPE_WATER,

    /** 热水表 */
    DEVICE_TYPE_HOT_WATER
}
