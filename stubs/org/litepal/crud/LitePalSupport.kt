// Stand-in for LitePal, written from the callers in this project: base class of stored models.
package org.litepal.crud

import org.litepal.LitePal

open class LitePalSupport {
    /** Row id once saved or loaded, 0 otherwise. Not a column of the subclass table. */
    var baseObjId: Long = 0
        internal set

    /** Inserts the model, or updates its row when it was already saved or loaded. */
    open fun save(): Boolean = LitePal.save(this)

    /** Deletes the model's row; returns the number of rows deleted. */
    open fun delete(): Int = LitePal.delete(this)
}
