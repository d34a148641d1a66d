/*
 * Base of each contract step. It inflates the shared layout, gives the title bar a back action
 * that pops the fragment, builds the form over the list and wires the two bottom buttons. form and
 * both buttons are set only in onViewCreated. Subclasses therefore fill them after calling super,
 * name the bar in setTitleBar and answer clickNext. clickPreviewBill does nothing unless
 * overridden.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.widget.TitleBar
import com.brarato.form.helper.Form
import com.brarato.ui.base.BaseMyFragment

/**
 * A step of a contract screen: a title bar, a [form], and at the bottom the bill preview button
 * ([btnPreviewBill], which runs [clickPreviewBill]) beside the next button ([nextButton],
 * [clickNext]).
 */
abstract class BaseContractFragment : BaseMyFragment<Any, BasePresenter<Any>>() {
    lateinit var form: Form
    lateinit var btnPreviewBill: TextView
    lateinit var nextButton: TextView

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_contract, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleBar = view.findViewById<TitleBar>(R.id.titleBar)
        // The default style comes first, so setTitleBar can override the title and add actions.
        titleBar.defaultWhiteStyle(requireContext(), "", "", "", { pop() }, null)
        setTitleBar(titleBar)
        form = Form(requireContext(), view.findViewById<RecyclerView>(R.id.recyclerView))
        btnPreviewBill = view.findViewById(R.id.btnPreviewBill)
        btnPreviewBill.setOnClickListener { clickPreviewBill() }
        nextButton = view.findViewById(R.id.nextButton)
        nextButton.setOnClickListener { clickNext() }
    }

    /**
     * Called once the style is applied, before the form exists.
     */
    open fun setTitleBar(titleBar: TitleBar) {}

    abstract fun clickNext()

    open fun clickPreviewBill() {}

    override fun createPresenter(): BasePresenter<*>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Guards the lateinit form for the case where the view was torn down before onViewCreated
        // set it.
        if (::form.isInitialized) form.onDestroy()
    }
}
