package com.brarato.modules.meter.service

import com.brarato.modules.filtermenu.data.HouseBizTypeEnum

/** A two-way device filter: every device, those in the normal ("on") state or the other one. */
enum class DeviceState { ALL, ON, OFF }

/** The search key typed on the device screen. */
class SearchEvent(val string: String)

/** Online or offline devices. */
class ConnectEvent(val state: DeviceState)

/** Electric meters supplying power or cut off. */
class ElecEvent(val state: DeviceState)

/** Cold water meters supplying water or cut off. */
class WaterEvent(val state: DeviceState)

/** Hot water meters supplying water or cut off. */
class WaterHotEvent(val state: DeviceState)

/** Locks with a normal or a low battery. */
class LowPowerEvent(val state: DeviceState)

/** An estate of the side list was picked; [id] 0 stands for all estates of [bizType]. */
class EstateClickEvent(val bizType: HouseBizTypeEnum, val id: Int)
