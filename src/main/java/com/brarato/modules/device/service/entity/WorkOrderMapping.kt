package com.brarato.modules.device.service.entity

/** A repair area (卫生间, 厨房…) with its categories. */
data class RepairMappingResponse(var id: Int = 0, var name: String = "", var child: List<ChildBeanX> = listOf())

/** A repair category of an area, with its items. */
data class ChildBeanX(var id: Int = 0, var name: String = "", var child: List<ChildBean> = listOf())

/** A repair item of a category. */
data class ChildBean(var id: Int = 0, var name: String = "")

/** A kind of cleaning, sent as its [type]. */
data class CleanMappingResponse(var type: Int? = null, var name: String? = null)
