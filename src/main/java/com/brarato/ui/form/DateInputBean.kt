/*
 * Pairs a formatted date string with a nullable, mutable typed amount.
 */
package com.brarato.ui.form

data class DateInputBean(val date: String, var input: String?)
