/*
 * Item content for the transaction list: for each index the lazy list asks for, it fetches that
 * CandyTransaction and renders it with TransactionRow.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.meldabex.moodly.data.model.CandyTransaction

internal class TransactionListScreenTransactionListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure18x17x16x15x4(
    private val items: List<CandyTransaction>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or the lookup throws.
        val transaction = items[index]
        TransactionRow(transaction)
    }
}
