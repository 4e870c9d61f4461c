/*
 * Shows a candy account's transaction history as a white screen with a back bar, a pill-shaped
 * filter row and a paged list of CandyTransaction rows. TransactionListScreen reads
 * CandyViewModel's uiState, asks the view model for the first page whenever the selected filter
 * changes, and asks for further pages when the list scrolls near its end. Each row formats its
 * createdAt text through formatTransactionDate. That function tries parseTransactionDate, which
 * walks through zoned and then zone-less patterns via parseDateStrictly, and falls back to
 * reshaping the raw text when none match.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

import com.meldabex.moodly.data.model.CandyTransaction
import com.meldabex.moodly.ui.candy.CandyViewModel
import com.meldabex.moodly.ui.components.AppBackButton
import com.meldabex.moodly.ui.components.noRippleClickable
import com.meldabex.moodly.ui.theme.AppTheme

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 糖果账户交易列表：白底、胶囊筛选、CandyTransaction 分页列表。
 */

@Composable
fun TransactionListScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CandyViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    // The filter lives only in this composable and starts at TransactionFilterTab.All; its apiType
    // is what the view model receives, both for the first load and for paging.
    var selectedFilter by remember { mutableStateOf(TransactionFilterTab.All) }

    // Keyed on the filter, this runs once on first composition and again on every tab change, so
    // the first page always matches the current tab.
    LaunchedEffect(selectedFilter) {
        viewModel.loadTransactions(selectedFilter.apiType)
    }

    // derivedStateOf reads both the list layout and uiState, so this flag is recomputed on scroll
    // and on state changes, but it only notifies on a true/false change. Example: with 20 items
    // and the last visible index at 17, 17 >= 20 - 3 holds. With an empty list the threshold is
    // -3, so the flag depends only on hasMoreTransactions and the loading flag.
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisible >= uiState.transactions.size - 3 && uiState.hasMoreTransactions && !uiState.isLoadingTransactions
        }
    }
    // The effect is keyed on the boolean, so it fires only when the flag flips. Each page load
    // sets isLoadingTransactions, which turns the flag false and then true again if the end is
    // still near, allowing the next page to be requested.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) viewModel.loadMoreTransactions(selectedFilter.apiType)
    }

    Box(modifier = modifier.fillMaxSize()) {
        // A separate full-size layer paints the white background behind the column, which stays
        // transparent.
        Box(modifier = Modifier.matchParentSize().background(Color.White))
        Column(modifier = Modifier.fillMaxSize()) {
            TransactionTopBar(onBack = onBack)
            Spacer(modifier = Modifier.height(18.dp))
            TransactionFilterTabs(
                tab = selectedFilter,
                onTabSelected = { selectedFilter = it },
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            Spacer(modifier = Modifier.height(8.dp))

            // Branch order matters: the first-load spinner must be checked before the empty
            // message. Otherwise a load in progress with no items yet would show "no records".
            when {
                uiState.isLoadingTransactions && uiState.transactions.isEmpty() -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = AppTheme.colors.primary)
                }
                uiState.transactions.isEmpty() -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "暂无交易记录",
                        color = Color(0x66000000),
                        fontSize = 15.sp,
                    )
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 16.dp),
                ) {
                    // Keys must be unique, as LazyColumn rejects duplicate keys; keying by txId
                    // keeps row identity stable as pages are appended.
                    items(uiState.transactions, key = { it.txId }) { tx ->
                        TransactionRow(tx)
                    }
                    // This footer spinner appears only while a further page loads, because the
                    // empty-list loading case is handled by the full-screen spinner above.
                    if (uiState.isLoadingTransactions) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(44.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator(color = AppTheme.colors.primary, modifier = Modifier)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun TransactionTopBar(onBack: () -> Unit) {
    // The title stays centred in the Box while the back button is aligned to the start, so the
    // button's width never shifts the title.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(48.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        AppBackButton(
            onClick = onBack,
            tint = Color(0xFF3C302C),
            modifier = Modifier.align(Alignment.CenterStart),
        )
        Text(
            text = "明细记录",
            color = Color(0xFF3C302C),
            style = AppTheme.typography.navigationTitle.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.SansSerif,
                lineHeight = 22.sp,
            ),
        )
    }
}

@Composable
private fun TransactionFilterTabs(
    tab: TransactionFilterTab,
    onTabSelected: (TransactionFilterTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A 999.dp corner radius exceeds half of the 44.dp height, so both the track and each tab
    // render as full pills.
    val shape = RoundedCornerShape(999.dp)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(shape)
            .background(Color.Black.copy(alpha = 0.04f))
            .border(1.dp, Color.White, shape)
            .padding(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every enum entry gets weight 1f, so the tabs share the width equally; only the entry
        // equal to tab gets the dark fill and white text.
        TransactionFilterTab.values().forEach { item ->
            val selected = tab == item
            val bg: Color = if (selected) Color(0xCC3C302C) else Color.Transparent
            val textColor: Color = if (selected) Color.White else Color(0x803C302C)
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .clip(shape)
                    .background(bg)
                    .noRippleClickable { onTabSelected(item) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = item.title,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.SansSerif,
                    lineHeight = 20.sp,
                )
            }
        }
    }
}

@Composable
internal fun TransactionRow(transaction: CandyTransaction) {
    // Only strictly positive amounts use the pink colour; zero and negative amounts share the dark
    // text colour.
    val txColor = if (transaction.amount > 0) Color(0xFFFF9A9A) else Color(0xFF3C302C)
    // 0 元支出显示 "-0"
    val txText = when {
        // Examples: 5 gives "+5" and -3 gives "-3" through toString; 0 gives "-0" only when the
        // type is "expense" in any letter case, and plain "0" otherwise.
        transaction.amount > 0 -> "+${transaction.amount}"
        transaction.amount == 0 && transaction.type.equals("expense", ignoreCase = true) -> "-0"
        else -> transaction.amount.toString()
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = transaction.label,
                    color = Color(0xFF3C302C),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.SansSerif,
                    lineHeight = 21.sp,
                )
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = formatTransactionDate(transaction.createdAt),
                    color = Color(0x803C302C),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.SansSerif,
                    lineHeight = 17.sp,
                )
            }
            Text(
                text = txText,
                modifier = Modifier.width(62.dp),
                color = txColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.SansSerif,
                textAlign = TextAlign.Right,
                lineHeight = 21.sp,
            )
        }
        HorizontalDivider(
            thickness = 0.5.dp,
            color = Color.Black.copy(alpha = 0.1f),
        )
    }
}

/**
 * A parsed date is printed in the device's default time zone, because the output formatter has no
 * zone set. Blank input yields an empty string rather than reaching the fallback.
 */
fun formatTransactionDate(raw: String): String {
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return ""
    val parsed = parseTransactionDate(trimmed)
    if (parsed != null) {
        return SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(parsed)
    }
    // Fallback for unparseable text: the first 16 characters are kept, and every "T" and "-" is
    // replaced. Text shaped like yyyy-MM-ddTHH:mm:ss becomes yyyy.MM.dd HH:mm, matching the parsed
    // format.
    return trimmed
        .take(16)
        .replace("T", " ")
        .replace("-", ".")
}

private fun parseTransactionDate(raw: String): Date? {
    // Fractional seconds longer than three digits are cut to three, but only when a Z or a numeric
    // offset follows. This lets the SSS field in the zoned patterns match. Example: ".123456Z"
    // becomes ".123Z".
    val normalized = raw.replace(Regex("(\\.\\d{3})\\d+((?:Z)|(?:[+-]\\d{2}:?\\d{2}))$"), "$1$2")
    val withTimeZone = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSX",
        "yyyy-MM-dd'T'HH:mm:ssX",
    )
    // Zoned patterns are tried first, and the first full match wins. The UTC zone is only a base,
    // since the offset or Z in the text sets the actual instant.
    withTimeZone.forEach { pattern ->
        val date = parseDateStrictly(normalized, pattern, TimeZone.getTimeZone("UTC"))
        if (date != null) return date
    }

    // These patterns carry no zone, so matching text is read as device-local time. The regex above
    // leaves long fractions without a zone untouched, so such text matches none of these.
    val localPatterns = listOf(
        "yyyy-MM-dd HH:mm:ss",
        "yyyy/MM/dd HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
    )
    localPatterns.forEach { pattern ->
        val date = parseDateStrictly(normalized, pattern, TimeZone.getDefault())
        if (date != null) return date
    }
    return null
}

/**
 * A fresh formatter is built per attempt with the given pattern and zone. Non-lenient mode rejects
 * out-of-range fields, for example a month of 13, instead of rolling them over.
 */
private fun parseDateStrictly(value: String, pattern: String, timeZone: TimeZone): Date? {
    val formatter = SimpleDateFormat(pattern, Locale.US).apply {
        isLenient = false
        this.timeZone = timeZone
    }
    val position = ParsePosition(0)
    // The ParsePosition overload returns null on failure instead of throwing, so a non-matching
    // pattern simply moves the caller to the next one.
    val date = formatter.parse(value, position) ?: return null
    // A partial parse is rejected. Example: text with ".123" after the seconds stops the "ss"
    // pattern at the dot, leaving the index short of the length, so this returns null and the
    // caller tries the next pattern.
    return date.takeIf { position.index == value.length }
}
