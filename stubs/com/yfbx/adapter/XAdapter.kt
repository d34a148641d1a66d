// Stand-in for the yfbx adapter library: the multi-type adapter, set up by addType/add calls in its builder block.
package com.yfbx.adapter

class XAdapter(block: XAdapter.() -> Unit = {}) : BaseAdapter<Any>() {
    init {
        block()
    }
}
