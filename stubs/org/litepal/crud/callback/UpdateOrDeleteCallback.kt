// Stand-in for LitePal, written from the callers in this project.
package org.litepal.crud.callback

interface UpdateOrDeleteCallback {
    fun onFinish(rowsAffected: Int)
}
