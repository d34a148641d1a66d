/*
 * Shows one move-out settlement approval record, fetched by the id in the launching intent, and
 * lets the user approve or reject it. onCreate wires the two bottom buttons and starts the detail
 * request. When that request returns, the result is stored in the shared response field and
 * fillForm builds the page by appending views to ll_content. Approve or reject first checks a
 * permission key, then asks for confirmation in a TipDialog, then reqApprove posts the contractId
 * from the stored response, the id, the chosen status and an optional remark. On success it closes
 * the screen; fillForm only appends, so it expects to run once.
 */
package com.brarato.modules.approval.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.EmptyUtils
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.ext.addBorderView10
import com.brarato.ext.findColor
import com.brarato.ext.getInt
import com.brarato.form.helper.Form
import com.brarato.modules.approval.service.api.SettleApproveApi
import com.brarato.modules.approval.service.entity.response.SettleApproveDetailResponse
import com.brarato.service.entity.litepal.BankData
import com.brarato.ui.widget.CustomListIconItem
import com.brarato.ui.widget.CustomListItem
import com.brarato.ui.widget.CustomRemark
import com.brarato.ui.widget.CustomTitle
import kotlinx.android.synthetic.main.activity_unrent_approve_layout.*

class SettleApproveDetailActivity : BaseActivity() {
    lateinit var form: Form

    // Read lazily from the "unrentId" extra, defaulting to 0 when absent; the same value goes to
    // both the detail request and the approve request.
    private val unRentId: Int by lazy {
        intent.getInt("unrentId", 0)
    }
    // Status the screen was opened with, default 1; fillForm uses it to pick the label, its
    // colour, whether the approve controls show and whether the approval section is added.
    private val unRentStatus: Int by lazy {
        intent.getInt("unrentStatus", 1)
    }
    // Null until getUnRentDetail's callback runs; reqApprove leaves out contractId while it is
    // still null.
    var response: SettleApproveDetailResponse? = null
    override fun buildView(): Int {
        return R.layout.activity_unrent_approve_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("审批详情")

        // The main button sends 2, the code that fillForm labels "已通过" (approved).
        bottomBtn.getMainButton()?.setOnClickListener {
            approve(2)
        }

        // The lesser button sends 4, the code that fillForm labels "已驳回" (rejected).
        bottomBtn.getLessButton()?.setOnClickListener {
            approve(4)
        }

        getUnRentDetail()

    }

    // Status 2 needs the _A permission key and any other status needs the _B key; without it a
    // toast is shown and no dialog opens.
    private fun approve(status: Int) {

        //检查有无权限
        if (!UserManager.hasPermission(
                if (status == 2) {
                    "FMUNRENTREVIEW_A"
                } else {
                    "FMUNRENTREVIEW_B"
                }
            )
        ) {
            Toast.makeText(
                context,
                if (status == 2) {
                    "您暂无通过权限，如有需要，请联系管理员"
                } else {
                    "您暂无驳回权限，如有需要，请联系管理员"
                },
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        //通过
        if (status == 2) {
            // The request is sent only from the lambda handed to TipDialog.show, so nothing goes
            // out until the dialog invokes it.
            TipDialog(context).show(
                "确认操作",
                "是否确认通过？",
                "取消",
                "确定"
            ) {
                reqApprove(status)
            }
            // Returning here keeps the reject dialog below from also opening.
            return
        }

        //驳回
        TipDialog(context).show(
            "确认操作",
            "是否确认驳回？",
            "取消",
            "确定"
        ) {
            reqApprove(status)
        }

    }

    private fun reqApprove(status: Int) {
        // Values are nullable Any? because contractId comes from the response.
        val map = HashMap<String, Any?>()
        response?.let {
            map["contractId"] = it.contractId
        }
        map["unrentId"] = unRentId
        map["unrentStatus"] = status

        // A remark is added only when EmptyUtils finds the text non-empty, so an empty field sends
        // no approvalRemark key at all.
        if (EmptyUtils.isNotEmpty(ext_approve_remark.text.toString())) {
            map["approvalRemark"] = ext_approve_remark.text.toString()
        }

        // The enqueue lambda is the success path: it shows a toast chosen by status, then finish
        // closes the screen.
        Net.rxRetrofit.create(SettleApproveApi::class.java).unRentApprove(map)
            .enqueue(this) {
                Toast.makeText(
                    context,
                    if (status == 2) {
                        "通过成功"
                    } else {
                        "驳回成功"
                    },
                    Toast.LENGTH_SHORT
                ).show()

                finish()

            }

    }

    private fun getUnRentDetail() {
        Net.rxRetrofit.create(SettleApproveApi::class.java).getUnRentApproveDetail(unRentId)
            .enqueue(this) {
                // Stored before fillForm runs, because fillForm and reqApprove both read the
                // field.
                response = it
                fillForm()
            }

    }

    private fun fillForm() {


        // Without a response nothing is drawn; the approve controls stay as the layout sets them.
        val r = response ?: return

        val status = unRentStatus

        val price: String = "${r.payment}"
        // An unmapped status gives an empty label but still takes the yellow colour from the else
        // branch below.
        val stringStatus: String = when (status) {
            1 -> "待审批"
            2 -> "已通过"
            4 -> "已驳回"
            else -> ""
        }
        val colorStatus: Int = when (status) {
            1 -> R.color.labelYellow.findColor()
            2 -> R.color.labelGreen.findColor()
            // Rejected records use the theme primary colour from ThemeCache instead of a fixed
            // label colour.
            4 -> ThemeCache.getPrimary()
            else -> R.color.labelYellow.findColor()
        }

        txt_price.text = price
        txt_status.text = stringStatus
        txt_status.setTextColor(colorStatus)

        // Only status 1 (pending) reveals the remark input and the buttons; for other statuses
        // nothing here changes their visibility.
        if (status == 1) {
            ll_approve_remark.visibility = View.VISIBLE
            bottomBtn.visibility = View.VISIBLE
        }


        //Content
        item_userName.txtTitle.text = "退租结算·%s".format(
            r.firstName
        )
        item_userName.txtSubTitle.text = r.address

        //固定线条
        ll_content.addBorderView10(context)

        //账单信息
        val list = r.unrentRecords
        // The section title gets "无" as its second text when the record list is null or empty, and
        // an empty string otherwise.
        ll_content.addView(
            CustomTitle.createCustomTitle(
                context, "账单明细",
                if (list.isNullOrEmpty()) "无" else ""
            ).withLine(),
            CustomTitle.withLinearMargin20(
                context
            )
        )

        if (!list.isNullOrEmpty()) {
            // The last flag is false only for the final record. For example, with 3 records,
            // indexes 0 and 1 pass true and index 2 passes false. Amounts get "¥" when hasPay is 1
            // and "-¥" otherwise, so hasPay 0 with amount 120 shows "-¥120".
            list.forEachIndexed { index, item ->
                ll_content.addView(
                    CustomListIconItem.createCustomIconListItem(
                        context,
                        item.typeName,
                        item.duration,
                        "${if (item.hasPay == 1) "¥" else "-¥"}${item.amount}",
                        "",
                        index != list.size - 1
                    ),
                    CustomListIconItem.withLinearMargin20(context)
                )
            }
        }

        //固定线条
        ll_content.addBorderView10(context)

        //收款信息
        ll_content.addView(
            CustomTitle.createCustomTitle(
                context, "收款信息", null
            ).withLine(),
            CustomTitle.withLinearMargin20(
                context
            )
        )

        //预约付款时间
        ll_content.addView(
            CustomListItem.createCustomListItem(
                context,
                "预约付款时间", r.orderPayDate
            ),
            CustomListItem.withLinearMargin20(context)
        )

        //收款方式
        UserManager.receTypeList(false).asSequence().filter { rece -> rece.id == r.receType }.elementAtOrNull(
            0
        )?.description?.let {
            // receType is matched by id against UserManager.receTypeList(false). If nothing
            // matches, or the first match has a null description, this row is left out.
            ll_content.addView(
                CustomListItem.createCustomListItem(
                    context,
                    "支付方式", it
                ),
                CustomListItem.withLinearMargin20(context)
            )
        }

        //收款人
        ll_content.addView(
            CustomListItem.createCustomListItem(
                context, "收款人", r.payee ?: "-"
            ),
            CustomListItem.withLinearMargin20(context)
        )

        //账号
        val accountNo =
            if (!r.accountNo.isNullOrEmpty()) {
                // The bank is looked up only when an account number exists. For account "123" and
                // a bank named "X" the row reads "123-X"; with no bank name it reads "123".
                val bank = BankData.findByKey(r.bankId)
                "${r.accountNo}${if (bank?.name == null) "" else "-${bank.name}"}"
            } else {
                "-"
            }
        // A null or empty account number skips the bank lookup and shows "-".
        ll_content.addView(
            CustomListItem.createCustomListItem(
                context, "账号", accountNo
            ),
            CustomListItem.withLinearMargin20(context)
        )

        //固定线条
        ll_content.addBorderView10(context)
        //其他信息
        ll_content.addView(
            CustomTitle.createCustomTitle(
                context, "其他信息", null
            ).withLine(),
            CustomTitle.withLinearMargin20(
                context
            )
        )

        //退租日期
        ll_content.addView(
            CustomListItem.createCustomListItem(
                context,
                "退租日期", r.rentEnd
            ),
            CustomListItem.withLinearMargin20(context)
        )

        //退租原因
        val typeName = when (r.rentConType) {
            // Any rentConType outside the six mapped codes shows "未知" (unknown).
            1 -> "到期"
            5 -> "违约"
            10 -> "转租"
            15 -> "换房清算"
            17 -> "换房"
            20 -> "协议退租"
            else -> "未知"
        }

        ll_content.addView(
            CustomListItem.createCustomListItem(
                context,
                "退租原因", typeName
            ),
            CustomListItem.withLinearMargin20(context)
        )

        //经办人
        ll_content.addView(
            CustomListItem.createCustomListItem(
                context,
                "经办人", r.applyEmployee
            ),
            CustomListItem.withLinearMargin20(context)
        )

        //申请人
        ll_content.addView(
            CustomListItem.createCustomListItem(
                context,
                "申请人", r.unrentEmployee
            ),
            CustomListItem.withLinearMargin20(context)
        )

        //固定线条
        ll_content.addBorderView10(context)

        //账单备注
        ll_content.addView(
            CustomTitle.createCustomTitle(
                context, "账单备注",
                if (EmptyUtils.isEmpty(r.paymentRemark)) "无" else null
            ).withLine(),
            CustomTitle.withLinearMargin20(context)
        )
        // The remark body is added only when paymentRemark is non-empty, which matches the "无"
        // subtitle in the title above.
        if (EmptyUtils.isNotEmpty(r.paymentRemark)) {
            ll_content.addView(
                CustomRemark.customRemark(
                    context,
                    r.paymentRemark ?: ""
                ),
                CustomRemark.withMargin(
                    context,
                    20,
                    10,
                    20,
                    16
                )
            )
        }

        // The approval section is added only for non-pending statuses; a missing time or approver
        // shows "-".
        if (status != 1) {
            //固定线条
            ll_content.addBorderView10(context)
            //审批信息
            ll_content.addView(
                CustomTitle.createCustomTitle(
                    context,
                    "审批信息",
                    null
                ).withLine(),
                CustomTitle.withLinearMargin20(context)
            )

            ll_content.addView(
                CustomListItem.createCustomListItem(
                    context,
                    "审批日期", r.approvalTime ?: "-"
                ),
                CustomListItem.withLinearMargin20(context)
            )

            ll_content.addView(
                CustomListItem.createCustomListItem(
                    context,
                    "审批人", r.approvalEmployee ?: "-"
                ),
                CustomListItem.withLinearMargin20(context)
            )

            // The approver's remark is shown only when non-empty; unlike the times above, it has
            // no "-" placeholder.
            if (EmptyUtils.isNotEmpty(r.approvalRemark)) {
                ll_content.addView(
                    CustomRemark.customRemark(
                        context,
                        r.approvalRemark ?: ""
                    ),
                    CustomRemark.withMargin(
                        context,
                        20,
                        10,
                        20,
                        16
                    )
                )
            }

        }


    }
}
