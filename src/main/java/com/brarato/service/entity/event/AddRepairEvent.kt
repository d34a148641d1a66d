package com.brarato.service.entity.event

/** Sent on the Bus when a repair work order has been added, so the lists reload. */
class AddRepairEvent
