package com.brarato.modules.contract_tenant.form.tenant

import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.bean.ContractBag

/** 预定转签约：以预定填好，一切可改。 */
class SignForm(activity: BaseActivity, form: Form, data: ContractBag) :
    BaseContractForm(activity, form, data)
