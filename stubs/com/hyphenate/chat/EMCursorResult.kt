// Stand-in for the IM SDK's EMCursorResult: one page of a history fetch and the cursor to fetch the page before it.
package com.hyphenate.chat

class EMCursorResult<T> internal constructor(val data: List<T>, val cursor: String?)
