/*
 * Renders one meter as a property row that writes the typed reading straight into data.feeMeter
 * and reports it through an optional onChange listener. Focus loss, the refresh button and the
 * action button all go through setValue, so feeMeter is in sync before any listener sees it. The
 * onItemClick and onChange setters return the element so they can be chained after construction.
 * The two stroke drawables are built lazily on first bind and give the input a focused and an
 * unfocused look.
 */
package com.brarato.modules.delivery.elelment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.rotate
import com.brarato.ext.setDrawableStart
import com.brarato.ext.formatNum
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.utils.DecimalFilter

import kotlinx.android.synthetic.main.element_property.view.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MeterElement(
    val data: Meter,
    tag: String = ""
) : Element<Meter>(tag) {

    /**
     * Null until onChange is called. Afterwards setValue invokes it with each parsed value,
     * including null.
     */
    private var onChange: ((value: Float?) -> Unit)? = null
    private var onItemClick: ((MeterElement) -> Unit)? = null

    init {
        layoutId = R.layout.element_property
    }

    /**
     * Returns this so registration chains onto construction.
     */
    fun onItemClick(onItemClick: (MeterElement) -> Unit): MeterElement {
        this.onItemClick = onItemClick
        return this
    }

    fun onChange(onChange: (value: Float?) -> Unit): MeterElement {
        this.onChange = onChange
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        with(helper.itemView) {
            refreshBtn.setVisible(data.isSmart)
            if (data.isSmart)
                nameTxt.setDrawableStart(R.drawable.ic_zhi)
            editTxt.setCursorThemeColor()
            // The focused state shows the theme-coloured stroke. Any other state shows the neutral
            // stroke.
            editTxt.background = ResourceUtil.getSelectedDrawable(
                shapeThemeDrawable,
                shapeNormalDrawable,
                android.R.attr.state_focused
            )
            nameTxt.text = data.meterTypeName
            descTxt.text = data.desc
            // Prepaid meters get the optional-field hint. Others get the plain input hint.
            editTxt.hint = if (data.isPrePay) "选填" else "请输入"
            editTxt.setText(data.feeMeter?.let { formatNum(it) })
            editTxt.filters = arrayOf(DecimalFilter(6, 2))
            // On blur, this restores the hint, commits the text and resets the row to white. On
            // focus, it clears the hint and tints the whole row.
            editTxt.setOnFocusChangeListener { _, hasFokus ->
                if (!hasFokus) {
                    editTxt.hint = if (data.isPrePay) "选填" else "请输入"
                    setValue(editTxt.text)
                    helper.itemView.setBackgroundResource(R.color.white)
                } else {
                    editTxt.hint = ""
                    helper.itemView.setBackgroundColor(Color.parseColor("#FDF7F7"))
                }
            }
            refreshBtn.setOnClickListener {
                // Spins the button once as feedback while the reading is fetched.
                it.rotate(0f, 360f)
                readMeter {
                    editTxt.setText(formatNum(it))
                    // Committing after setText keeps feeMeter and onChange matched to the
                    // displayed, formatted text.
                    setValue(editTxt.text)
                }
            }
            actionBtn.setOnClickListener {
                // The field may still have focus, so the pending text is committed first and the
                // click listener sees the current feeMeter.
                setValue(editTxt.text)
                onItemClick?.invoke(this@MeterElement)
            }
        }
    }

    /**
     * Unlike the edit element, blank text becomes null rather than 0. Commas are stripped, so
     * "1,234.5" becomes 1234.5, and unparseable text also gives null. onChange fires on every
     * call, even when the value is unchanged.
     */
    private fun setValue(text: Editable) {
        if (TextUtils.isEmpty(text)) {
            data.feeMeter = null
        } else {
            data.feeMeter = text.toString().replace(",", "").toFloatOrNull()
        }
        onChange?.invoke(data.feeMeter)
    }

    // Pulls the latest reading of the meter; 0 when there is none.
    fun readMeter(callback: (Float) -> Unit) {
        // Uses the main scope so the callback can update the field. Failures go to
        // NetErrorHandler, and the callback is skipped.
        MainScope().launch(NetErrorHandler) {
            val api = Net.jsonRetrofit.create(MeterApi::class.java)
            val resp = api.readLogs(data.typeId, data.meterId)
            val value = resp.data?.firstOrNull()
            callback(value?.readScale ?: 0f)
        }
    }

    /**
     * Created once per element on first access and reused on every later bind.
     */
    private val shapeThemeDrawable by lazy {
        GradientDrawable().apply {
            setColor(Color.WHITE)
            setStroke(2, Color.parseColor("#F15B5B"))
        }
    }
    private val shapeNormalDrawable by lazy {
        GradientDrawable().apply {
            setColor(Color.WHITE)
            setStroke(2, Color.parseColor("#E5E5E5"))
        }
    }
}
