/*
 * A single shared instance; since it returns Nothing?, every item gets the same null content type.
 */
package com.meldabex.moodly.ui.screens

/** items 的默认 contentType：始终为 null */
object TransactionListScreenTransactionListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure18x17x16x15x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
