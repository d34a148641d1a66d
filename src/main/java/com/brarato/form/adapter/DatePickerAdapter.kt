/*
 * Binds MonthItem entries into fixed-size label cells for a horizontal month strip. Each bind
 * sizes the cell from the screen width, shows item.month.second, and picks the text colour and
 * background from isSelected. The two background drawables are built once per adapter and shared
 * by every cell in the same state.
 */
package com.brarato.form.adapter

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.screenWidth
import com.brarato.form.R
import com.brarato.form.model.helpers.MonthItem

class DatePickerAdapter(val context: Context, data: List<MonthItem>) :
    BaseQuickAdapter<MonthItem, BaseViewHolder>(R.layout.item_label_layout, data) {

    /**
     * Built lazily on first bind, so ThemeCache.primary is read once, and the same instance then
     * backs every selected cell.
     */
    private val shapeThemeDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(
            radius = 2f,
            strokeWidth = 1f,
            strokeColor = ThemeCache.primary
        )
    }
    private val shapeGreyDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(
            radius = 2f,
            strokeWidth = 1f,
            solidColor = ContextCompat.getColor(mContext, R.color.background)
        )
    }

    override fun convert(helper: BaseViewHolder, item: MonthItem) {
        val labelTxt = helper.getView<TextView>(R.id.labelTxt)

        val param = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Width is 21% and the right margin 3% of the screen width less 16dp, so about four cells
        // fit per screen: at 1080px and density 3, (1080 - 48) × 0.21 gives 216px, with a 30px
        // margin.
        param.width = ((screenWidth() - dp2px(16f)) * 0.21).toInt()
        param.height = dp2px(34f).toInt()
        param.setMargins(0, dp2px(10f).toInt(), ((screenWidth() - dp2px(16f)) * 0.03).toInt(), dp2px(10f).toInt())
        labelTxt.layoutParams = param
        labelTxt.text = item.month.second
        labelTxt.setTextColor(if (item.isSelected) ThemeCache.primary else ContextCompat.getColor(context, R.color.fontDark))
        labelTxt.background = if (item.isSelected) shapeThemeDrawable else shapeGreyDrawable
    }

    /**
     * 像素和dp单位转换
     */
    private fun dp2px(dp: Float): Float {
        // Uses the system display metrics, not those of the adapter's context.
        val metrics = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }
}
