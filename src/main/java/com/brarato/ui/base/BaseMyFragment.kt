package com.brarato.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.brarato.base.mvp.BasePresenter
import com.trello.rxlifecycle3.components.support.RxFragment

/**
 * Base of the app's fragments: the view comes from [buildView], Rx requests are bound to the
 * fragment's lifecycle, and an optional presenter from [createPresenter] is attached to it as view
 * [V]. Fragments open one another in the container this one sits in ([start]) and close with
 * [pop], as a stack inside the hosting screen.
 */
abstract class BaseMyFragment<V, P : BasePresenter<*>> : RxFragment() {

    /** Null when [createPresenter] gives none. */
    var mPresenter: P? = null

    /** The context the fragment is attached to; set from onAttach. */
    lateinit var fragmentContext: Context

    protected abstract fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    abstract fun createPresenter(): BasePresenter<*>?

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fragmentContext = context
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mPresenter == null) {
            mPresenter = createPresenter() as P?
            (mPresenter as BasePresenter<Any?>?)?.attach(this)
        }
        return buildView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detach()
    }

    /** Shows [fragment] over this one in the same container; back or [pop] returns here. */
    fun start(fragment: Fragment) {
        parentFragmentManager.beginTransaction()
            .hide(this)
            .add(id, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .commit()
    }

    /** The screen this fragment is in (Fragmentation's name for it). */
    val _mActivity: FragmentActivity get() = requireActivity()

    /**
     * Closes the fragments started over the one of [fragmentClass], and that one too when
     * [includeTarget]. The first fragment of the screen is on no stack: going back to it closes
     * every started one.
     */
    fun popTo(fragmentClass: Class<out Fragment>, includeTarget: Boolean) {
        val manager = parentFragmentManager
        val names = (0 until manager.backStackEntryCount).map { manager.getBackStackEntryAt(it).name }
        when {
            fragmentClass.name in names -> manager.popBackStack(
                fragmentClass.name, if (includeTarget) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0
            )
            names.isNotEmpty() -> manager.popBackStack(names.first(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /** Closes the fragment on top of the stack; with none started, closes the screen. */
    fun pop() {
        if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack()
        else activity?.finish()
    }
}
