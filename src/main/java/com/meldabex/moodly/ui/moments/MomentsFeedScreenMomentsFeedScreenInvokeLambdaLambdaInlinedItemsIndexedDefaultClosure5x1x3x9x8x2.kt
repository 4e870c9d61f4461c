package com.meldabex.moodly.ui.moments

/**
 * Content type of the item at the given index; all items share the same (null) type.
 */
class MomentsFeedScreenMomentsFeedScreenInvokeLambdaLambdaInlinedItemsIndexedDefaultClosure5x1x3x9x8x2(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The lookup still throws on an out-of-range index; every item gets the same null type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
