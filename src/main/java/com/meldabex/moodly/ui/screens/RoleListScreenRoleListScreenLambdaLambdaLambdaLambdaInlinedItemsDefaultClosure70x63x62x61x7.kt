/*
 * Maps a list index to a content type by applying contentType to that item.
 */
package com.meldabex.moodly.ui.screens

class RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x7(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
