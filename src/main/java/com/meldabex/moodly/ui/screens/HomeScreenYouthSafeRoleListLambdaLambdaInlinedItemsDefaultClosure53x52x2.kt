package com.meldabex.moodly.ui.screens

// Maps an item index to the key of the item at that index.
class HomeScreenYouthSafeRoleListLambdaLambdaInlinedItemsDefaultClosure53x52x2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items, so items must be the same list
     * the lazy list was sized from.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
