package com.brarato.base.ui

import android.os.Bundle
import com.brarato.base.mvp.BasePresenter

/**
 * A screen whose work is done by a presenter: [createPresenter] makes it before the layout is
 * set, it is attached to this screen as view [V] and detached when the screen is destroyed.
 */
abstract class BaseMvpActivity<V, P : BasePresenter<V>> : BaseActivity() {

    lateinit var mPresenter: P

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = createPresenter()
        mPresenter.attach(this as V)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        mPresenter.detach()
        super.onDestroy()
    }
}
