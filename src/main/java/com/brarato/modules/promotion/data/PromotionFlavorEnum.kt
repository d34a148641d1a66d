package com.brarato.modules.promotion.data

/** The channels a house can be promoted on. */
enum class PromotionFlavorEnum {
    XIANYU, BEIKE, JINGDONG, WUBA, FANGTIANXIA, TAPP, SHOP
}
