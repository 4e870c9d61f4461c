/*
 * Maps a list index to the content type that the supplied function gives for the plan at that
 * index, which may be null.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.data.model.VipPlan
import kotlin.jvm.internal.Lambda

class SubscriptionScreenMembershipPlanSelectorLambdaLambdaInlinedItemsDefaultClosure233x232x3(
    internal val contentType: Function1<VipPlan, Any?>,
    internal val items: List<VipPlan>
) : Lambda<Any?>(1), Function1<Int, Any?> {

    override fun invoke(i: Int): Any? {
        return contentType.invoke(items[i])
    }
}
