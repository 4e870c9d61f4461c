package com.meldabex.moodly.ui.moments

/**
 * Supplies no content type, so every row shares one type.
 */
class MomentsNotificationsScreenMomentsNotificationsScreenLambdaLambdaLambdaInlinedItemsIndexedDefaultClosure13x12x11x2(
    private val items: List<*>
) : (Int) -> Any? {
    // Reads the item but assigns no content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
