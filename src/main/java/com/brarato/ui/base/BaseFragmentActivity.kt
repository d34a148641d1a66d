package com.brarato.ui.base

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.brarato.R
import com.brarato.base.ui.BaseActivity

/**
 * A screen that shows a stack of fragments in one container: [loadRootFragment] puts the first,
 * [start] shows another over the top one and back (or a fragment's pop) returns to it. The
 * default layout is a bare frame with the id frameLayout.
 */
abstract class BaseFragmentActivity : BaseActivity() {

    @IdRes
    private var containerId = R.id.frameLayout

    override fun buildView(): Int = R.layout.activity_frame_layout

    fun loadRootFragment(@IdRes containerId: Int, fragment: Fragment) {
        this.containerId = containerId
        supportFragmentManager.beginTransaction()
            .replace(containerId, fragment, fragment.javaClass.name)
            .commit()
    }

    fun start(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentById(containerId)?.let { transaction.hide(it) }
        transaction.add(containerId, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .commit()
    }

    /** The fragment of that class shown or kept in the stack, if any. */
    fun <T : Fragment> findFragment(fragmentClass: Class<T>): T? =
        fragmentClass.cast(supportFragmentManager.findFragmentByTag(fragmentClass.name))

    fun pop() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
        else finish()
    }
}
