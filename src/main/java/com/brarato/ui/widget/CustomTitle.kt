/*
 * Builds a white title bar with title and tip text, plus an optional left line, right arrow and
 * bottom border. Init inflates the layout, caches those views, then applies styleable attributes
 * for text, visibility and a size type. Later chainable with* calls restyle the same cached views.
 * The companion creates instances from code and supplies LinearLayout params for placing them.
 */
package com.brarato.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.ext.findColor
import org.jetbrains.anko.dip

/**
 * 标题栏，可显示左侧竖线、右侧箭头和底部分割线
 */
class CustomTitle(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private var vLeftLine: View
    var txtTitle: TextView
        private set
    private var txtTip: TextView
    private var imgRightArrow: ImageView
    private var vBorderBottom: View

    /**
     * Exposes the tip view so callers can change its text, although the field itself stays
     * private.
     */
    fun getTipTxt(): TextView {
        return txtTip
    }

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.custom_title_layout, this, true)
                .also {
                    vLeftLine = it.findViewById(R.id.v_left_line)
                    txtTitle = it.findViewById(com.brarato.hangzhu1.R.id.txt_title)
                    txtTip = it.findViewById(com.brarato.hangzhu1.R.id.txt_tip)
                    imgRightArrow = it.findViewById(R.id.img_right_icon)
                    vBorderBottom = it.findViewById(R.id.v_border_bottom)

                    val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitle)
                    // Set before the type switch so that type 2 can replace it with the background
                    // color.
                    setBackgroundResource(R.color.white)
                    val titleSrc = ta.getString(5)
                    val type = ta.getInteger(4, 0)
                    val tip = ta.getString(3)
                    val showLine = ta.getBoolean(1, false)
                    val showIcon = ta.getBoolean(2, false)
                    // All three flags default to false, so each optional decoration stays GONE
                    // unless its attribute is set.
                    val showBottomLine = ta.getBoolean(0, false)
                    txtTitle.text = titleSrc
                    txtTip.text = tip
                    vLeftLine.visibility = if (showLine) View.VISIBLE else View.GONE
                    imgRightArrow.visibility = if (showIcon) View.VISIBLE else View.GONE
                    vBorderBottom.visibility = if (showBottomLine) View.VISIBLE else View.GONE
                    // Type 0, the default, gives 14sp and type 1 gives 18sp. Type 2 gives a 12sp
                    // muted hint row and is the only type that also changes the background, title
                    // color and typeface. Any other value keeps the layout's own text sizes.
                    when (type) {
                        0 -> {
                            txtTitle.textSize = 14f
                            txtTip.textSize = 14f
                        }
                        1 -> {
                            txtTitle.textSize = 18f
                            txtTip.textSize = 18f
                        }
                        2 -> {
                            setBackgroundResource(R.color.background)
                            txtTitle.textSize = 12f
                            txtTip.textSize = 12f
                            txtTitle.setTextColor(findColor(R.color.fontLight))
                            txtTitle.setTypeface(null, Typeface.NORMAL)
                        }
                    }
                    ta.recycle()
                }
    }

    fun withLine(): CustomTitle {
        vLeftLine.visibility = View.VISIBLE
        return this
    }

    /**
     * Fixes the height at 50dp with 20dp side margins, which is 40 px on each side at density 2.
     * These RelativeLayout params only suit a RelativeLayout parent.
     */
    fun withMargin(): CustomTitle {
        val ll = LayoutParams(LayoutParams.MATCH_PARENT, context.dip(50))
        ll.setMargins(context.dip(20), 0, context.dip(20), 0)
        layoutParams = ll
        return this
    }

    /**
     * Restyles the bar like type 2 but at 14sp. It adds 20dp horizontal padding to the title
     * instead of margins on the bar.
     */
    fun withTipType(): CustomTitle {
        setBackgroundResource(R.color.background)
        txtTitle.textSize = 14F
        txtTitle.setTypeface(null, Typeface.NORMAL)
        txtTitle.setTextColor(findColor(R.color.fontLight))
        txtTitle.setPadding(context.dip(20), 0, context.dip(20), 0)
        return this
    }

    companion object {
        fun createCustomTitle(context: Context, title: String, subTitle: String?): CustomTitle {
            val result = CustomTitle(context, null)
            result.txtTitle.text = title
            // With a null subtitle, the tip keeps the empty text that init set, because attrs is
            // null here.
            if (subTitle != null)
                result.getTipTxt().text = subTitle
            return result
        }

        /**
         * LinearLayout counterpart of withMargin, with the same 50dp height and 20dp side margins.
         */
        fun withLinearMargin20(context: Context): LinearLayout.LayoutParams {
            val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, context.dip(50))
            lp.setMargins(context.dip(20), 0, context.dip(20), 0)
            return lp
        }

        /**
         * Returns full-width params 40dp tall, with no margins set.
         */
        fun withTipLinearMargin20(context: Context): LinearLayout.LayoutParams {
            val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, context.dip(40))
            return lp
        }
    }
}
