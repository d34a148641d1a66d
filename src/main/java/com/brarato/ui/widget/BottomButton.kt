/*
 * Builds a bottom action bar of up to five equal-width text buttons from five XML attribute
 * strings, skipping any that are empty. The first attribute becomes the theme-coloured main button
 * at the far right. Each later one is inserted at the left edge, with a thin divider before every
 * button after the second. Each button is kept in a nullable field, so the click, visibility and
 * getter methods only do anything for buttons that were created in init. The fields are assigned
 * only in init, so the set of buttons is fixed once the view is inflated.
 */
package com.brarato.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import org.jetbrains.anko.dip

class BottomButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Stays null when the first attribute is empty, so setOnMainClick, setMainVisible and
     * getMainButton then do nothing or return null.
     */
    private var main: TextView? = null
    private var btn1: TextView? = null
    private var divider1: View? = null
    private var btn2: TextView? = null
    private var divider2: View? = null
    private var btn3: TextView? = null
    private var divider3: View? = null
    private var btn4: TextView? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomButton)
        // Attributes are read by position: indices 0 to 3 fill main and btn1 to btn3, and index 4
        // (iconSrc) becomes btn4's text rather than an icon.
        val btn1Text = typedArray.getString(0)
        val btn2Text = typedArray.getString(1)
        val btn3Text = typedArray.getString(2)
        val btn4Text = typedArray.getString(3)
        val iconSrc = typedArray.getString(4)
        typedArray.recycle()

        this.setBackgroundResource(R.drawable.line_top_solid_white)

        // One params object, width 0 and weight 1, is shared by every button, so buttons split the
        // width equally while dividers keep their fixed size.
        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.weight = 1f

        if (!TextUtils.isEmpty(btn1Text)) {
            main = getMainBtn(context, layoutParams)
            main!!.text = btn1Text
            addView(main)
        }

        // Further buttons are inserted at index 0, so they stack to the left of the main button
        if (!TextUtils.isEmpty(btn2Text)) {
            btn1 = getSubBtn(context, layoutParams)
            btn1!!.text = btn2Text
            addView(btn1, 0)
        }

        // With all five set, the final left-to-right order is btn4, divider3, btn3, divider2,
        // btn2, divider1, btn1, main; the divider is added just before its button so it lands to
        // that button's right.
        if (!TextUtils.isEmpty(btn3Text)) {
            divider1 = getDivider(context)
            addView(divider1, 0)

            btn2 = getLesserBtn(context, layoutParams)
            btn2!!.text = btn3Text
            addView(btn2, 0)
        }

        if (!TextUtils.isEmpty(btn4Text)) {
            divider2 = getDivider(context)
            addView(divider2, 0)

            btn3 = getLesserBtn(context, layoutParams)
            btn3!!.text = btn4Text
            addView(btn3, 0)
        }

        if (!TextUtils.isEmpty(iconSrc)) {
            divider3 = getDivider(context)
            addView(divider3, 0)

            btn4 = getLesserBtn(context, layoutParams)
            btn4!!.text = iconSrc
            addView(btn4, 0)
        }
    }

    /**
     * Main button is the only one with a filled ThemeCache.primary background and white text.
     */
    private fun getMainBtn(context: Context, layoutParams: LinearLayout.LayoutParams): TextView {
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.WHITE)
        textView.setBackgroundColor(ThemeCache.primary)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.layoutParams = layoutParams
        return textView
    }

    /**
     * Sub button uses the theme colour for its text only, with no background.
     */
    private fun getSubBtn(context: Context, layoutParams: LinearLayout.LayoutParams): TextView {
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(ThemeCache.primary)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.layoutParams = layoutParams
        return textView
    }

    /**
     * Shared by btn2 to btn4, which all use the fontDark text colour.
     */
    private fun getLesserBtn(context: Context, layoutParams: LinearLayout.LayoutParams): TextView {
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(ContextCompat.getColor(context, R.color.fontDark))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.layoutParams = layoutParams
        return textView
    }

    private fun getDivider(context: Context): View {
        val view = View(context)
        // Sizes go through anko's dip, which converts dp to whole pixels for the screen density,
        // e.g. 20dp at density 3 is 60px.
        val layoutParams = LinearLayout.LayoutParams(dip(0.5f), dip(20f))
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        view.layoutParams = layoutParams
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.strokeLine))
        return view
    }

    /**
     * Each click setter replaces any earlier listener on the same button, because
     * setOnClickListener keeps only one.
     */
    fun setOnMainClick(listener: () -> Unit) {
        main?.setOnClickListener { listener.invoke() }
    }


    fun setOnSubClick(listener: () -> Unit) {
        btn1?.setOnClickListener { listener.invoke() }
    }

    fun setOnLessClick(listener: () -> Unit) {
        btn2?.setOnClickListener { listener.invoke() }
    }

    fun setOnLesserClick(listener: () -> Unit) {
        btn3?.setOnClickListener { listener.invoke() }
    }

    fun setOnLastClick(listener: () -> Unit) {
        btn4?.setOnClickListener { listener.invoke() }
    }

    fun setMainVisible(visible: Boolean) {
        main?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hides or shows btn1 together with divider1 so the pair stays in step.
     */
    fun setSubVisible(visible: Boolean) {
        divider1?.visibility = if (visible) View.VISIBLE else View.GONE
        btn1?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLessVisible(visible: Boolean) {
        divider2?.visibility = if (visible) View.VISIBLE else View.GONE
        btn2?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLesserVisible(visible: Boolean) {
        divider3?.visibility = if (visible) View.VISIBLE else View.GONE
        btn3?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only btn4 is toggled here; divider3 keeps its visibility.
     */
    fun setLastVisible(visible: Boolean) {
        btn4?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Returns null for any button whose attribute was empty.
     */
    fun getMainButton(): TextView? = main

    fun getSubButton(): TextView? = btn1

    fun getLessButton(): TextView? = btn2

    fun getLesserButton(): TextView? = btn3

    fun getLastButton(): TextView? = btn4

}
