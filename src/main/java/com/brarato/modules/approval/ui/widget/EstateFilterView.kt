/*
 * A filter element whose value is an Estate chosen on a separate screen. onOpen launches
 * EstateIndexActivity for a result, and the callback stores the returned estate, notifies
 * subscribers through valueChangeSubject and hides the filter via helper. build returns the same
 * instance unchanged.
 */
package com.brarato.modules.approval.ui.widget

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import com.brarato.R
import com.brarato.ext.startForResult
import com.brarato.filter.elements.FilterView
import com.brarato.modules.estate.Estate
import com.brarato.modules.estate.EstateIndexActivity

import org.jetbrains.anko.intentFor

class EstateFilterView private constructor(private val context: FragmentActivity, filterTag: Int, private val isApproval:Boolean) : FilterView<Estate>(context, R.layout.filter_estate, filterTag) {

    companion object {
        fun createInstance(context: FragmentActivity, filterTag: Int, isApproval:Boolean): EstateFilterView {
            return EstateFilterView(context, filterTag, isApproval)
        }
    }

    override fun onOpen(): FilterView<Estate> {
        // The "type" extra is 1 when isApproval is set and 0 otherwise; the lambda runs when
        // EstateIndexActivity returns.
        context.startForResult(context.intentFor<EstateIndexActivity>("type" to if (isApproval) 1 else 0)) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                // A missing or non-Estate "estate" extra stores null.
                setValue(data?.getSerializableExtra("estate") as? Estate)
                valueChangeSubject.onNext(this)
            }
            // This runs for every result code, so cancelling also closes the filter.
            helper?.hide(false)
        }
        return this
    }

    override fun build(): EstateFilterView {
        return this
    }

}
