package com.brarato.base.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.brarato.base.R

/**
 * A title bar: a back button on the left (an icon, a text or both), a title in the middle (or a
 * custom view) and a row of [Action]s on the right, each shown as a text or an icon.
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Something the bar shows on its right and runs when it is tapped. */
    interface Action {
        val text: String?

        @get:DrawableRes
        val drawable: Int

        fun performAction(view: View)
    }

    abstract class TextAction(override val text: String) : Action {
        override val drawable: Int get() = 0
    }

    abstract class ImageAction(@DrawableRes override val drawable: Int) : Action {
        override val text: String? get() = null
    }

    private val leftText = TextView(context)
    private val centerLayout = FrameLayout(context)
    private val titleText = TextView(context)
    private val actionsLayout = LinearLayout(context)
    private val actions = LinkedHashMap<Action, View>()
    private var actionTextColor = Color.BLACK

    init {
        val padding = dp(12)
        leftText.apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, 0, padding, 0)
            compoundDrawablePadding = dp(4)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(Color.BLACK)
        }
        titleText.apply {
            gravity = Gravity.CENTER
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            setTextColor(Color.BLACK)
            paint.isFakeBoldText = true
        }
        actionsLayout.apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        centerLayout.addView(titleText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(centerLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            leftMargin = dp(72)
            rightMargin = dp(72)
        })
        addView(leftText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(actionsLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL))
        minimumHeight = dp(48)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) heightMeasureSpec
        else MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, height)
    }

    /** The title; setting it shows the title text again in place of a custom title view. */
    @get:JvmName("titleText")
    @set:JvmName("assignTitle")
    var title: CharSequence?
        get() = titleText.text
        set(value) {
            setTitle(value)
        }

    fun setTitle(title: CharSequence?): TitleBar {
        setCustomTitle(titleText)
        titleText.text = title
        return this
    }

    fun setTitleColor(@ColorInt color: Int): TitleBar {
        titleText.setTextColor(color)
        return this
    }

    fun setTitleSize(sp: Float): TitleBar {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        return this
    }

    /** Shows [view] in the middle instead of the title text. */
    fun setCustomTitle(view: View): TitleBar {
        if (view.parent !== centerLayout) {
            centerLayout.removeAllViews()
            (view.parent as? android.view.ViewGroup)?.removeView(view)
            centerLayout.addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }
        return this
    }

    fun setLeftImageResource(@DrawableRes resId: Int): TitleBar {
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
        return this
    }

    fun setLeftText(text: CharSequence?): TitleBar {
        leftText.text = text
        return this
    }

    fun setLeftTextColor(@ColorInt color: Int): TitleBar {
        leftText.setTextColor(color)
        return this
    }

    fun setLeftVisible(visible: Boolean): TitleBar {
        leftText.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setLeftClickListener(listener: OnClickListener?): TitleBar {
        leftText.setOnClickListener(listener)
        return this
    }

    fun setActionTextColor(@ColorInt color: Int): TitleBar {
        actionTextColor = color
        actions.values.forEach { (it as? TextView)?.setTextColor(color) }
        return this
    }

    /** Adds [action] at the right end. */
    fun addAction(action: Action): TitleBar {
        val view: View = if (action.drawable != 0) ImageView(context).apply {
            setImageResource(action.drawable)
            scaleType = ImageView.ScaleType.CENTER
        } else TextView(context).apply {
            text = action.text
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(actionTextColor)
        }
        view.setPadding(dp(12), 0, dp(12), 0)
        view.setOnClickListener { action.performAction(it) }
        actionsLayout.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        actions[action] = view
        return this
    }

    /** The view showing [action]: a TextView for a text action, an ImageView for an icon; null if it is not on the bar. */
    fun getViewByAction(action: Action): View? = actions[action]

    fun removeAction(action: Action): TitleBar {
        actions.remove(action)?.let { actionsLayout.removeView(it) }
        return this
    }

    fun removeAllActions(): TitleBar {
        actions.clear()
        actionsLayout.removeAllViews()
        return this
    }

    /**
     * White bar with dark texts: the back icon and [leftText] on the left running [leftListener],
     * [title] in the middle and, when [rightText] is not empty, a text action on the right running
     * [rightListener].
     */
    fun defaultWhiteStyle(
        context: Context, leftText: String?, title: String?, rightText: String?,
        leftListener: OnClickListener?, rightListener: OnClickListener?
    ): TitleBar {
        setBackgroundColor(Color.WHITE)
        setLeftImageResource(R.drawable.icon_black_back)
        setLeftText(leftText)
        setLeftTextColor(context.resources.getColor(R.color.fontDark, null))
        setLeftClickListener(leftListener)
        setTitle(title)
        setTitleColor(context.resources.getColor(R.color.fontDark, null))
        removeAllActions()
        if (!rightText.isNullOrEmpty()) {
            addAction(object : TextAction(rightText) {
                override fun performAction(view: View) {
                    rightListener?.onClick(view)
                }
            })
        }
        return this
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()
}
