package com.brarato.modules.meter.ui.fragment

import android.os.Bundle
import com.brarato.base.utils.Bus
import com.brarato.base.utils.registerInBus
import com.brarato.modules.meter.service.EstateClickEvent
import com.brarato.ui.base.list.BaseListWithFilterFragment

/**
 * A list of the estate picked in the side list of the screen: each [EstateClickEvent] puts its
 * bizType and estateId (none for all estates) into the request and loads the list again.
 */
abstract class BaseListByEstateFragment<T, E> : BaseListWithFilterFragment<T, E>() {

    /** Owns the estate subscription, apart from what subclasses register for themselves. */
    private val estateOwner = Any()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerInBus(Bus.bus.ofType(EstateClickEvent::class.java).subscribe({ onEstateClick(it) }, {}), estateOwner)
    }

    protected open fun onEstateClick(event: EstateClickEvent) {
        requestMap["bizType"] = event.bizType.typeId
        if (event.id == 0) requestMap.remove("estateId") else requestMap["estateId"] = event.id
        getFirstContent()
    }

    /** Loads the list again from its first page, once the list is shown. */
    fun getFirstContent() {
        if (view != null) refreshFirstPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(estateOwner)
    }
}
