package com.brarato.modules.contract_tenant.form.tenant

import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.bean.ContractBag

/** 续租：租客不变，从原合同结束的次日开始。 */
class RenewForm(activity: BaseActivity, form: Form, data: ContractBag) :
    BaseContractForm(activity, form, data, lockTenant = true)
