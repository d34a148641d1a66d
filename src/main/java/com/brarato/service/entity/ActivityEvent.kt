package com.brarato.service.entity

import com.brarato.enumpackage.EventBusEnum

/**
 * An event posted on EventBus between screens: [message] says what happened and [object] carries
 * its data, usually the form values as a map or a Bundle.
 */
class ActivityEvent(val message: EventBusEnum, val `object`: Any)
