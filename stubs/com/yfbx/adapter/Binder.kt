// Stand-in for the yfbx adapter library: one item type's layout and the function that fills a holder with an item.
package com.yfbx.adapter

class Binder(val layoutId: Int, val bind: (BaseViewHolder, Any?) -> Unit)
