package com.meldabex.moodly.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.compose.AsyncImage

/**
 * The role list: all roles and the ones the user has chatted with, each with its chat action; the
 * user's own list also shares and deletes. A role code from a share card is redeemed at the top.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun RoleListScreen(
    onBack: () -> Unit,
    onRoleClick: (String) -> Unit,
    onShareClick: (String) -> Unit,
    onOpenChat: (String) -> Unit,
    onCreateClick: () -> Unit,
    viewModel: RoleListViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    var selectedTab by rememberSaveable { mutableStateOf(RoleTab.Hot) }
    var redeemCode by rememberSaveable { mutableStateOf("") }
    val rolePendingDelete = remember { mutableStateOf<RoleUiModel?>(null) }
    val onOpenRoleShare: (Any?) -> Any? = remember(onShareClick) { { role -> onShareClick((role as RoleUiModel).id) } }

    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is RoleListEvent.OpenChat -> onOpenChat(event.chatId)
                is RoleListEvent.OpenRoleDetail -> onRoleClick(event.roleId)
                is RoleListEvent.OpenWeChatBinding -> Unit
            }
        }
    }
    // Coming back to the list refreshes it when the last refresh is old enough.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshIfNeeded()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeToast()
        }
    }
    LaunchedEffect(state.actionErrorMessage) {
        state.actionErrorMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeActionError()
        }
    }

    Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("返回", modifier = Modifier.clickable(onClick = onBack))
            Spacer(Modifier.weight(1f))
            Text("角色", fontSize = 17.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.weight(1f))
            Text("创建角色", modifier = Modifier.clickable(onClick = onCreateClick))
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = redeemCode,
                onValueChange = { redeemCode = it },
                modifier = Modifier.weight(1f),
                singleLine = true,
                label = { Text("输入角色码") },
            )
            Button(onClick = { viewModel.redeemCharacter(redeemCode) }, enabled = !state.isRedeeming) {
                Text(if (state.isRedeeming) "兑换中…" else "兑换")
            }
        }
        TabRow(selectedTabIndex = selectedTab.ordinal) {
            RoleTab.entries.forEach { tab ->
                Tab(selected = tab == selectedTab, onClick = { selectedTab = tab }, text = { Text(tab.label) })
            }
        }
        val tabState = if (selectedTab == RoleTab.Hot) state.hot else state.friends
        when {
            tabState.isLoading && tabState.roles.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            tabState.roles.isEmpty() -> Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(tabState.errorMessage ?: "暂无角色", color = Color.Gray)
                TextButton(onClick = { viewModel.refreshAll() }) { Text("刷新") }
            }
            else -> LazyColumn(Modifier.fillMaxSize()) {
                val roles = tabState.roles
                if (selectedTab == RoleTab.Hot) {
                    items(
                        count = roles.size,
                        key = RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x2({ (it as RoleUiModel).id }, roles) as (Int) -> Any,
                        contentType = RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x3(
                            RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x1,
                            roles,
                        ),
                        itemContent = RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x4(roles, viewModel, uiState)
                            as @Composable LazyItemScope.(Int) -> Unit,
                    )
                } else {
                    items(
                        count = roles.size,
                        key = RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x6({ (it as RoleUiModel).id }, roles) as (Int) -> Any,
                        contentType = RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x7(
                            RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x5,
                            roles,
                        ),
                        itemContent = RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x8(
                            roles,
                            viewModel,
                            onOpenRoleShare,
                            uiState,
                            rolePendingDelete,
                        ) as @Composable LazyItemScope.(Int) -> Unit,
                    )
                }
            }
        }
    }

    rolePendingDelete.value?.let { role ->
        AlertDialog(
            onDismissRequest = { rolePendingDelete.value = null },
            title = { Text("删除角色") },
            text = { Text("删除「${role.name}」后，与 TA 的聊天也会一并删除，确定删除吗？") },
            confirmButton = {
                TextButton(onClick = {
                    rolePendingDelete.value = null
                    viewModel.deleteRole(role)
                }) { Text("确定删除") }
            },
            dismissButton = { TextButton(onClick = { rolePendingDelete.value = null }) { Text("取消") } },
        )
    }
}

/** Reads the screen state from the holder the row closures are given. */
internal fun uiStateValue(uiStateDelegate: State<*>): RoleListUiState = uiStateDelegate.value as RoleListUiState

/** A tap on a row of the role list opens the role's detail. */
internal class RoleListScreenRoleListScreenClosure9x1x9x1x3x1x1(
    private val viewModel: RoleListViewModel,
    private val item: RoleUiModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onRoleClicked(item)
    }
}

/** The chat button of a row of the role list opens (or starts) the chat with the role. */
internal class RoleListScreenRoleListScreenClosure9x1x9x1x3x2x1(
    private val viewModel: RoleListViewModel,
    private val item: RoleUiModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onRoleActionClicked(item)
    }
}

/** A tap on a row of the user's own list opens the chat with the role. */
internal class RoleListScreenRoleListScreenClosure9x1x9x1x5x1x1(
    private val viewModel: RoleListViewModel,
    private val item: RoleUiModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onRoleActionClicked(item)
    }
}

/** The share control of a row of the user's own list. */
internal class RoleListScreenRoleListScreenClosure9x1x9x1x5x2x1(
    private val onOpenRoleShare: (Any?) -> Any?,
    private val item: RoleUiModel,
) : () -> Unit {
    override fun invoke() {
        onOpenRoleShare(item)
    }
}

/** The delete control of a row of the user's own list asks for confirmation first. */
@Suppress("UNCHECKED_CAST")
internal class RoleListScreenRoleListScreenClosure9x1x9x1x5x3x1(
    private val item: RoleUiModel,
    private val rolePendingDeleteDelegate: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        (rolePendingDeleteDelegate as MutableState<RoleUiModel?>).value = item
    }
}

/**
 * Row of the role list in the composer-passing form its item closure (…Closure70x63x62x61x4)
 * calls; the third flag is unused there and always false.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun CharacterCardView(
    role: RoleUiModel,
    isActionPending: Boolean,
    compact: Boolean,
    onClick: () -> Unit,
    onActionClick: () -> Unit,
    composer: Composer,
    changed: Int,
    default: Int,
) {
    val row: @Composable () -> Unit = {
        RoleRow(role = role, onClick = onClick) {
            Button(onClick = onActionClick, enabled = !isActionPending) {
                Text(if (isActionPending) "打开中…" else if (role.isChatted) "继续聊天" else "去聊天")
            }
        }
    }
    (row as (Composer, Int) -> Unit)(composer, changed)
}

/** Row of the user's own list in the composer-passing form of …Closure70x63x62x61x8. */
@Suppress("UNCHECKED_CAST")
internal fun MyCreatedCharacterCardView(
    role: RoleUiModel,
    isDeletePending: Boolean,
    onClick: () -> Unit,
    onShareClick: () -> Unit,
    onDeleteClick: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    val row: @Composable () -> Unit = {
        RoleRow(role = role, onClick = onClick) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = onShareClick) { Text("分享") }
                TextButton(onClick = onDeleteClick, enabled = !isDeletePending) { Text(if (isDeletePending) "删除中…" else "删除") }
            }
        }
    }
    (row as (Composer, Int) -> Unit)(composer, changed)
}

@Composable
private fun RoleRow(role: RoleUiModel, onClick: () -> Unit, actions: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AsyncImage(
            model = role.avatarUrl.ifBlank { null },
            contentDescription = role.name,
            modifier = Modifier.size(52.dp).clip(CircleShape).background(role.avatarColor),
            contentScale = ContentScale.Crop,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("${role.name} ${role.genderIcon}", fontWeight = FontWeight.Medium)
            Text(role.cardDescription.ifBlank { role.description }, color = Color.Gray, fontSize = 12.sp, maxLines = 2)
        }
        actions()
    }
}
