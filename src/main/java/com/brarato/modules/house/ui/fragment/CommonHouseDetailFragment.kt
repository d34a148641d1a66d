/*
 * Runs the common-area step of house creation. It validates its form, merges in the address values
 * received from the previous step, and then either opens the room detail step for entire rentals
 * or finishes the flow. The flow finishes by posting a completion event with the merged map on the
 * default EventBus.
 */
package com.brarato.modules.house.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import com.brarato.base.widget.TitleBar
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.ext.extIsNotValid
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.form.create.CommHouseDetailForm
import org.greenrobot.eventbus.EventBus

class CommonHouseDetailFragment : BaseCreateHouseFragment() {
    private val isEntireRent by lazy { arguments?.getBoolean("isEntireRent") ?: false }
    /**
     * This expects the map that newInstance stored. The cast is unchecked, so the keys and values
     * are not verified here.
     */
    private val value by lazy { arguments?.getSerializable("value") as Map<String, Any> }

    companion object {
        fun newInstance(isEntireRent: Boolean, value: Map<String, Any>): CommonHouseDetailFragment {
            return CommonHouseDetailFragment().apply {
                arguments = bundleOf("isEntireRent" to isEntireRent, "value" to value)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CommHouseDetailForm.create(form, isEntireRent)
    }

    override fun setTitleBar(titleBar: TitleBar) {
        // The close action added by the base class is removed, so from this step on only the back
        // arrow can leave the screen.
        titleBar.removeAllActions()
        titleBar.setTitle("公共区域")
    }

    override fun setNextButton(btnNext: Button) {
        // For entire rentals another step follows, so the label says next; otherwise this step
        // creates the house.
        btnNext.text = if (isEntireRent) "下一步" else "创建房源"
    }

    override fun onNext() {
        if (form.extIsNotValid()) {
            return
        }

        // This step's values go in first and the address values are added on top. If both forms
        // share a key, the address value wins.
        val map = form.getValues(false).apply {
            putAll(value)
        }

        if (isEntireRent) {
            // The merged map is passed on, so the room step receives both the address and the
            // common-area values.
            start(RoomDetailFragment.newInstance(map))
        } else {
            // Posting the event ends the flow, and whatever subscribes to this enum value handles
            // the actual creation.
            EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE, map))
        }
    }
}
