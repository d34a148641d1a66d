package com.brarato.ui.form.create

import com.brarato.base.mvp.BasePresenter
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.form.helper.Form
import com.brarato.service.entity.response.RentPriceResponse
import com.brarato.ui.base.BaseMyFragment

/**
 * What [CreateContractForm] is built from: the form to fill, the fragment that opens the
 * sub-screens, the action (create, reset…) and the house's preset rent prices, if any.
 */
class DataBag(
    val form: Form,
    val baseMyFragment: BaseMyFragment<Any, BasePresenter<Any>>,
    val contractActionEnum: ContractActionEnum,
    val rentPrice: RentPriceResponse? = null
)
