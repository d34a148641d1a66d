package com.brarato.modules.promotion.data

/** The promotion lists: houses not ready to be listed yet, and houses whose listing failed. */
enum class PromotionStatusEnum {
    UNFINISH, FAILED
}
