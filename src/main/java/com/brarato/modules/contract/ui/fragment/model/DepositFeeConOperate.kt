/*
 * Builds the deposit and extra-fee form elements of a contract, either from the user's preferences
 * or from JSON strings. The two createDefault methods read the preference lists, turn each entry
 * into an editable element and insert it at the position of the "depositCon" or "feeCon" element
 * of a Form. createDepositElement and createFeeConElement parse a JSON array, map each entry's
 * type id to a preference model and append read-only elements to the caller's list. A title goes
 * first when the parsed list is non-empty. isOwner selects flContract data when true and
 * fmContract data otherwise, and JSON parse failures are swallowed.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.FeeOnElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.model.FeeCon
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.FeeConRule
import io.reactivex.Flowable

/**
 * DepositFeeConOperate  创建押金列表和费用列表
 */
class DepositFeeConOperate {

    companion object {

        /**
         * 根据偏好创建默认的押金
         */
        fun createDefaultDeposit(isOwner: Boolean, form: Form) {

            // A missing preference or contract becomes an empty list through orEmpty, so nothing
            // is inserted.
            val fluable =
                    if (isOwner) {
                        Flowable.fromIterable(UserManager.getPreference()?.flContract?.hobbyDepositList.orEmpty())
                    } else {
                        Flowable.fromIterable(UserManager.getPreference()?.fmContract?.hobbyDepositList.orEmpty())
                    }

            // These are the options offered in every inserted element, so "常规押金" is never
            // selectable there; getDepositsFromCon and getNormalDepositId look that entry up
            // separately.
            val depositList: List<IdentifiableModel> = UserManager.depositList(isOwner)
                    .filter { it.description != "常规押金" }

            // With no selectable deposit types left, no default deposit is inserted, even when the
            // preferences list some.
            if (depositList.isEmpty()) {
                return
            }

            // fromIterable with no scheduler emits synchronously, so insertions finish before this
            // method returns; the empty error handler drops any exception.
            fluable.filter { it -> it.description != "常规押金" }
                    .doOnNext { fee ->

                        val position = form.elementPosition("depositCon")
                        // The key comes from the position read for this entry, e.g. position 5
                        // gives "deposit_d5".
                        val element = FeeItemElement.createElement("deposit_d$position")
                                .setOptions(depositList)
                                .setHint("必填")
                                .setCanDelete(true)
                                .addRule(ConventDepositRule())

                        // The amount is prefilled from the preference entry's own fee.
                        form.insertElement(position,
                                element.setValue(FeeItem(0, fee, fee.fee)))
                    }
                    .subscribe({ }, { })
        }

        /**
         * 根据偏好创建默认费用
         */
        fun createDefaultFeeCon(isOwner: Boolean, form: Form) {

            val fluable =
                    if (isOwner) {
                        Flowable.fromIterable(UserManager.getPreference()?.flContract?.hobbyFeeList.orEmpty())
                    } else {
                        Flowable.fromIterable(UserManager.getPreference()?.fmContract?.hobbyFeeList.orEmpty())
                    }

            val typeList = UserManager.addFeeList(isOwner)
            val occurList = UserManager.feeOnCycleList(isOwner)

            // Unlike deposits, fee entries are not filtered, and an empty typeList does not stop
            // insertion.
            fluable.doOnNext { fee ->

                val position = form.elementPosition("feeCon")
                val element = FeeOnElement.createElement("feeCon_d$position", isOwner)
                        .setLeftOption(typeList)
                        .setRightOption(occurList)
                        .setHint("必填")

                // The rule is added to the element returned by setValue.
                form.insertElement(position,
                        element.setValue(FeeCon(fee, fee.feeCycle, fee.fee, isOwner))
                                .addRule(FeeConRule()))

            }.subscribe({ }, { })

        }

        /**
         * 从押金电文中取出常规押金
         */
        fun getDepositsFromCon(depositCon: String, isOwner: Boolean): FeeItem? {

            var serverDeposits: List<FeeItem.Server>? = null
            val gson = Gson()

            // Malformed JSON leaves serverDeposits null, which makes the method return null.
            try {
                serverDeposits =
                        gson.fromJson<List<FeeItem.Server>>(depositCon, object : TypeToken<List<FeeItem.Server>>() {}.type)

            } catch (e: Exception) {
            }

            if (serverDeposits == null) {
                return null
            }

            val depositList: List<IdentifiableModel> = UserManager.depositList(isOwner)
            // Indexing with [0] requires the deposit list to contain an entry described "常规押金";
            // otherwise this throws outside the try.
            val normal: IdentifiableModel = (depositList.filter { it.description == "常规押金" })[0]

            val d: FeeItem? =
                    ((serverDeposits.filter { it.type == normal.id }).elementAtOrNull(0))?.let {
                        FeeItem(0, normal, it.price)
                    }

            return d
        }

        /**
         * 根据电文重新渲染押金的elements
         *
         * @param depositCon  当前的押金电文
         * @param isIncludeNormal  append all depositCon or just con include normal deposit
         */
        fun createDepositElement(depositCon: String, elements: MutableList<Element<*>>, isOwner: Boolean, isIncludeNormal: Boolean) {

            var serverDeposits: List<FeeItem.Server>? = null
            val gson = Gson()

            try {
                // With isIncludeNormal false, only entries with depositType 1 are kept when
                // isOwner is true, and only those with depositType 2 otherwise.
                serverDeposits = if (isIncludeNormal) {
                    gson.fromJson<List<FeeItem.Server>>(depositCon, object : TypeToken<List<FeeItem.Server>>() {}.type)
                } else {
                    val ds =
                            gson.fromJson<List<FeeItem.Server>>(depositCon, object : TypeToken<List<FeeItem.Server>>() {}.type)

                    ds.filter { f ->
                        return@filter if (isOwner) {
                            f.depositType == 1
                        } else {
                            f.depositType == 2
                        }
                    }.toList()
                }

            } catch (e: Exception) {
            }

            serverDeposits?.let {
                val depositList: List<PreferencesResponse.DepositListBean>?

                if (isOwner) {
                    depositList = UserManager.getPreference()?.flContract?.depositList
                } else {
                    depositList = UserManager.getPreference()?.fmContract?.depositList
                }

                // The "押金" title is added only when at least one entry survived parsing and
                // filtering.
                if (it.isNotEmpty()) {
                    elements.add(TxtElement.lightTitle("押金"))
                }

                it.forEach { dep ->
                    getDepositTypeModel(depositList, dep.type!!)?.let {
                        val ele = TextElement.createInstance<String>(null)
                                .disable(true)
                                .setTitle(it.description)
                                .setValue("${dep.price} 元")
                        elements.add(ele)
                    }

                }

            }
        }

        /**
         * 根据电文重新渲染费用时的elements
         *
         * @param feeCon  当前的费用电文
         */
        fun createFeeConElement(feeCon: String, elements: MutableList<Element<*>>, isOwner: Boolean) {

            var fees: List<FeeCon.Server>? = null
            val gson = Gson()

            try {
                // A parse failure leaves fees null, so no elements and no title are added.
                fees = gson.fromJson<List<FeeCon.Server>>(feeCon, object : TypeToken<List<FeeCon.Server>>() {}.type)

            } catch (e: Exception) {
            }

            fees?.let {
                if (it.isNotEmpty()) {
                    elements.add(TxtElement.lightTitle("加收费用"))
                }
                it.forEach { fee ->
                    getFeeConTypeModel(fee.feeType!!, isOwner)?.let {
                        // The null key and the disabled, non-deletable state make this a
                        // display-only copy of the fee.
                        val ele = FeeOnElement.createElement(null, isOwner)
                                .setCanDelete(false)
                                .disable(true)
                                .setValue(FeeCon(it, fee.feeCycle, fee.fee, isOwner))
                        elements.add(ele)
                    }
                }
            }
        }

        private fun getDepositTypeModel(depositList: List<IdentifiableModel>?, type: Int): IdentifiableModel? {
            // Returns the first model whose id equals type, or null when the list is null or has
            // no match.
            return depositList?.filter { it.id == type }?.elementAtOrNull(0)?.let { it }
        }

        private fun getFeeConTypeModel(type: Int, isOwner: Boolean): IdentifiableModel? {
            val addFeeList: List<PreferencesResponse.AddFeeListBean>?

            if (isOwner) {
                addFeeList = UserManager.getPreference()?.flContract?.addFeeList
            } else {
                addFeeList = UserManager.getPreference()?.fmContract?.addFeeList
            }

            return addFeeList?.let {
                // Matching here is on feeType rather than on id.
                addFeeList.filter { it.feeType == type }
                        .elementAtOrNull(0)?.let { it }
            }
        }

        fun getNormalDepositId(isOwner: Boolean): Int {
            val depositList: List<IdentifiableModel> = UserManager.depositList(isOwner)
            // This has the same precondition as getDepositsFromCon: without a "常规押金" entry, [0]
            // throws.
            val normal: Int = (depositList.filter { it.description == "常规押金" })[0].id
            return normal
        }
    }
}
