package com.meldabex.moodly.ui.moments

/**
 * Returns the key of the item at the given index.
 */
class MomentsFeedScreenMomentsFeedScreenInvokeLambdaLambdaInlinedItemsIndexedDefaultClosure5x1x3x9x8x1(
    private val key: (index: Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The item is looked up by index, so index must be within items or this throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
