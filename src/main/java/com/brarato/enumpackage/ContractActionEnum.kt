package com.brarato.enumpackage

/** What a contract screen is opened for; passed as the "actionType" extra. */
enum class ContractActionEnum {
    /** 新建合同 */
    ACTION_CREATE,

    /** 续租 */
    ACTION_RENEW,

    /** 重签（更换签约人） */
    ACTION_RESET
}
