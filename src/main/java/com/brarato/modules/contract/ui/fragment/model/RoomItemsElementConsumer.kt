/*
 * Wraps a Kotlin function as an RxJava Consumer, forwarding the clicked room-items element to the
 * callback given to createRoomItemsElement.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.brarato.form.model.Element
import io.reactivex.functions.Consumer

internal class RoomItemsElementConsumer(private val method: (Element<RoomItems>) -> Unit) : Consumer<Element<RoomItems>> {
    @Throws(Exception::class)
    override fun accept(roomItemsElement: Element<RoomItems>) {
        method(roomItemsElement)
    }

}
