package com.brarato.modules.contract_tenant.form.tenant

import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.bean.ContractBag

/** 重置合同：以原合同填好，一切可改。 */
class ResetForm(activity: BaseActivity, form: Form, data: ContractBag) :
    BaseContractForm(activity, form, data)
