/*
 * Display values for one coin package, with price and coin count held as strings.
 */
package com.meldabex.moodly.ui.screens

internal data class CoinPackageUi(
    val id: String,
    val bonus: String,
    val price: String,
    val coins: String,
)
