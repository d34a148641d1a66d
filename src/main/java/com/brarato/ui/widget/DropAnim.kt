/*
 * Animates a view's height between zero and a target to expand or collapse it. A lazily created
 * shared instance offers open and close. Both go through createDropAnimator, which writes each
 * frame's value into the view's layout params height.
 */
package com.brarato.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/**
 * 视图展开/收起的高度动画
 */
class DropAnim {

    public companion object {
        private var dropAnim: DropAnim? = null

        public fun getInstance(): DropAnim {
            if (dropAnim == null) {
                dropAnim = DropAnim()
            }
            return dropAnim!!
        }
    }

    /**
     * The caller passes the target height because a view collapsed by animateClose is left at
     * height 0 and cannot report its expanded size. The view is made visible first so each frame's
     * height shows, and end runs once the animation finishes.
     */
    fun animateOpen(v: View, mHiddenViewMeasuredHeight: Int, end: (() -> Unit)? = null) {
        v.visibility = View.VISIBLE
        val animator = createDropAnimator(v, 0, mHiddenViewMeasuredHeight)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                end?.invoke()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        animator.start()
    }


    /**
     * Starts from the current laid-out height. The given visibility, GONE by default, is applied
     * only when the animation ends, and the height stays at 0 afterwards.
     */
    fun animateClose(view: View, visibility: Int = View.GONE) {
        val originalHeight = view.height
        val animator = createDropAnimator(view, originalHeight, 0)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = visibility
            }
        })
        animator.start()
    }

    private fun createDropAnimator(v: View, start: Int, end: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            // The view must already have layout params. Reassigning them makes the view lay out
            // again with the new height.
            val layoutParams = v.layoutParams
            layoutParams.height = value
            v.layoutParams = layoutParams
        }
        return animator
    }

}
