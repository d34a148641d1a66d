/*
 * Builds the rent-end date picker element, passing the parsed rent start to setMiniDate and the
 * parsed rent end in as its value.
 */
package com.brarato.ui.form.customElement

import com.brarato.ext.toDate
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import java.util.Date

class CustomerDatePickerElement {

    companion object {
        private const val ELEMENT_RENT_END = "rentEnd"

        /**
         * A null string skips parsing through the safe call and passes null onward.
         */
        fun createRentEnd(rentStart: String?, rentEnd: String?): Element<Date> {
            return DatePickerElement.createInstance(ELEMENT_RENT_END)
                .setMiniDate(rentStart?.toDate("yyyy-MM-dd"))
                .setValue(rentEnd?.toDate("yyyy-MM-dd"))
                .setTitle("实际退租时间")
        }

    }

}
