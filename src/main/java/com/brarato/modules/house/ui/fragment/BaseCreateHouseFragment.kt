/*
 * Provides the shared screen for each step of the house-creation flow: a title bar, a list that
 * holds a form, and a next button. onViewCreated sets up the close and back actions and then calls
 * the subclass hooks setTitleBar and setNextButton. After that it wires the button to onNext,
 * where each subclass validates the form and moves on. The form is created on first use and is
 * destroyed with the view.
 */
package com.brarato.modules.house.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.form.helper.Form
import com.brarato.ui.base.BaseMyFragment
import kotlinx.android.synthetic.main.base_title_recycle_button_layout.*

abstract class BaseCreateHouseFragment : BaseMyFragment<Any, BasePresenter<Any>>() {
    // The form is created lazily because it needs the context and the recyclerView from the
    // inflated layout. It must only be touched after the view exists, which is from onViewCreated
    // on.
    protected val form by lazy { Form(context!!, recyclerView) }

    protected override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the close action and the back button ask before discarding the entered data
        object : TitleBar.TextAction("关闭") {
            override fun performAction(view: View) {
                // Confirming finishes the whole hosting activity rather than popping one step, so
                // everything entered in earlier steps is dropped as well.
                TipDialog(requireActivity()).show("提醒", "关闭会导致当前填写的所有内容丢失") { requireActivity().finish() }
            }
        }.apply {
            titleBar.setTitle("")
                    .setTitleColor(Color.BLACK)
                    .addAction(this)
                    .setLeftImageResource(R.drawable.icon_black_back)
                    .setLeftClickListener {
                        TipDialog(requireActivity()).show("提醒", "关闭会导致当前填写的所有内容丢失") { requireActivity().finish() }
                    }
            (titleBar.getViewByAction(this) as TextView).setTextColor(ThemeCache.getPrimary())

        }

        // The subclass hooks run after the base title setup, so they can change the title, hide
        // the back arrow or remove the close action.
        setTitleBar(titleBar)
        setNextButton(btn_next)
        btn_next.setOnClickListener { onNext() }
    }

    protected abstract fun setTitleBar(titleBar: TitleBar)

    // The default leaves the button as the layout defines it, and subclasses override this to set
    // their own label.
    protected open fun setNextButton(btnNext: Button) {

    }

    protected abstract fun onNext()

    override fun onDestroyView() {
        super.onDestroyView()
        // The form is destroyed along with the view, after the base class's own teardown.
        form.onDestroy()
    }
    // These screens use no presenter, so null is returned.
    override fun createPresenter(): BasePresenter<*>? {
        return null
    }
}
