/*
 * Shows a two-field form, a payment-method picker and a proof image selector, prefilled from the
 * fragment arguments. On confirm it posts the form values on EventBus and then closes itself. The
 * arguments supply isOwner, which picks the payment-method options and default, and an optional
 * values map from an earlier entry. createForm must run before the prefill, because form is
 * lateinit and the prefill looks up elements by tag.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.widget.TitleBar
import com.brarato.common.UserManager
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.base.BaseMyFragment
import com.brarato.ui.form.ImageSelectorElement

import faraday.utils.FaradayMedia

import org.greenrobot.eventbus.EventBus

class AddBillProofFragment : BaseMyFragment<Any, BasePresenter<Any>>() {

    companion object{
        fun newInstance(bundle: Bundle?): AddBillProofFragment {
            val fragment = AddBillProofFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    //表单
    lateinit var form: Form
    /**
     * Holds earlier form values from the arguments. It is null when they are absent or are not a
     * map of String keys to non-null values.
     */
    private var values: Map<String, Any>? = null

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_next)
                .text = "完成"
        initTitleBar()

        var isOwner: Boolean = false
        arguments?.run {
            // When arguments exist, isOwner must be present as a Boolean, or this cast throws.
            isOwner = get("isOwner") as Boolean
            get("values").let {
                values = if(it is Map<*, *> && it.keys.all { it is String } && it.values.all{ it != null }){
                    it as Map<String, Any>
                }else{
                    null
                }
            }

        }
        createForm(isOwner)
        values?.let{
            // A stored receType must be an Int ID. The first option with that ID is selected, and
            // no match keeps the default set in createForm.
            it["receType"]?.let { value ->
                UserManager.receTypeList(isOwner).asSequence().filter {
                    it.ID == value as Int
                }.elementAtOrNull(0)?.let { model ->
                    (form.getElementByTag("receType") as? PickerElement<IdentifiableModel>)?.setValue(model)
                }
            }
            // The images are restored only when the stored entry is a list made up solely of
            // FaradayMedia; otherwise the selector gets null.
            it["proofImages"]?.let {
                (form.getElementByTag("proofImages") as? ImageSelectorElement)?.setValue(if (it is List<*> && it.all { it is FaradayMedia }) it as List<FaradayMedia> else null)
            }

        }

        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            //判断表单是否填写无误
        if (form.extIsNotValid()){
            return@setOnClickListener
        }
        val value = form.getValues(false)
        // The receiver gets the map from getValues, in which receType holds the chosen option's ID
        // rather than the option itself.
        EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_ADD_BILL_PROOF_FINISHED, value))
        pop()
    }
    }

    private fun initTitleBar() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_black_back)
        requireView().findViewById<TitleBar>(R.id.titleBar).defaultWhiteStyle(context!!, "", "凭证", "", View.OnClickListener { pop() }, null)
    }

    private fun createForm(isOwner: Boolean) {
        form = Form(context!!, requireView().findViewById<RecyclerView>(R.id.recyclerView))
        val list = ArrayList<Element<*>>()

        //支付方式
        var options: List<IdentifiableModel>  = UserManager.receTypeList(isOwner)
        // A stored default wins. Without one, the first option with a positive ID is used; for
        // example, IDs [0, 2, 5] give 2.
        var default = UserManager.getDefaultRaceType(isOwner) ?: options.asSequence()
                .filter { it.ID > 0 }.elementAtOrNull(0)
        val receType = PickerElement.createInstance<IdentifiableModel>("receType")
                .setOptions(options)
                .setOptionToString { it.toString() }
                .setTitle("支付方式")
                .setValueToServer(Convert<Element<IdentifiableModel>, HashMap<String, Any?> > { element ->
            val receType = HashMap<String, Any?>()
            // The submitted entry is keyed by the element tag and holds only the ID, which is null
            // when nothing is picked.
            receType[element.tag] = element.value?.ID;receType
        })
                .setValue(default ?: options.take(1).getOrNull(0))
        list.add(receType)

        //凭证
        val proofImages = ImageSelectorElement("proofImages")
                .setTitle("凭证")
        list.add(proofImages)

        form.replaceElements(list)
    }

    override fun createPresenter(): BasePresenter<*>? {
        return null
    }
}
