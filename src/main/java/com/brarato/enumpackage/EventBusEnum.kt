package com.brarato.enumpackage

/** The message of an ActivityEvent posted on EventBus: which step finished or what changed. */
enum class EventBusEnum {
    /** 合同信息填写完毕 */
    EVENTBUS_CONTRACT_FINISHED,

    /** 按账单付款填写完毕 */
    EVENTBUS_PAID_BY_BILL_FINISHED,

    /** 预览合同 */
    EVENTBUS_CONTRACT_PREVIEW_CONTRACT,

    /** 预览账单 */
    EVENTBUS_CONTRACT_PREVIEW_BILL,

    /** 账单凭证填写完毕 */
    EVENTBUS_ADD_BILL_PROOF_FINISHED,

    /** 删除了一条费用项 */
    EVENTBUS_BILL_ITEM_DELETE,

    /** 费用项金额改变 */
    EVENTBUS_BILL_ITEM_PRICE_CHANGE,

    /** 房源创建完成 */
    EVENTBUS_CREATE_HOUSE_COMPLETE,

    /** 交易记录的筛选条件改变 */
    EVENTBUS_FILTER_TRADE_RECORDER
}
