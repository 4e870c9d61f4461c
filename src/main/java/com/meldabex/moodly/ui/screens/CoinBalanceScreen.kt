package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.ui.candy.CandyViewModel

/**
 * 铸币余额页（旧入口）：显示余额与可充值的套餐，充值跳转会员订阅页。
 */
@Composable
fun CoinBalanceScreen(
    onBack: () -> Unit,
    onRecharge: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CandyViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val packages = state.packages.map { pkg ->
        CoinPackageUi(
            id = pkg.packageId,
            bonus = if (state.isFirstRecharge) "首充" else "",
            price = "¥" + if (pkg.price % 1.0 == 0.0) pkg.price.toLong().toString() else String.format("%.2f", pkg.price),
            coins = pkg.candyAmount.toString(),
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text("我的余额", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Text("当前余额：${state.balance}", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        packages.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(BorderStroke(1.dp, Color.LightGray), RoundedCornerShape(12.dp))
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(item.coins, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                if (item.bonus.isNotBlank()) Text(item.bonus, color = Color(0xFFFF5354), modifier = Modifier.padding(end = 8.dp))
                Text(item.price)
            }
        }
        state.errorMessage?.let { Text(it, color = Color.Gray) }
        Button(onClick = onRecharge, modifier = Modifier.fillMaxWidth()) {
            Text("充值")
        }
    }
}
