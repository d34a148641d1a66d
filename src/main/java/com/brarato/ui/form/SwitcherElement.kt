/*
 * Shows a two-option segmented switch: a title and two radio buttons labelled by the converter,
 * with rounded theme-coloured backgrounds. The caller sets the options, the converter and an
 * optional onSwitch veto before binding. On each convert the group's listener is detached and its
 * checks are cleared. The button whose option matches value is checked, and enabled state follows
 * isDisabled. A new listener is then attached that stores the picked option in value unless
 * onSwitch returns false.
 */
package com.brarato.ui.form

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.form.model.Element

class SwitcherElement<T>(tag: String) : Element<T>(tag) {

    /**
     * The four drawables are built once per element, on first use, and read ThemeCache.primary at
     * that moment. The radii come in pairs for the top-left, top-right, bottom-right and
     * bottom-left corners, so the left pair rounds the outer-left corners and the right pair
     * rounds the outer-right ones.
     */
    private val leftCornerThemeDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            val radius = getDp(4).toFloat()
            setColor(ThemeCache.primary)
            cornerRadii = floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
        }
    }
    private val leftCornerNormalDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            val radius = getDp(4).toFloat()
            setColor(Color.WHITE)
            // The stroke width is 1 pixel, while the radius goes through getDp.
            setStroke(1, ThemeCache.primary)
            cornerRadii = floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
        }
    }
    private val rightCornerThemeDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            val radius = getDp(4).toFloat()
            setColor(ThemeCache.primary)
            cornerRadii = floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
        }
    }
    private val rightCornerNormalDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            val radius = getDp(4).toFloat()
            setColor(Color.WHITE)
            setStroke(1, ThemeCache.primary)
            cornerRadii = floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
        }
    }

    init {
        layoutId = R.layout.element_swither
        setDecoration(false)
    }

    private var option1: T? = null
    private var option2: T? = null
    private var converter: ((T) -> String)? = null
    /**
     * Returning false vetoes a switch; a null callback or a true result lets it through.
     */
    private var onSwitch: ((T) -> Boolean)? = null

    fun setOptions(option1: T?, option2: T?): SwitcherElement<T> {
        this.option1 = option1
        this.option2 = option2
        return this
    }

    fun setOptionToString(converter: (T) -> String): SwitcherElement<T> {
        this.converter = converter
        return this
    }

    fun onSwitch(onSwitch: (T) -> Boolean): SwitcherElement<T> {
        this.onSwitch = onSwitch
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val itemView = helper.itemView
        itemView.findViewById<TextView>(R.id.nameTxt).text = title

        val rb1 = itemView.findViewById<RadioButton>(R.id.rb1)
        val rb2 = itemView.findViewById<RadioButton>(R.id.rb2)

        option1?.let {
            rb1.text = converter?.invoke(it)
        }

        option2?.let {
            rb2.text = converter?.invoke(it)
        }

        //选中状态

        rb1.setTextColor(ResourceUtil.getSelectedCheckColor(Color.WHITE, ThemeCache.primary))
        rb2.setTextColor(ResourceUtil.getSelectedCheckColor(Color.WHITE, ThemeCache.primary))

        //默认背景

        rb1.background = ResourceUtil.getSelectedDrawable(leftCornerThemeDrawable, leftCornerNormalDrawable)
        rb2.background = ResourceUtil.getSelectedDrawable(rightCornerThemeDrawable, rightCornerNormalDrawable)

        val group = itemView.findViewById<RadioGroup>(R.id.group)
        // Detaching the listener before clearCheck and the programmatic checks keeps a rebind from
        // calling onSwitch or overwriting value.
        group.setOnCheckedChangeListener(null)
        group.clearCheck()

        // Both checks use equals; if option1 equals option2, rb2 ends up checked because the group
        // keeps only one check.
        if (value != null && value == option1) {
            rb1.isChecked = true
        }

        if (value != null && value == option2) {
            rb2.isChecked = true
        }

        if (isDisabled) {
            rb1.isEnabled = false
            rb2.isEnabled = false
        } else {
            rb1.isEnabled = true
            rb2.isEnabled = true
        }

        itemView.findViewById<RadioGroup>(R.id.group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb1 -> {
                    // When onSwitch returns false, the checks are set back to the other button.
                    // For example, with value at option2, a tap on rb1 whose onSwitch(option1)
                    // returns false rechecks rb2 and leaves value at option2.
                    if (onSwitch?.invoke(option1!!) != false) {
                        value = option1
                    } else {
                        rb1.isChecked = false
                        rb2.isChecked = true
                    }
                }
                R.id.rb2 -> {
                    if (onSwitch?.invoke(option2!!) != false) {
                        value = option2
                    } else {
                        rb1.isChecked = true
                        rb2.isChecked = false
                    }
                }
            }
        }
    }
}
