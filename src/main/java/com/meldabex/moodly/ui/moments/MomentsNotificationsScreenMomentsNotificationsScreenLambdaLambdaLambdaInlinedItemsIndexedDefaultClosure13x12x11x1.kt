/*
 * Turns a list index into a lazy-list key by calling the key function with that index and its
 * item.
 */
package com.meldabex.moodly.ui.moments

class MomentsNotificationsScreenMomentsNotificationsScreenLambdaLambdaLambdaInlinedItemsIndexedDefaultClosure13x12x11x1<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
