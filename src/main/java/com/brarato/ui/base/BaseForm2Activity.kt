package com.brarato.ui.base

import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form

/**
 * A screen made of one form: a toolbar, the form's rows and a bottom button (id bottomBtn) whose
 * main button subclasses label and wire up. Subclasses fill [form] with replaceElements.
 */
abstract class BaseForm2Activity : BaseActivity() {

    /** Built on first use, over the layout's recyclerView; use it after super.onCreate. */
    val form: Form by lazy { Form(this, findViewById<RecyclerView>(R.id.recyclerView)) }

    override fun buildView(): Int = R.layout.activity_base_form2

    override fun onDestroy() {
        super.onDestroy()
        form.onDestroy()
    }
}
