/*
 * Drives a custom numeric KeyboardView in whichever activity is on top of the LifeCycle stack. Key
 * presses are written into the EditText given to setEditText. The hide, flashlight and push
 * buttons call lambdas the caller supplies. A registered RecyclerView is shrunk while the keyboard
 * panel is open and restored when it closes. init must run first, after the list has been laid
 * out, because it records the list height and the panel height that all later resizing uses. All
 * of this lives in static fields, so it follows the most recent caller.
 */
package com.brarato.modules.meter.util

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.findColor
import com.brarato.ui.widget.DropAnim

@SuppressLint("StaticFieldLeak")
object KeyboardDeviceHelper {
    //可视区域高度
    private var variableViewHeight: Int = 0

    /**
     * Height of the open panel: 63dp plus the keyboard layout's height. It is subtracted from the
     * target height while the panel shows.
     */
    private var customKeyboardHeight: Int = 0

    private var recyclerViewHeight: Int = 0

    private var onMoveUpListener: (() -> Unit)? = null

    private var onMoveDownListener: (() -> Unit)? = null

    private var onPushListener: (() -> Unit)? = null

    private var onLightListener: (() -> Unit)? = null

    private var onHiddenListener: (() -> Unit)? = null


    /**
     * The field and list are View references held in a static object, which is what the suppressed
     * lint check covers.
     */
    private var mEditText: EditText? = null

    private var mVariableView: RecyclerView? = null


    private val listener = object : KeyboardView.OnKeyboardActionListener {

        // Code -3 hides the keyboard and -5 deletes. The two large codes only fire the move
        // listeners. Any other code is inserted as a character.
        override fun onKey(primaryCode: Int, keyCodes: IntArray) {
            if (mEditText?.text == null) return

            val editable = mEditText!!.text

            // Both insertion and deletion always work at the end of the text, not at the cursor.
            val start = mEditText!!.length()

            when (primaryCode) {

                -3 -> { //done
                    hideKeyboard()
                }

                -5 -> { //delete
                    if (editable != null && editable.isNotEmpty() && start > 0) {
                        editable.delete(start - 1, start)
                        // Empty text goes back to left alignment with 20dp padding; typing
                        // switches it to centred with no padding.
                        if (editable.toString().isEmpty()) {
                            mEditText?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            mEditText?.setPadding(20.getDp(), 0, 0, 0)
                        }
                    }
                }
                555554 -> {
                    onMoveUpListener?.invoke()
                }
                555556 -> {
                    onMoveDownListener?.invoke()
                }

                else -> {
                    val char = primaryCode.toChar()
                    // Allows at most one decimal point and never a leading one. Typing "." into ""
                    // or "12.5" is ignored, and into "12" gives "12.".
                    if ("." == char.toString() && (editable.toString().isEmpty() || editable.toString().contains("."))) return
                    editable?.insert(start, char.toString())
                    mEditText?.gravity = Gravity.CENTER
                    mEditText?.setPadding(0, 0, 0, 0)
                }
            }
        }

        override fun swipeRight() {
        }

        override fun onText(text: CharSequence) {

        }

        override fun swipeUp() {
        }

        override fun swipeLeft() {
        }

        override fun onPress(primaryCode: Int) {
        }

        override fun onRelease(primaryCode: Int) {
        }

        override fun swipeDown() {
        }
    }

    fun init(recyclerView: RecyclerView) {
        val activity = LifeCycle.stackTop()
        val keyboardView = activity.findViewById<KeyboardView>(R.id.keyboard_view_device)
        //加载数字键盘布局
        val keyboard = Keyboard(activity, R.xml.keyboard_numbers)
        keyboardView.keyboard = keyboard
        keyboardView.isEnabled = true//是否启用键盘
        keyboardView.isPreviewEnabled = false//预览
        keyboardView.setOnKeyboardActionListener(listener)

        // Buttons are found with safe calls, so a layout without one simply gets no listener.
        activity.findViewById<View>(R.id.img_hide)?.setOnClickListener {
            hideKeyboard()
            // Only this button notifies the hidden listener; calling hideKeyboard from elsewhere
            // does not.
            onHiddenListener?.invoke()
        }

        activity.findViewById<View>(R.id.open_flashlight)?.setOnClickListener {
            onLightListener?.invoke()
        }

        activity.findViewById<View>(R.id.img_zhi)?.setOnClickListener {
            onPushListener?.invoke()
        }

        mVariableView = recyclerView

        // Read at call time, so this is 0 if the list has not been laid out yet.
        recyclerViewHeight = recyclerView.height

        variableViewHeight = recyclerViewHeight

        // For example, a 600px keyboard at 3x density gives 189 + 600 = 789px.
        customKeyboardHeight = 63.getDp() + keyboard.height

    }


    /**
     * Recomputes the hidden-state target from the recorded height and applies it at once, even if
     * the panel is open. For example, 1200px with isVisible false at 3x density becomes 1314px.
     */
    fun setVariableViewHeight(isVisible: Boolean) {
        variableViewHeight = recyclerViewHeight
        if (!isVisible) {
            variableViewHeight += 38.getDp()
        }
        possiblyResizeChildOfContent(true)
    }

    fun setEditText(editText: EditText) {
        mEditText = editText
    }

    fun setInputValue(value: String?){
        val activity = LifeCycle.stackTop()
        val tvUse = activity.findViewById<TextView>(R.id.tv_use)
        tvUse?.apply {
            // Null or empty input shows placeholder text in a dimmed colour.
            text = if(value.isNullOrEmpty()) "请输入" else value
            setTextColor(findColor(if(value.isNullOrEmpty()) R.color.white30 else R.color.white))
        }
    }

    fun setLightText(string: String) {
        val activity = LifeCycle.stackTop()
        activity.findViewById<TextView>(R.id.open_flashlight)?.text = string
    }

    fun setKeyIcon(drawable: Drawable?) {
        val activity = LifeCycle.stackTop()
        activity.findViewById<ImageView>(R.id.img_zhi)?.apply {
            setImageDrawable(drawable)
        }
    }

    fun hideKeyboard() {
        val activity = LifeCycle.stackTop()
        val keyboard = activity.findViewById<LinearLayout>(R.id.custom)
        // Does nothing if the panel is missing or not visible. Otherwise it restores the list
        // height and gives the list 40dp of bottom padding.
        if (keyboard != null && keyboard.visibility == View.VISIBLE) {
            DropAnim.getInstance().animateClose(keyboard)
            possiblyResizeChildOfContent(true)
            mVariableView?.setPadding(0, 0, 0, 40.getDp())
        }
    }

    /**
     * Same as hideKeyboard, but the panel disappears at once with no close animation.
     */
    fun hideKeyboardImmediately() {
        val activity = LifeCycle.stackTop()
        val keyboard = activity.findViewById<LinearLayout>(R.id.custom)
        if (keyboard != null && keyboard.visibility == View.VISIBLE) {
            keyboard.visibility = View.GONE
            possiblyResizeChildOfContent(true)
            mVariableView?.setPadding(0, 0, 0, 40.getDp())
        }
    }

    fun showKeyboard() {
        val activity = LifeCycle.stackTop()
        val keyboard = activity.findViewById<LinearLayout>(R.id.custom)
        keyboard?.apply {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                // Only a GONE or INVISIBLE panel is opened. Shrinking the list is handed to
                // animateOpen as a callback rather than done here.
                DropAnim.getInstance().animateOpen(keyboard, customKeyboardHeight) {
                    possiblyResizeChildOfContent(false)
                }
            }
        }
    }

    fun setOnMoveUpListener(listener: () ->Unit){
        this.onMoveUpListener = listener
    }
    fun setOnMoveDownListener(listener: () ->Unit){
        this.onMoveDownListener = listener
    }
    fun setPushClickListener(listener: () ->Unit){
        this.onPushListener = listener
    }
    fun setOnLightClickListener(listener: () ->Unit){
        this.onLightListener = listener
    }
    fun setHiddenListener(listener: () ->Unit){
        this.onHiddenListener = listener
    }

    //当键盘弹出隐藏的时候会 调用此方法。
    private fun possiblyResizeChildOfContent(isHide: Boolean) {
        if (mVariableView != null) {
            val params = mVariableView!!.layoutParams
            if(isHide){//如果隐藏
                if (params.height != variableViewHeight) {
                    // 恢复为可视区域高度
                    params.height = variableViewHeight
                }
            }else{//显示
                if(params.height != variableViewHeight - customKeyboardHeight){
                    params.height = variableViewHeight - customKeyboardHeight
                }
            }
            // Reassigning layoutParams requests a new layout, so the height change takes effect.
            mVariableView!!.layoutParams = params
        }
    }


}
