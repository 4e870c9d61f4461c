/*
 * Maps a list index to a key by applying key to that item.
 */
package com.meldabex.moodly.ui.screens

class RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x6(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
