/*
 * Key selector that ignores its argument and always returns null.
 */
package com.meldabex.moodly.ui.screens

object RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x1 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
