package com.brarato.modules.filtermenu.ui.view.filterview

import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.form.element.FilterSingleElements
import com.brarato.modules.filtermenu.ui.form.element.base.FilterMultiElement

/** Which list a [FilterPromotionMoreView] serves, and so which filters it holds. */
enum class MoreViewPromotionType {
    /**
     * 空置房源: 空置天数 ("vara", sends kongzhiStart/kongzhiEnd), 户型 ("bedrooms", the chosen room
     * counts) and 待完善项 ("uncompletedType").
     */
    VACANT_ROOM {
        override fun createElements(): List<Element<*>> = listOf(
            FilterSingleElements.createVaraDateSingleElement(),
            FilterMultiElement.createInstance<Int>("bedrooms")
                .setTitleName("户型")
                .setOptions(listOf(1, 2, 3, 4))
                .setOptionToString { if (it < 4) "${it}室" else "4室及以上" },
            FilterSingleElements.createUnFinishedSingleElement()
        )
    };

    abstract fun createElements(): List<Element<*>>
}
