package com.meldabex.moodly.ui.screens

// Maps an item index to the content type of the item at that index.
class HomeScreenYouthSafeRoleListLambdaLambdaInlinedItemsDefaultClosure53x52x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same index bound as the key lookup, and a null result is allowed for content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
