/*
 * Defines every navigation destination as a singleton in a sealed hierarchy. Each object's route
 * string is the pattern to register with the navigation graph, and objects with {placeholders} add
 * createRoute to build a concrete route matching that pattern. Each builder passes free-text
 * values through Uri.encode, so slashes, question marks or ampersands inside ids, titles or URLs
 * stay inside their own path segment or query value. The two WeChat destinations also provide
 * decodeArg, which the receiving screen needs to turn their placeholder for blank values back into
 * an empty string.
 */
package com.meldabex.moodly.navigation

import android.net.Uri

/**
 * 导航路由 - 所有页面的路由定义
 */
sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Home : Screen("home")
    object Login : Screen("login")
    object Profile : Screen("profile_or_me")

    object EditCustomRole : Screen("edit_custom_role/{roleId}") {
        fun createRoute(roleId: String): String {
            return "edit_custom_role/${Uri.encode(roleId)}"
        }
    }

    object ChatSettings : Screen("chat_settings/{chatId}") {
        fun createRoute(chatId: String): String {
            return "chat_settings/${Uri.encode(chatId)}"
        }
    }

    object ChatDetail : Screen("chat_detail/{chatId}") {
        fun createRoute(chatId: String): String {
            return "chat_detail/${Uri.encode(chatId)}"
        }
    }

    object MyVoices : Screen("my_voices")

    /**
     * Only chatId is a path segment; the other four values travel as query parameters on the same
     * route.
     */
    object VoiceCallMock :
        Screen("voice_call_mock/{chatId}?roleName={roleName}&roleAvatarUrl={roleAvatarUrl}&candyBalance={candyBalance}&isVipActive={isVipActive}")
    {
        fun createRoute(
            chatId: String,
            roleName: String = "",
            roleAvatarUrl: String = "",
            candyBalance: Int = 0,
            isVipActive: Boolean = false
        ): String {
            // Strings are encoded, but the Int and Boolean are written as-is because their text
            // holds no reserved characters. A negative balance is clamped, so createRoute("c1",
            // candyBalance = -5) ends with "&candyBalance=0&isVipActive=false". Empty names yield
            // an empty value such as "roleName=".
            return "voice_call_mock/${Uri.encode(chatId)}" +
                "?roleName=${Uri.encode(roleName)}" +
                "&roleAvatarUrl=${Uri.encode(roleAvatarUrl)}" +
                "&candyBalance=${candyBalance.coerceAtLeast(0)}" +
                "&isVipActive=${isVipActive}"
        }
    }

    /**
     * This route and CandyWalletVoiceCard share the same builder shape and differ only in path and
     * default source.
     */
    object CandyWalletVoiceCall : Screen("candy_wallet_voice_call?source={source}") {
        fun createRoute(source: String = "chat_quick_candy"): String {
            return "candy_wallet_voice_call?source=${Uri.encode(source)}"
        }
    }

    object VoiceDetail : Screen("voice_detail/{voiceId}") {
        fun createRoute(voiceId: String): String {
            return "voice_detail/${Uri.encode(voiceId)}"
        }
    }

    object CandyWalletVoiceCard : Screen("candy_wallet_voice_card?source={source}") {
        fun createRoute(source: String = "voice_library"): String {
            return "candy_wallet_voice_card?source=${Uri.encode(source)}"
        }
    }

    object CharacterMoments : Screen("character_moments/{characterId}") {
        fun createRoute(characterId: String): String {
            return "character_moments/${Uri.encode(characterId)}"
        }
    }

    object MomentDetail : Screen("moment_detail/{momentId}") {
        fun createRoute(momentId: String): String {
            return "moment_detail/${Uri.encode(momentId)}"
        }
    }

    object MomentsNotifications : Screen("moments_notifications")

    object MomentCompose : Screen("moment_compose")

    object AboutUs : Screen("about_us")

    object ReportCenter : Screen("report_center")

    /**
     * The default source "mine" matches the default used by Subscription.
     */
    object CandyWallet : Screen("candy_wallet?source={source}") {
        fun createRoute(source: String = "mine"): String {
            return "candy_wallet?source=${Uri.encode(source)}"
        }
    }

    object CoinBalance : Screen("coin_balance")
    object TransactionList : Screen("transaction_list")

    object RoleDetail : Screen("role_detail/{roleId}?action={action}") {
        /**
         * These constants are the values createRoute accepts for action, and ACTION_CHAT is its
         * default.
         */
        const val ACTION_CHAT = "chat"
        const val ACTION_SHARE = "share"

        /**
         * The action is encoded as well, so createRoute("a b") gives
         * "role_detail/a%20b?action=chat".
         */
        fun createRoute(roleId: String, action: String = ACTION_CHAT): String {
            return "role_detail/${Uri.encode(roleId)}?action=${Uri.encode(action)}"
        }
    }

    object CharacterShare : Screen("character_share/{roleId}") {
        fun createRoute(roleId: String): String {
            return "character_share/${Uri.encode(roleId)}"
        }
    }

    object YouthMode : Screen("youth_mode")

    object TaskCenter : Screen("task_center")
    object PersonalInfo : Screen("personal_info")
    object TaskInviteCode : Screen("task_invite_code")
    object CheckIn : Screen("check_in")
    object ProfileWeChatBinding : Screen("profile_wechat_binding")

    /**
     * The URL occupies a whole path segment, so encoding is what keeps it to one segment: its
     * slashes become %2F and its colon becomes %3A.
     */
    object LegalWebView : Screen("legal_webview/{title}/{url}?source={source}&activityId={activityId}") {
        fun createRoute(
            title: String,
            url: String,
            source: String = "legal_webview",
            activityId: String? = null
        ): String {
            // A null activityId becomes an empty string, so the route always ends with
            // "&activityId=" even when no id is given.
            return "legal_webview/${Uri.encode(title)}/${Uri.encode(url)}?source=${Uri.encode(source)}&activityId=${Uri.encode(activityId.orEmpty())}"
        }
    }

    object VerificationInput : Screen("verification_input")

    object RealNameAuthForm : Screen("real_name_auth_form?forced={forced}") {
        fun createRoute(forced: Boolean = false): String {
            return "real_name_auth_form?forced=${forced}"
        }
    }

    object WeChatAccessMembership :
        Screen("wechat_access_membership/{roleId}/{roleName}/{roleAvatarUrl}") {
        /**
         * Every placeholder in this route is a path segment, so a blank value would leave an empty
         * segment between two slashes. This sentinel fills that gap.
         */
        private const val EMPTY_ARG = "__empty__"

        fun createRoute(roleId: String, roleName: String, roleAvatarUrl: String): String {
            // ifBlank also replaces whitespace-only input, so "  " goes out as the sentinel and
            // comes back from decodeArg as "", not as the original spaces.
            val encodedRoleId = Uri.encode(roleId.ifBlank { EMPTY_ARG })
            val encodedRoleName = Uri.encode(roleName.ifBlank { EMPTY_ARG })
            val encodedRoleAvatar = Uri.encode(roleAvatarUrl.ifBlank { EMPTY_ARG })
            return "wechat_access_membership/$encodedRoleId/$encodedRoleName/$encodedRoleAvatar"
        }

        /**
         * A null argument returns "", the sentinel returns "", and any other value is returned
         * URI-decoded.
         */
        fun decodeArg(value: String?): String {
            val decoded = value?.let { Uri.decode(it) }.orEmpty()
            return if (decoded == EMPTY_ARG) "" else decoded
        }
    }

    /**
     * This copies WeChatAccessMembership's sentinel handling under a different path, so changes to
     * either encode or decode logic need making in both.
     */
    object WeChatMpBinding : Screen("wechat_mp_binding/{roleId}/{roleName}/{roleAvatarUrl}") {
        private const val EMPTY_ARG = "__empty__"

        fun createRoute(roleId: String, roleName: String, roleAvatarUrl: String): String {
            val encodedRoleId = Uri.encode(roleId.ifBlank { EMPTY_ARG })
            val encodedRoleName = Uri.encode(roleName.ifBlank { EMPTY_ARG })
            val encodedRoleAvatar = Uri.encode(roleAvatarUrl.ifBlank { EMPTY_ARG })
            return "wechat_mp_binding/$encodedRoleId/$encodedRoleName/$encodedRoleAvatar"
        }

        fun decodeArg(value: String?): String {
            val decoded = value?.let { Uri.decode(it) }.orEmpty()
            return if (decoded == EMPTY_ARG) "" else decoded
        }
    }

    object VerificationReady : Screen("verification_ready")

    object RealNameAuthStatus : Screen("real_name_auth_status")

    object Subscription : Screen("subscription?source={source}") {
        fun createRoute(source: String = "mine"): String =
            "subscription?source=${Uri.encode(source)}"
    }

    /**
     * chatId is a query parameter here rather than a path segment, although createRoute always
     * supplies it.
     */
    object PostCreateSubscription : Screen("post_create_subscription?chatId={chatId}") {
        fun createRoute(chatId: String): String {
            return "post_create_subscription?chatId=${Uri.encode(chatId)}"
        }
    }

    /**
     * This route shares the "subscription" prefix with Subscription but adds an initialTier path
     * segment, so the two patterns stay distinct.
     */
    object SubscriptionTier : Screen("subscription/{initialTier}?source={source}") {
        fun createRoute(initialTier: String, source: String = "mine"): String {
            return "subscription/${Uri.encode(initialTier)}?source=${Uri.encode(source)}"
        }
    }

    object Roles : Screen("roles")

    object CustomRoleFlow : Screen("custom_role_flow")
}
