package com.brarato.modules.contract_tenant.form.tenant

import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.bean.ContractBag

/** 收款宝预签约：签约方式不可改。 */
class YFXForm(activity: BaseActivity, form: Form, data: ContractBag) :
    BaseContractForm(activity, form, data, lockChannel = true)
