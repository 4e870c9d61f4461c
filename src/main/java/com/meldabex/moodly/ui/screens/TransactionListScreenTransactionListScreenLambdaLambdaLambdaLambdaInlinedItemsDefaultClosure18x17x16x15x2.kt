/*
 * Adapts an item-based key function to the index-based form that lazy lists call; the index must
 * be in range.
 */
package com.meldabex.moodly.ui.screens

/** 按索引取出条目后计算 key */
class TransactionListScreenTransactionListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure18x17x16x15x2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
