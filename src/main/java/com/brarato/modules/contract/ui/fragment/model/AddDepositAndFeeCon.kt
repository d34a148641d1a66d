/*
 * Turns JSON strings of custom deposits and extra fees into fields on a form. addDeposit and
 * addFeeCon each load the owner's or tenant's option list from UserManager. They decode the JSON
 * through getDeposits or getFeeCons and match each item's numeric type against that list with
 * getTypeModel. Each match then creates or reuses a form field keyed by the type id and sets its
 * value. Items whose type has no matching option are dropped, and malformed JSON yields no items
 * instead of an error.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brarato.base.utils.EmptyUtils
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.model.FeeCon
import com.brarato.ui.form.model.FeeItem

import io.reactivex.Flowable

class AddDepositAndFeeCon {

    companion object {

        fun addDeposit(depositCon: String, isOwner: Boolean, form: Form) {
            // Options whose description is the literal 常规押金 are excluded; if none remain, the
            // method returns before parsing, even when depositCon holds data.
            val list = UserManager.depositList(isOwner).asSequence().filter {
                it.description != "常规押金"
            }.toList()

            if (list.isEmpty()) return

            if (EmptyUtils.isNotEmpty(depositCon)) {
                getDeposits(depositCon, list).run {
                    if (isNotEmpty()) {
                        Flowable.fromIterable(this)
                                .filter {
                                    it.type.description != "常规押金"
                                }
                                .doOnNext {
                                    // Fields are keyed by the deposit type id, so items that share
                                    // a type id all target the same key.
                                    form.getOrCreate(it.type.id, AddDeposit::class) {
                                        selectOptions = list.takeIf(EmptyUtils::isNotEmpty)
                                    }.form_value = EditDeposit(id = it.type.id, price = it.price)
                                }
                                .subscribe({}, {})
                    }
                }
            }
        }

        /**
         * Unlike addDeposit, an empty option list does not return early; items then fail to match
         * in getFeeCons and nothing is added.
         */
        fun addFeeCon(feeCon: String, isOwner: Boolean, form: Form) {
            if (EmptyUtils.isNotEmpty(feeCon)) {

                val list = UserManager.addFeeList(isOwner)
                val feeOnCycleList = UserManager.feeOnCycleList(isOwner)

                getFeeCons(feeCon, list, isOwner).run {
                    if (isNotEmpty()) {
                        Flowable.fromIterable(this)
                                .doOnNext {
                                    form.getOrCreate(it.feeType.id, AddFee::class) {
                                        addFeeOptions = list.takeIf(EmptyUtils::isNotEmpty)
                                        feeOnCycleOptions = feeOnCycleList.takeIf(EmptyUtils::isNotEmpty)
                                        description = "附加费"
                                    }.form_value = EditFee(
                                            isOwner, it.feeType.id, it.feeCycle.id, true,
                                            fee = EditFee.Fee(cycle = it.feeCycle.id, price = it.fee)
                                    )
                                }
                                .subscribe({}, {})
                    }
                }
            }
        }

        /**
         * 获取解析的自定义押金
         * @return List<FeeItem> 自定义押金
         */
        private fun getDeposits(depositCon: String, list: List<IdentifiableModel>): List<FeeItem> {
            val models = mutableListOf<FeeItem>()

            val gson = Gson()

            val serverDeposits: List<FeeItem.Server>? = try {
                // A parse failure, such as JSON that is not a list of FeeItem.Server, becomes
                // null, so an empty list is returned.
                gson.fromJson(depositCon, object : TypeToken<List<FeeItem.Server>>() {}.type)
            } catch (e: Exception) {
                null
            }

            serverDeposits?.forEach {
                // Each server entry is matched to an option by type id; unmatched entries are
                // skipped, and matched ones keep the server's index and price.
                val feeItem = getTypeModel(it.type!!, list)?.let { model ->
                    FeeItem(it.index, model, it.price)
                }
                feeItem?.run(models::add)
            }
            return models
        }

        /**
         * 获取解析的自定义费用
         */
        private fun getFeeCons(feeCon: String, types: List<IdentifiableModel>, isOwner: Boolean): List<FeeCon> {
            val models = mutableListOf<FeeCon>()

            val gson = Gson()

            val serverDeposits: List<FeeCon.Server>? = try {
                // As in getDeposits, a parse failure becomes null and leaves the result empty.
                gson.fromJson(feeCon, object : TypeToken<List<FeeCon.Server>>() {}.type)
            } catch (e: Exception) {
                null
            }

            serverDeposits?.forEach {
                // The local feeCon shadows the parameter; the server's cycle and fee are carried
                // over together with the resolved type model.
                val feeCon = getTypeModel(it.feeType!!, types)?.let { model ->
                    FeeCon(model, it.feeCycle, it.fee, isOwner)
                }
                feeCon?.run(models::add)
            }
            return models
        }

        private fun getTypeModel(type: Int, models: List<IdentifiableModel>): IdentifiableModel? {
            // Returns the first option whose id equals type, or null; for example, type 3 against
            // ids [1, 3, 3] returns the first option with id 3.
            return models.asSequence().filter { it.id == type }.elementAtOrNull(0)
        }
    }

}
