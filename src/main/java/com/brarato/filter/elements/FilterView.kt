/*
 * Base view for one filter option. It inflates a layout into itself and holds the selected value
 * of type T. It turns that value into display text and into a map of request parameters.
 * Subclasses fill their option list in build() and refresh the selection in onOpen(). When a tap
 * changes the value, they push themselves on valueChangeSubject, which callers observe through
 * valueChange or getValueChange. Every setter returns this, so a view can be configured in one
 * chain before build() is called.
 */
package com.brarato.filter.elements

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.brarato.filter.DropDownMenuHelper
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ConvertAllowNull
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/**
 *
 * 筛选项基类
 */

abstract class FilterView<T> protected constructor(context: Context, resourceLayoutId: Int,val filterTag:Int) : RelativeLayout(context) {
    init {

        // attachToRoot is true, so the layout's children become children of this view, and
        // subclasses can find them with findViewById in build().
        LayoutInflater.from(context).inflate(resourceLayoutId, this, true)
    }

    /**
     * Subclasses call hide(false) on this after a tap; while it is null, a tap only updates the
     * value.
     */
    var helper: DropDownMenuHelper? = null

    /**
     * Returned by getDisplayValue whenever no value is set.
     */
    private var mTitle: String = ""

    private var isSort = false

    fun setTitle(title: String): FilterView<T> {
        if (!mTitle.equals(title)) {
            mTitle = title
        }
        return this
    }

    fun getTitle(): String {
        return mTitle
    }

    // 默认展示 value 值
    private var toDisplayValue: Convert<T, String>? = null

    /**
     * Uses the display converter if one is set, otherwise toString(); with no value it falls back
     * to the title. Example: value 3 with no converter shows "3", and a null value shows the
     * title.
     */
    fun getDisplayValue(): String {
        val v = getValue()
        if (v != null) {
            return when (val tv = toDisplayValue?.apply(v)) {
                null -> {
                    v.toString()
                }
                else -> {
                    tv
                }
            }
        }
        return getTitle()
    }

    fun setDisplayValue(toDisplayValue: Convert<T, String>): FilterView<T> {
        this.toDisplayValue = toDisplayValue
        return this
    }

    fun setDisplayValue(action: (T) -> String): FilterView<T> {
        toDisplayValue = object : Convert<T, String> {
            override fun apply(t: T): String {
                return action(t)
            }
        }
        return this
    }

    // 请求给服务器的值
    private var valueToServerConvert: ConvertAllowNull<T, Map<String, Any>>? = null

    fun getValueToServer(): ConvertAllowNull<T, Map<String, Any>>? {
        return valueToServerConvert
    }

    fun getServerValue(): Map<String, Any> {
        // The current value is passed even when it is null; a missing converter or a null result
        // yields a new empty HashMap, so callers always get a map.
        return when (val tv = valueToServerConvert?.apply(getValue())) {
            null -> {
                hashMapOf()
            }
            else -> {
                tv
            }
        }
    }

    fun setValueToServer(valueToServer: ConvertAllowNull<T, Map<String, Any>>): FilterView<T> {
        this.valueToServerConvert = valueToServer
        return this
    }

    /**
     * Wraps a lambda that takes T into the nullable interface; the value is passed through an
     * unchecked cast, so a null value reaches the lambda unchanged.
     */
    fun setValueToServer(action: (T) -> HashMap<String, Any>): FilterView<T> {
        valueToServerConvert = object : ConvertAllowNull<T, Map<String, Any>> {
            @Suppress("UNCHECKED_CAST")
            override fun apply(t: T?): Map<String, Any>? {
                return action(t as T)
            }
        }
        return this
    }


    /**
     * setValue only stores the value and emits nothing; subclasses call onNext themselves after
     * changing it.
     */
    private var currentValue: T? = null

    /**
     * 获取当前的值
     */
    fun getValue(): T? {
        return currentValue
    }

    /**
     * 设置当前的值
     */
    fun setValue(newValue: T?): FilterView<T> {
        currentValue = newValue
        return this
    }

    /**
     * 判断是否改变当前的值
     */
    fun isValueChange(oldValue: T?, newValue: T?): Boolean {
        // Compares with equals: two nulls count as unchanged, and a null against a non-null counts
        // as changed.
        return if (oldValue != null && newValue != null) {
            oldValue != newValue
        } else oldValue != newValue
    }

    /**
     * A PublishSubject delivers only to observers already subscribed, so valueChange must be
     * attached before the user can tap.
     */
    protected var valueChangeSubject = PublishSubject.create<FilterView<T>>()

    fun getValueChange(): PublishSubject<FilterView<T>> {
        return valueChangeSubject
    }

    fun valueChange(c: Consumer<in FilterView<T>>): FilterView<T> {
        // Errors are printed instead of rethrown, and the returned Disposable is not kept.
        valueChangeSubject.subscribe(c, Consumer<Throwable> { it.printStackTrace() })
        return this
    }

    /**
     * 设置此选项是否是排序
     */
    fun setSort(b: Boolean): FilterView<T> {
        isSort = b
        return this
    }

    fun getSort(): Boolean {
        return isSort
    }

    /**
     * 构建筛选视图
     */
    abstract fun build(): FilterView<T>

    /**
     * 打开时要做的工作
     */
    abstract fun onOpen(): FilterView<T>
}
