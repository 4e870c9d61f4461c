package com.meldabex.moodly.ui.screens

// Default content type for lazy items: none.
object HomeScreenYouthSafeRoleListLambdaLambdaInlinedItemsDefaultClosure53x52x1 : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so every row shares one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
