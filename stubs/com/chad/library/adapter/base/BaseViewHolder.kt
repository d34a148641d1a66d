// stand-in for BaseRecyclerViewAdapterHelper 2.x, written from the callers
package com.chad.library.adapter.base

import android.util.SparseArray
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

/** Holder with cached view lookups; the setters return the holder so calls can be chained. */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val views = SparseArray<View>()

    /** Set by the adapter that created this holder; used by [addOnClickListener]. */
    internal var quickAdapter: BaseQuickAdapter<*, *>? = null

    /** The view with [viewId] inside [itemView] (null, unchecked, if there is none). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(@IdRes viewId: Int): T {
        var view: View? = views.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            if (view != null) views.put(viewId, view)
        }
        return view as T
    }

    fun setText(@IdRes viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setText(@IdRes viewId: Int, @StringRes strId: Int): BaseViewHolder {
        getView<TextView>(viewId).setText(strId)
        return this
    }

    fun setTextColor(@IdRes viewId: Int, @ColorInt color: Int): BaseViewHolder {
        getView<TextView>(viewId).setTextColor(color)
        return this
    }

    fun setBackgroundColor(@IdRes viewId: Int, @ColorInt color: Int): BaseViewHolder {
        getView<View>(viewId).setBackgroundColor(color)
        return this
    }

    fun setImageResource(@IdRes viewId: Int, @DrawableRes imageResId: Int): BaseViewHolder {
        getView<ImageView>(viewId).setImageResource(imageResId)
        return this
    }

    /** VISIBLE when [visible], otherwise INVISIBLE. */
    fun setVisible(@IdRes viewId: Int, visible: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    /** VISIBLE when [visible], otherwise GONE. */
    fun setGone(@IdRes viewId: Int, visible: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setChecked(@IdRes viewId: Int, checked: Boolean): BaseViewHolder {
        (getView<View>(viewId) as Checkable).isChecked = checked
        return this
    }

    /** Clicks on these child views go to the adapter's OnItemChildClickListener. */
    fun addOnClickListener(@IdRes vararg viewIds: Int): BaseViewHolder {
        for (id in viewIds) {
            getView<View?>(id)?.setOnClickListener { v -> quickAdapter?.dispatchChildClick(v, this) }
        }
        return this
    }
}
