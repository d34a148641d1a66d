/*
 * Runs the last creation step for entire rentals, where the room details are filled in. It takes
 * the merged values from the earlier steps, adds this form's values, and posts them in the same
 * completion event used by the shared-rent path.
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
import com.brarato.ui.form.create.RoomDetailForm
import org.greenrobot.eventbus.EventBus

class RoomDetailFragment : BaseCreateHouseFragment() {
    /**
     * The incoming map is copied into a new HashMap only if every key is a String and no value is
     * null. Otherwise value starts empty, so the later putAll never works on an unchecked map.
     */
    private val value by lazy {
        HashMap<String, Any>().apply {
            (arguments?.getSerializable("value") as? Map<*, *>)?.takeIf {
                it.keys.all { key -> key is String } && it.values.all { value -> value != null }
            }?.run {
                @Suppress("UNCHECKED_CAST")
                putAll(this as Map<String, Any>)
            }
        }
    }

    companion object {
        fun newInstance(map: HashMap<String, Any>): RoomDetailFragment {
            return RoomDetailFragment().apply {
                arguments = bundleOf("value" to map)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RoomDetailForm.create(form)
    }

    override fun setTitleBar(titleBar: TitleBar) {
        // The close action from the base class is removed, as in the common-area step.
        titleBar.removeAllActions()
        titleBar.setTitle("房间详情")
    }

    override fun setNextButton(btnNext: Button) {
        btnNext.text = "创建房源"
    }

    override fun onNext() {
        // An invalid form keeps the user on this step and posts nothing.
        if (form.extIsNotValid()) {
            return
        }

        val result = form.getValues(false)
        // The room values are written last, so on a shared key they replace what the earlier steps
        // collected.
        value.putAll(result)
        // This is the same completion event that the common-area step posts, so its subscriber
        // receives one combined map from either path.
        EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE, value))
    }
}
