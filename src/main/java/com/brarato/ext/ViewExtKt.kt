/*
 * Extension helpers for Android views: click handling, clearing an EditText, limiting decimal
 * input, adding and removing a text watcher, spacer rows, rounded clipping, and syncing tabs,
 * pagers and RecyclerView drags and scrolls. Most helpers attach a listener or outline provider
 * once and then act on their own. The exceptions are lastClick, which every setOnSafeClick view
 * shares, and afterTextChanged, which stores its watcher in a view tag for removeAfterTextChanged
 * to remove later.
 */
package com.brarato.ext

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewOutlineProvider
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.modules.house.detail.helper.DragCallback

import java.util.Collections

/**
 * Shared by every view that uses setOnSafeClick, so a tap on one view also blocks taps on any
 * other view for the next second.
 */
var lastClick: Long = 0

/**
 * 一秒内的重复点击不响应
 */
fun View.setOnSafeClick(listener: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            val currentClick = System.currentTimeMillis()
            if (currentClick - lastClick > 1000) {
                listener(view!!)
            }
            // This runs even when the click was suppressed, so each tap restarts the window. Taps
            // 600 ms apart therefore never fire after the first one.
            lastClick = currentClick
        }
    })
}

inline fun View.onClick(listener: View.OnClickListener) = apply {
    setOnClickListener(listener)
}

fun View.onClick(method: () -> Unit) = apply {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            method()
        }
    })
}


fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}


/**
 * Consumes no touches, because setEditTextEmpty always returns false, so focus, cursor placement
 * and clicks still happen as normal.
 */
fun EditText.setOnIconClickEmpty() {
    setOnTouchListener { view, motionEvent ->
        setEditTextEmpty(motionEvent)
    }
}

fun EditText.setEditTextEmpty(motionEvent: MotionEvent): Boolean {
    // Index 2 of compoundDrawables is the right-hand drawable, and it is null when the field has
    // none.
    val drawable = compoundDrawables.get(2)
    //如果右边没有图片，不再处理
    drawable?.let {
        // 如果不是抬起事件，不再处理
        if (motionEvent.action != MotionEvent.ACTION_UP)
            return false
        // A tap counts when it lands on the drawable's strip at the right edge. For example, with
        // width 300, paddingRight 20 and a 40-px icon, any x above 240 clears the text.
        if (motionEvent.x > (width - paddingRight - it.intrinsicWidth)) {
            setText("")
        }
    }

    return false;
}

fun TextView.setTxtColor(@ColorRes color: Int) {
    setTextColor(ContextCompat.getColor(context, color))
}


fun TextView.setTxtColor(color: String) {
    setTextColor(Color.parseColor(color))
}

fun EditText.keepDecimal(decimalNumber: Int) {
    // Assigning a new array replaces any filters the field already had, such as a length limit.
    filters = arrayOf(
        object : InputFilter {
            //source 外部键盘输入 dest内部输入 destStart光标起始坐标 destEnd光标终点坐标
            override fun filter(
                source: CharSequence,
                sourceStart: Int,
                sourceEnd: Int,
                dest: Spanned,
                destStart: Int,
                destEnd: Int
            ): CharSequence? {
                val sourceText = source.toString()
                val destText = dest.toString()
                // An empty source is a deletion, and returning "" lets the removal go through.
                if (TextUtils.isEmpty(sourceText)) return ""
                // Typing "." or "0" into an empty field inserts "0." instead, so the value always
                // starts with a digit before the dot.
                if (sourceText == "." && destText.isEmpty()) return "0."
                if (sourceText == "0" && destText.isEmpty()) return "0."
                // Checks the text as it would read after the edit, e.g. decimalNumber 2 with "3.14":
                // another digit anywhere after the dot is rejected, as is a second dot. Typing
                // before the dot is still accepted.
                val newText = destText.substring(0, destStart) +
                        source.subSequence(sourceStart, sourceEnd) + destText.substring(destEnd)
                val dotIndex = newText.indexOf(".")
                if (dotIndex >= 0 && (newText.lastIndexOf(".") != dotIndex ||
                            newText.length - dotIndex - 1 > decimalNumber))
                    return ""
                // Null accepts the source unchanged.
                return null
            }
        })
}

/** Adds the watcher and keeps it on the view, where [removeAfterTextChanged] finds it. */
fun EditText.afterTextChanged(afterTextChanged: (Editable?) -> Unit) {
    // Only the after-change callback is forwarded; the other two callbacks do nothing.
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            afterTextChanged.invoke(s)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }.also { setTag(R.id.form_element_watcher, it) })
}

/** Removes the watcher that [afterTextChanged] last added, so a rebound row can set its text first. */
fun EditText.removeAfterTextChanged() {
    (getTag(R.id.form_element_watcher) as? TextWatcher)?.let { removeTextChangedListener(it) }
}


/**
 * Appends a full-width spacer, getDp(10) tall, filled with R.color.background; addBorderView80
 * below is the same with getDp(80).
 */
fun LinearLayout.addBorderView10(context: Context) {
    val view = View(context)
    view.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, getDp(10))
    view.background = ColorDrawable().apply {
        color = ContextCompat.getColor(context, R.color.background)
    }
    addView(view)
}


fun LinearLayout.addBorderView80(context: Context) {
    val view = View(context)
    view.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, getDp(80))
    view.background = ColorDrawable().apply {
        color = ContextCompat.getColor(context, R.color.background)
    }
    addView(view)
}


inline fun TextView.setBold(bold: Boolean) {
    // Fake bold is drawn by the paint rather than by changing the typeface, so the text gets
    // bolder without a bold font file.
    this.paint.isFakeBoldText = bold
}

inline fun View.setCorner(corner: Float) {
    // Clipping to the outline is what makes the round rect cut the view's own drawing, not just
    // its shadow.
    clipToOutline = true
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The provider reads the measured size each time the outline is queried, so the
            // corners follow the size the view has at that moment.
            outline.setRoundRect(0, 0, view.measuredWidth, view.measuredHeight, getDp(corner))
        }
    }
}


inline fun View.setRound() {
    clipToOutline = true
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The oval fills the measured bounds, which gives a circle only when the view is
            // square.
            outline.setOval(0, 0, view.measuredWidth, view.measuredHeight)
        }
    }
}

/**
 * 设置tab点击回调
 */
inline fun TabLayout.onTabSelected(crossinline listener: (tab: TabLayout.Tab) -> Unit) {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Reselection and unselection are ignored, and a null tab is dropped before the
            // listener runs.
            listener.invoke(tab ?: return)
        }
    })
}

inline fun ViewPager2.onPageChange(crossinline listener: (p: Int) -> Unit) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        // Only page selection is forwarded; scroll offsets and scroll states are not.
        override fun onPageSelected(position: Int) {
            listener.invoke(position)
        }
    })
}

/**
 *绑定ViewPager2到TabLayout
 */
inline fun ViewPager2.attach(tabLayout: TabLayout, noinline onChange: ((checkedPosition: Int) -> Unit)? = null) {
    // The sync runs both ways. A swipe selects the matching tab, and a tab tap sets the page,
    // whose selection then picks a tab that is already selected, so the loop stops there. onChange
    // runs for every page selection, whatever caused it.
    onPageChange { position ->
        tabLayout.selectTab(tabLayout.getTabAt(position))
        onChange?.invoke(position)
    }
    tabLayout.onTabSelected { tab -> setCurrentItem(tab.position) }
}


/**
 * 拖动排序
 */
inline fun RecyclerView.attachMoveHelper(adapter: RecyclerView.Adapter<*>, adapterData: List<Any>) {
    ItemTouchHelper(DragCallback { old, new ->
        //最后一项不允许移动
        if (old == adapter.itemCount - 1 || new == adapter.itemCount - 1) return@DragCallback
        // The data list is swapped first so that the positions the adapter reports match its rows
        // before it is told about the move.
        Collections.swap(adapterData, old, new)
        adapter.notifyItemMoved(old, new)
        //第一项移位时，通知所有项更改
        if (old == 0 || new == 0) {
            // When index 0 takes part in the move, every row is rebound, not just the two that
            // changed places.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }).attachToRecyclerView(this)

}


/**
 * snapPreference 滚动到目标项后的对齐方式
 */
fun RecyclerView.smoothScroll(position: Int, snapPreference: Int = -1) {
    // Without a layout manager the call does nothing.
    val layoutManager = layoutManager ?: return
    val smoothScroller =
        object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                // The same preference is used on both axes. The default of -1 is
                // LinearSmoothScroller.SNAP_TO_START, which lines the target row up with the start
                // edge.
                return snapPreference
            }

            override fun getHorizontalSnapPreference(): Int {
                return snapPreference
            }
        }

    smoothScroller.targetPosition = position
    layoutManager.startSmoothScroll(smoothScroller)
}


inline fun RecyclerView.onScroll(crossinline onScroll: (dx: Int, dy: Int) -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // RecyclerView also calls this with dx and dy both 0 when the visible range changes
            // after a layout, so callers cannot treat every call as a user scroll.
            onScroll.invoke(dx, dy)
        }
    })
}
