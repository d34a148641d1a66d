package com.brarato.modules.house.detail.bean

import java.io.Serializable

/** 租客资源: what a tenant needs to know, the network and the utility account numbers. */
class TenantRes : Serializable {
    var wifiName: String? = null
    var wifiPassword: String? = null
    var shuiNumber: String? = null
    var dianNumber: String? = null
    var meiNumber: String? = null
}
