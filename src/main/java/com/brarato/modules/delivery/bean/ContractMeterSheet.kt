/*
 * Holds one contract's delivery and rent fields and converts itself to a MeterSheet through a JSON
 * round trip.
 */
package com.brarato.modules.delivery.bean

import com.google.gson.Gson
import com.brarato.ext.toJsonObject
import com.brarato.ext.toJsonString

data class ContractMeterSheet(
        val houseId: Int,
        val houseNo: String,
         val roomId: Int,
         val bizType: Int,
        val id: Int,
         val estateName: String,
         val addressFull: String,
         val billType: Int,
         val contractNum: String,
         val deliveryDateTime: Long,
        val deliveryDate:String?,
         val deliveryStatus: Int,
         val deliveryStatusStr: String,
         val deliveryTime: String,
         val firstName: String,
         val mobilePhone: String,
         val rentStart: String,
         val conRentEnd: String,
         val status: Int,
         val statusStr: String
) {
    fun convert(): MeterSheet {
        // Every field is copied by its JSON name. Two more names are added: createTime from
        // deliveryDateTime and contractId from id, so id 42 gives contractId 42 while id stays 42.
        // Gson ignores any property that MeterSheet does not declare.
        val json = toJsonObject()
        json.addProperty("createTime", deliveryDateTime)
        json.addProperty("contractId", id)
        val jsonString = json.toJsonString()
        return Gson().fromJson(jsonString, MeterSheet::class.java)
    }
}
