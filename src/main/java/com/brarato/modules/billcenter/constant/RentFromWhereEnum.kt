package com.brarato.modules.billcenter.constant

/** Where a move-out settlement is made: from the contract at move-out, or when checking one made before. */
enum class RentFromWhereEnum {
    RENT_CHECK,
    CHECK
}
