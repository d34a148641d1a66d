package com.brarato.ui.fragment.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.utils.NumberUtils
import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.PushElement
import com.brarato.ui.base.BaseMyFragment
import com.brarato.ui.form.create.AccountItemForm

/**
 * The fee item of a bookkeeping entry: a form of period, kind, unit price and amount. 完成 checks
 * it and hands the item back as the value of the "pushElement" argument, then returns.
 */
class AccountsFragment : BaseMyFragment<Any, BasePresenter<Any>>() {

    companion object {
        fun newInstance(bundle: Bundle?) = AccountsFragment().apply { arguments = bundle }
    }

    /** The fee items as sent to the server, shown as their count and total. */
    class AccountItems : ArrayList<HashMap<String, Any>>() {
        override fun toString(): String {
            val total = sumOf { NumberUtils.parse(it["amount"]?.toString()) }
            return "${size}项，共${NumberUtils.formatNum(total)}元"
        }
    }

    private lateinit var form: Form

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)

    override fun createPresenter(): BasePresenter<*>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TitleBar>(R.id.titleBar)
            .defaultWhiteStyle(fragmentContext, "", "费用项", "", { pop() }, null)
        form = Form(fragmentContext, view.findViewById<RecyclerView>(R.id.recyclerView))
        AccountItemForm.create(form)
        view.findViewById<Button>(R.id.btn_next).apply {
            text = "完成"
            setOnClickListener { onDone() }
        }
    }

    private fun onDone() {
        if (form.extIsNotValid()) return
        @Suppress("UNCHECKED_CAST")
        val element = arguments?.getParcelable<PushElement<*>>("pushElement") as PushElement<Any?>?
        element?.value = AccountItems().apply { add(form.getValues(false)) }
        pop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        form.onDestroy()
    }
}
