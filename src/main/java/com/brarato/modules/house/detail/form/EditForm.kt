package com.brarato.modules.house.detail.form

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.modules.house.detail.bean.FeatureItem
import com.brarato.modules.house.detail.bean.HouseFeature
import com.brarato.modules.house.detail.element.FeatureElement
import com.brarato.ui.form.DividerElement

/**
 * A form of the edit screen: [save] checks it, sends its values with [submit] and closes the
 * screen with RESULT_OK, which makes the detail page reload.
 */
abstract class EditForm(val context: BaseActivity, recyclerView: RecyclerView) {
    protected val form = Form(context, recyclerView)

    protected fun show(elements: List<Element<*>>) = form.replaceElements(elements + DividerElement.bottom())

    /** Sends the checked values. */
    protected open suspend fun submit(values: HashMap<String, Any>) {}

    /** A rule across fields, checked after the fields' own: the message refusing [values], or null. */
    protected open fun check(values: HashMap<String, Any>): String? = null

    /** The values when the fields and [check] pass; otherwise shows why and gives null. */
    protected fun validValues(): HashMap<String, Any>? {
        if (form.extIsNotValid()) return null
        val values = form.getValues(false)
        check(values)?.let {
            showError(it)
            return null
        }
        return values
    }

    open fun save() {
        val values = validValues() ?: return
        context.loading {
            submit(values)
            showMsg("保存成功")
            context.setResult(Activity.RESULT_OK)
            context.finish()
        }
    }

    companion object {
        val orientations = listOf("东", "南", "西", "北", "东南", "东北", "西南", "西北", "南北")

        fun orientation(value: String?): Element<*> = PickerElement.createInstance<String>("orientation")
            .setOptions(orientations).setValue(value).setNoValueDisplayText("请选择").setTitle("朝向")

        /** The options of [feature] to tick; sent as the ids of the ticked ones. */
        fun features(tag: String, title: String, feature: HouseFeature?): Element<*> =
            FeatureElement<FeatureItem>(tag).setOptions(feature?.list.orEmpty())
                .setOptionsString { name }
                .setValue(feature?.checked.orEmpty().toMutableList())
                .setValueToServer(Convert { mapOf(it.tag to it.value.orEmpty().map { f -> f.id }) })
                .setTitle(title)
    }
}
