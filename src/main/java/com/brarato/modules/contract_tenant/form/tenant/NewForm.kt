package com.brarato.modules.contract_tenant.form.tenant

import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.bean.ContractBag

/** 新建合同：一切可填。 */
class NewForm(activity: BaseActivity, form: Form, data: ContractBag) :
    BaseContractForm(activity, form, data)
