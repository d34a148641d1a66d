package com.brarato.service.entity.event

/** Sent on the Bus when a cleaning work order has been added, so the lists reload. */
class AddCleanEvent
