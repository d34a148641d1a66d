/*
 * Shows a bottom dialog in one of two modes: a tip with a title, a message, a cancel button and a
 * confirm button, or a list of options to pick from. The companion factories build it through the
 * private constructor, fill the private fields and then call show(), so onCreate reads values that
 * are already set. onCreate picks the layout and the setup routine from type. An empty title hides
 * the title view in tip mode and leaves out the header row in pick mode. In pick mode that header
 * shifts adapter positions, so the click handler subtracts one to report option indexes that start
 * at zero.
 */
package com.brarato.ui.widget.dialog

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yfbx.adapter.bind
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setBold
import com.brarato.ext.setCorner
import com.brarato.ext.setVisible
import kotlinx.android.synthetic.main.item_bottom_sheet.view.*

class BottomSheet private constructor(context: Context) : BaseDialog(context) {

    // Defaults to TIP and is changed only by the factories; it must be set before show(), because
    // onCreate reads it once to choose the layout.
    private var type: Int = TIP
    // Title shared by both modes; an empty value means no title, as hasTitle() checks.
    private var topic: CharSequence = ""

    // Pick-mode labels, shown in list order; the index passed to onPick refers to this list.
    private val options = mutableListOf<CharSequence>()
    private var onPick: ((Int) -> Unit)? = null

    private var msg: CharSequence = ""
    private var positiveTxt: CharSequence = ""
    // Runs before dismiss() when the confirm button is tapped; the negative button dismisses
    // without calling it.
    private var onConfirm: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each setup routine looks up view ids from its own layout, so the layout choice and the
        // when branch below must agree.
        setContentView(if (type == PICK) R.layout.dialog_bottom_pick else R.layout.dialog_bottom_tip)
        when (type) {
            PICK -> initPick()
            TIP -> initTip()
        }
    }

    // The title-less factory overloads pass an empty string, which counts as no title here.
    private fun hasTitle(): Boolean {
        return topic.isNotEmpty()
    }


    private fun initTip() {
        findViewById<LinearLayout>(R.id.tipBody).setCorner(8f)
        findViewById<TextView>(R.id.negativeBtn).setCorner(8f)
        findViewById<TextView>(R.id.negativeBtn).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.titleTxt).setVisible(hasTitle())
        findViewById<TextView>(R.id.titleTxt).text = topic
        findViewById<TextView>(R.id.msgTxt).text = msg
        findViewById<TextView>(R.id.confirmBtn).setTextColor(ThemeCache.primary)
        findViewById<TextView>(R.id.confirmBtn).text = positiveTxt
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }
    }


    private fun initPick() {
        findViewById<RecyclerView>(R.id.recyclerView).setCorner(8f)
        findViewById<TextView>(R.id.cancelBtn).setCorner(8f)
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
        // When there is a title, the header is added first as a plain Any, so it gets its own bold
        // binder and takes adapter position 0.
        findViewById<RecyclerView>(R.id.recyclerView).bind {
            if (hasTitle()) {
                addType<Any>(R.layout.item_bottom_sheet) { helper, _ ->
                    helper.itemView.textView.setBold(true)
                    helper.itemView.textView.text = topic
                }
                add(Any())
            }
            addType<CharSequence>(R.layout.item_bottom_sheet) { helper, item ->
                helper.itemView.textView.text = item
                helper.itemView.setOnClickListener { _ ->
                    var position = helper.adapterPosition
                    // With a title, adapter position 1 is the first option, so a tap at position 3
                    // reports index 2; without a title, positions already match options indexes.
                    if (hasTitle()) {
                        position -= 1
                    }
                    onPick?.invoke(position)
                    dismiss()
                }
            }
            addAll(options)
            // String and SpannableString items reuse the CharSequence binder
            addType(String::class.java.name, getBinder(CharSequence::class.java.name))
            addType(SpannableString::class.java.name, getBinder(CharSequence::class.java.name))
        }
    }


    override fun anim(): Int {
        return R.style.AnimFromBottom
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    companion object {
        private const val TIP = 0
        private const val PICK = 1

        /**
         * Title-less overload that delegates with an empty title, so the title view is hidden.
         */
        fun showTip(
            context: Context,
            msg: CharSequence,
            positiveTxt: CharSequence = "确定",
            onConfirm: () -> Unit
        ): BottomSheet {
            return showTip(context, "", msg, positiveTxt, onConfirm)
        }


        /**
         * Each call creates a new dialog, configures it before show() triggers onCreate, and
         * returns it so the caller can dismiss it later.
         */
        fun showTip(
            context: Context, title: CharSequence,
            msg: CharSequence,
            positiveTxt: CharSequence,
            onConfirm: () -> Unit
        ): BottomSheet {
            val dialog = BottomSheet(context)
            dialog.type = TIP
            dialog.topic = title
            dialog.msg = msg
            dialog.positiveTxt = positiveTxt
            dialog.onConfirm = onConfirm
            dialog.show()
            return dialog
        }


        fun showPick(
            context: Context, items: List<CharSequence>,
            onPick: (Int) -> Unit
        ): BottomSheet {
            return showPick(context, "", items, onPick)
        }


        fun showPick(
            context: Context, title: CharSequence,
            items: List<CharSequence>,
            onPick: (Int) -> Unit
        ): BottomSheet {
            val dialog = BottomSheet(context)
            dialog.type = PICK
            dialog.topic = title
            // The items are copied into options, so later adds or removes on the caller's list do
            // not reach the dialog.
            dialog.options.addAll(items)
            dialog.onPick = onPick
            dialog.show()
            return dialog
        }
    }
}
