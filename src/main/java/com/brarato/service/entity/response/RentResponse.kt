package com.brarato.service.entity.response

/**
 * The settlement of a lease ending: contract side ([billType] 5 is the owner), reason
 * ([rentConType]) and the bills to settle ([prList]).
 */
data class RentResponse(
    var contractId: Int = 0,
    var billType: Int = 0,
    var rentConType: Int = 0,
    var decorateFlag: Int = 0,
    var rentEnd: String? = null,
    var unrentId: Int? = null,
    var prList: MutableList<PrListBean> = mutableListOf()
) {

    /**
     * One bill of the settlement. [payType] 3 is a deposit; [preAmount] is the deposit held. The
     * flags are 1 when the bill may be modified / its amount changed / deleted; [hasPay], [isAdd],
     * [del] and [position] are set locally.
     */
    data class PrListBean(
        var id: Int = 0,
        var typeId: Int = 0,
        var typeName: String = "",
        var rentStart: String? = null,
        var rentEnd: String? = null,
        var amount: Double = 0.0,
        var preAmount: Double = 0.0,
        var payType: Int = 0,
        var shareFlag: Int = 0,
        var remark: String? = null,
        var modifyFlag: Int = 1,
        var amountModifyFlag: Int = 1,
        var delFlag: Int = 1,
        var hasPay: Int = 0,
        var isAdd: Boolean = false,
        var del: Boolean = false,
        var position: Int = 0
    ) {
        fun canModify(): Boolean = modifyFlag == 1 && !isDeposit()

        fun canAmountModify(): Boolean = amountModifyFlag == 1

        fun canDelete(): Boolean = delFlag == 1 && !isDeposit()

        fun isDeposit(): Boolean = payType == 3
    }
}
