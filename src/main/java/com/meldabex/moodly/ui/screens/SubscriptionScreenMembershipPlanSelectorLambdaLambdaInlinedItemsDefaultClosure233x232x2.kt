/*
 * Maps a list index to whatever the supplied key function returns for the plan at that index.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.data.model.VipPlan
import kotlin.jvm.internal.Lambda

class SubscriptionScreenMembershipPlanSelectorLambdaLambdaInlinedItemsDefaultClosure233x232x2(
    internal val key: Function1<VipPlan, Any>,
    internal val items: List<VipPlan>
) : Lambda<Any>(1), Function1<Int, Any> {

    override fun invoke(i: Int): Any {
        // An index outside items fails at the list lookup, before key is ever called.
        return key.invoke(items[i])
    }
}
