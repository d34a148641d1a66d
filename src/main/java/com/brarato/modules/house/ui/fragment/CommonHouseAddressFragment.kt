/*
 * Runs the first creation step, where the user enters the address. Once the form passes
 * validation, its values and the entire-rent flag are handed to the common-area detail step.
 */
package com.brarato.modules.house.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.ui.form.create.CommHouseAddressForm

class CommonHouseAddressFragment : BaseCreateHouseFragment() {
    /**
     * The flag falls back to false when there are no arguments, so a fragment created without
     * newInstance behaves as a shared-rent flow.
     */
    private val isEntireRent by lazy { arguments?.getBoolean("isEntireRent", false) ?: false }

    companion object {
        fun newInstance(isEntireRent: Boolean): CommonHouseAddressFragment {
            return CommonHouseAddressFragment().apply {
                arguments = bundleOf("isEntireRent" to isEntireRent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CommHouseAddressForm.create(form)
    }

    override fun setTitleBar(titleBar: TitleBar) {
        // The back arrow is hidden on this first step, which leaves the close action as the only
        // way out.
        titleBar.setLeftVisible(false).setTitle("地址详情")
    }

    override fun onNext() {
        // The extension returns true when the form is invalid, and in that case the user stays on
        // this step.
        if (form.extIsNotValid()) {
            return
        }

        // The values collected so far travel in the next fragment's arguments, so each step
        // carries the whole state forward.
        start(CommonHouseDetailFragment.newInstance(isEntireRent, form.getValues(false)))
    }
}
