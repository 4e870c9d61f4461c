/*
 * A single shared instance that ignores its argument and always returns null.
 */
package com.meldabex.moodly.ui.screens

import kotlin.jvm.internal.Lambda

object SubscriptionScreenNewMembershipPlanCardsLambdaLambdaInlinedItemsDefaultClosure148x147x1 : Lambda<Void?>(1), Function1<Any?, Void?> {

    override fun invoke(p1: Any?): Void? {
        return null
    }
}
