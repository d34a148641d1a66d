package com.brarato.modules.meter.service.presenter.view

/** A device list told that an action on one of its devices went through. */
interface DeviceListView {
    fun notifyLockItemSuccess()
    fun notifyWaterItemSuccess()
    fun notifyEleItemSuccess()
}
