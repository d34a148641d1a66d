/*
 * Adapts a Kotlin function to an RxJava Consumer, so that a click on the living-cost element
 * reaches the callback given to createLivingCostElement.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.brarato.form.model.Element
import io.reactivex.functions.Consumer

internal class LivingCostElementConsumer(private val method: (Element<LivingCosts>) -> Unit) : Consumer<Element<LivingCosts>> {
    @Throws(Exception::class)
    override fun accept(livingCosts: Element<LivingCosts>) {
        method(livingCosts)
    }
}
