package com.brarato.form.model

import android.content.Context
import com.brarato.form.R
import com.brarato.form.helper.Form
import com.brarato.form.helper.FormValue
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.Convert
import com.brarato.form.rule.Rule
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.functions.Consumer

/**
 * One row of a [Form]: a value of type [T] under [tag], shown with the layout [layoutId].
 *
 * The setters return the element so calls can be chained; most settings are also properties.
 * [value] is sent to the server under [tag] (or as the map given by [setValueToServer]), checked
 * by the [rules] before sending, and shown as [displayValue].
 */
open class Element<T>(tag: String?) {

    /** Key of the value sent to the server, and of [Form.getElementByTag]; a null tag is "". */
    val tag: String = tag ?: ""

    @set:JvmName("layoutId")
    var layoutId: Int = 0

    /** Set by the form that shows the element. */
    lateinit var context: Context

    var form: Form? = null

    @set:JvmName("title")
    var title: String? = null

    private var mValue: T? = null

    /** Assigning goes through [setValue], so subclasses that override it see every change. */
    @get:JvmName("value")
    @set:JvmName("value")
    var value: T?
        get() = getValue()
        set(value) {
            setValue(value)
        }

    /** Whether the form draws a divider line under this row. */
    @set:JvmName("decoration")
    var decoration: Boolean = true

    @get:JvmName("isDecorationValue")
    @set:JvmName("isDecorationValue")
    var isDecoration: Boolean
        get() = decoration
        set(value) {
            decoration = value
        }

    /** Shows a star before the title, the mark of a field that must be filled in. */
    @set:JvmName("requiredTitle")
    var requiredTitle: Boolean = false

    @get:JvmName("isRequiredTitleValue")
    @set:JvmName("isRequiredTitleValue")
    var isRequiredTitle: Boolean
        get() = requiredTitle
        set(value) {
            requiredTitle = value
        }

    /** A disabled element shows its value but takes no input and no clicks. */
    @set:JvmName("disableValue")
    var disable: Boolean = false

    /** Disabled also while this holds. */
    private var disableCondition: Condition? = null

    @get:JvmName("isDisabledValue")
    val isDisabled: Boolean
        get() = isDisabled()

    /** Hidden by hand; [condition] can hide it too (see [isHidden]). */
    @set:JvmName("hiddenValue")
    var hidden: Boolean = false

    var condition: Condition? = null
        private set

    /** Tags of the elements whose changes make the form work out [condition] again. */
    val bindToTags = mutableListOf<String>()

    /** Whether the form leaves this row out: hidden by hand or by [condition]. */
    var isHidden: Boolean = false
        private set

    /** Shown when there is no value. */
    @set:JvmName("noValueDisplayText")
    var noValueDisplayText: String? = null

    val rules = mutableListOf<Rule<*>>()

    @set:JvmName("valueToServerValue")
    var valueToServer: ((Element<T>) -> Map<out String?, Any?>?)? = null

    private var displayConvert: Convert<T, out CharSequence?>? = null

    private var valueListener: Consumer<Element<T>>? = null

    private var clickListener: Consumer<Element<T>>? = null

    private var height: ElementHeight? = null

    /** Row height in pixels. */
    fun interface ElementHeight {
        fun get(): Int
    }

    fun setLayoutId(layoutId: Int): Element<T> {
        this.layoutId = layoutId
        return this
    }

    open fun setTitle(title: String?): Element<T> {
        this.title = title
        return this
    }

    /** Stores [value], tells the value-change listener and the form, and redraws the row. */
    open fun setValue(value: T?): Element<T> {
        changeValue(value, true)
        return this
    }

    /** Stores [value] and redraws the row without telling the value-change listener. */
    open fun setValueWithOutValueChange(value: T?): Element<T> {
        mValue = value
        reload()
        return this
    }

    /** Stores [value] and tells the listener and the form; [redraw] also rebinds the row. */
    protected fun changeValue(value: T?, redraw: Boolean) {
        mValue = value
        valueListener?.accept(this)
        form?.onElementValueChanged(this)
        if (redraw) reload()
    }

    /** The value, for callers that read it as a getter; [value] reads it here too. */
    open fun getValue(): T? = mValue

    fun setDecoration(decoration: Boolean): Element<T> {
        this.decoration = decoration
        return this
    }

    fun setRequiredTitle(requiredTitle: Boolean): Element<T> {
        this.requiredTitle = requiredTitle
        return this
    }

    open fun disable(disable: Boolean): Element<T> {
        this.disable = disable
        return this
    }

    /** Disabled while [condition] holds, worked out each time it is asked. */
    fun disable(condition: Condition): Element<T> {
        disableCondition = condition
        return this
    }

    fun isDisabled(): Boolean {
        val form = form
        return disable || (form != null && disableCondition?.execute(form) == true)
    }

    fun hidden(hidden: Boolean): Element<T> {
        this.hidden = hidden
        return this
    }

    /** Hidden while [condition] holds; it is worked out again when an element of [bindToTags] changes. */
    fun hidden(condition: Condition, vararg bindToTags: String): Element<T> = hidden(condition, bindToTags.toList())

    fun hidden(condition: Condition, bindToTags: List<String>): Element<T> {
        this.condition = condition
        this.bindToTags.clear()
        this.bindToTags.addAll(bindToTags)
        return this
    }

    /** Works out whether the row is hidden now and lets the form show or leave it out. */
    fun evaluateHidden(): Element<T> {
        val form = form
        if (form == null) isHidden = hidden else form.refreshShown()
        return this
    }

    /** Works out [isHidden] without telling the form; the form calls it for every element. */
    fun computeHidden(form: Form): Boolean {
        isHidden = hidden || condition?.execute(form) == true
        return isHidden
    }

    fun setNoValueDisplayText(noValueDisplayText: String?): Element<T> {
        this.noValueDisplayText = noValueDisplayText
        return this
    }

    /** Checked in order when the form is validated; the first message found refuses the value. */
    fun addRule(rule: Rule<in T>): Element<T> {
        rules.add(rule)
        return this
    }

    fun removeRule(): Element<T> {
        rules.clear()
        return this
    }

    /** The message of the first rule the value breaks, or null when it passes them all. */
    open fun checkRules(): String? {
        val value = value
        for (rule in rules) {
            @Suppress("UNCHECKED_CAST")
            rule as Rule<T?>
            val message = if (value != null) rule.isValid(value) else try {
                rule.isValid(null)
            } catch (e: NullPointerException) {
                // A rule written for a present value does not judge a missing one; that is
                // RequiredRule's job.
                null
            }
            if (message != null) return message
        }
        return null
    }

    /** The map this element adds to the form's values, in place of its tag and value. */
    fun setValueToServer(convert: Convert<Element<T>, out Map<out String?, Any?>?>): Element<T> {
        valueToServer = { convert.apply(it) }
        return this
    }

    /** What the element adds to the form's values. */
    open fun getServerValue(): Map<out String?, Any?>? {
        valueToServer?.let { return it(this) }
        val value = value
        if (value is FormValue) return value.toServer()
        if (tag.isEmpty()) return null
        return mapOf(tag to value?.let { toServerValue(it) })
    }

    /** The value as sent under the tag when no [setValueToServer] is given. */
    protected open fun toServerValue(value: T): Any? = value

    /** How a value is shown; without it the value's toString() is shown. */
    fun setDisplayValue(convert: Convert<T, out CharSequence?>): Element<T> {
        displayConvert = convert
        return this
    }

    /** The text shown for the value, or [noValueDisplayText] when there is none. */
    val displayValue: String?
        get() = displayText()?.toString()

    open fun displayText(): CharSequence? {
        val value = value ?: return noValueDisplayText
        return displayConvert?.apply(value) ?: defaultDisplay(value)
    }

    protected open fun defaultDisplay(value: T): CharSequence? = value.toString()

    /** Called after every change of the value. */
    fun valueChange(valueChange: Consumer<Element<T>>): Element<T> {
        this.valueListener = valueChange
        return this
    }

    /** Called when the row is tapped, unless the element is disabled. */
    fun onClick(click: Consumer<Element<T>>): Element<T> {
        this.clickListener = click
        return this
    }

    /** Calls the click listener, unless the element is disabled. */
    protected fun performClick() {
        if (!isDisabled()) clickListener?.accept(this)
    }

    fun setHeight(height: ElementHeight): Element<T> {
        this.height = height
        return this
    }

    /** Binds the row: its height and its click; subclasses bind their own views around it. */
    open fun convert(helper: BaseViewHolder) {
        val itemView = helper.itemView
        height?.let { h ->
            itemView.layoutParams?.let {
                it.height = h.get()
                itemView.layoutParams = it
            }
        }
        val click = clickListener
        if (click != null) {
            itemView.setOnClickListener { performClick() }
            itemView.setTag(R.id.form_element_click, true)
        } else if (itemView.getTag(R.id.form_element_click) == true) {
            // The row was bound before by an element with a click; that click must not stay.
            itemView.setOnClickListener(null)
            itemView.isClickable = false
            itemView.setTag(R.id.form_element_click, null)
        }
    }

    /** Redraws the row if it is shown. */
    fun reload() {
        form?.notifyElementChanged(this)
    }

    /** Takes the focus off the element's input, which stores what was typed. */
    open fun clearFocus() {}

    /** Called when the form is destroyed; releases dialogs and subscriptions. */
    open fun onDestroy() {}
}
