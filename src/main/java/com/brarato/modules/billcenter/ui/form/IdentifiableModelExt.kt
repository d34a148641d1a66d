package com.brarato.modules.billcenter.ui.form

import com.brarato.service.entity.litepal.IdentifiableModel

/**
 * Another name for [IdentifiableModel.id], read by the bill forms of this package. It cannot be a
 * member: its getter would clash with the one of [IdentifiableModel.ID] (both getID()).
 */
internal val IdentifiableModel.iD: Int
    get() = id
