/*
 * Filter tabs, each pairing an API type value with a display title.
 */
package com.meldabex.moodly.ui.screens

internal enum class TransactionFilterTab(val apiType: String, val title: String) {
    All("all", "全部"),
    Expense("expense", "支出"),
    Income("income", "收入")
}
