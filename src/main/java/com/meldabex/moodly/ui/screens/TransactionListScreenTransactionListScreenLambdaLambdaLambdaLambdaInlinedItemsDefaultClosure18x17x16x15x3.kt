/*
 * Works like the index-based key adapter, except that the result may be null, which matches
 * contentType's nullable return.
 */
package com.meldabex.moodly.ui.screens

/** 按索引取出条目后计算 contentType */
class TransactionListScreenTransactionListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure18x17x16x15x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
