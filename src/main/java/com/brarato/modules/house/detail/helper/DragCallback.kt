/*
 * Lets RecyclerView items be dragged in all four directions and turns swiping off. Each step
 * passes its from and to adapter positions to onMove, and the caller must move the item in its own
 * data.
 */
package com.brarato.modules.house.detail.helper

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Long-press drag in any direction; [onMove] gets the old and new positions of each step. */
class DragCallback(private val onMove: (old: Int, new: Int) -> Unit) : ItemTouchHelper.Callback() {
    /**
     * The second argument, 0, turns swiping off, so onSwiped is never reached.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
        )

    override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ): Boolean {
        onMove(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the item now sits at target's position, so the next
        // step starts from there.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
