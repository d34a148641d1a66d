/*
 * Handles the first step of a three-screen create flow. It shows the address form and, once the
 * form validates, copies the location fields into a nested estate map that is added to the form
 * values. It then opens RentRangeFragment with those values.
 */
package com.brarato.modules.house.ui.fragment.building

import android.os.Bundle
import android.view.View
import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.house.ui.fragment.BaseCreateHouseFragment
import com.brarato.ui.form.create.CreateBuildAddressDetailForm

/**
 * description:地址详情
 */
class AddressDetailFragment : BaseCreateHouseFragment() {

    companion object {

        fun newInstance(): AddressDetailFragment {
            val fragment = AddressDetailFragment()
            return fragment
        }

    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.setTitle("地址详情")
            .setLeftVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateBuildAddressDetailForm.create(form)
    }

    override fun onNext() {
        if (form.extIsNotValid())
            return

        val value = form.getValues(false)

        // Only keys present in the form are copied, and flatname is stored under name. The
        // original top-level keys also stay in value, so they reach the next screen twice.
        val map = hashMapOf<String, Any>()
        value["townId"]?.let {
            map["townId"] = it
        }
        value["districtId"]?.let {
            map["districtId"] = it
        }
        value["address"]?.let {
            map["address"] = it
        }
        value["cityId"]?.let {
            map["cityId"] = it
        }
        value["flatname"]?.let {
            map["name"] = it
        }
        // Because value holds both the flat keys and the estate map, later screens can read either
        // form.
        value["estate"] = map
        start(RentRangeFragment.newInstance(value))
    }
}
