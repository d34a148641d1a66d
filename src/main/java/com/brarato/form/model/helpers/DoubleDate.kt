package com.brarato.form.model.helpers

import java.io.Serializable
import java.util.Date

/** A start and an end date; either may still be unset. */
data class DoubleDate(var startDate: Date? = null, var endDate: Date? = null) : Serializable
