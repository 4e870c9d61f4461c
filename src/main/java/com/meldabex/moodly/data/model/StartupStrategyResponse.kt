/*
 * Holds the startup strategy payload that Gson maps from JSON, plus helpers that read settings out
 * of the loose ext map. Callers run sanitize to get a copy with a known type, trimmed non-null
 * strings and a settled close/force pair. The feature methods each walk a fixed chain of lookups
 * in ext and return the first non-null value, else the caller's default. The two real name auth
 * methods build config objects from the nested real_name_auth map.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class StartupStrategyResponse(
    val enabled: Boolean = false,
    val type: String = StartupStrategyType.CLOSE.value,
    val title: String? = null,
    val content: String? = null,
    @SerializedName("minSupportedVersion")
    val minSupportedVersion: String? = null,
    @SerializedName("latestVersion")
    val latestVersion: String? = null,
    @SerializedName("webUrl")
    val webUrl: String? = null,
    @SerializedName("jumpUrl")
    val jumpUrl: String? = null,
    @SerializedName("confirmText")
    val confirmText: String? = null,
    @SerializedName("cancelText")
    val cancelText: String? = null,
    @SerializedName("canClose")
    val canClose: Boolean? = null,
    val force: Boolean? = null,
    val platform: String? = null,
    val remark: String? = null,
    val ext: Map<String, Any?>? = null
) {

    /**
     * Returns a new instance and leaves this one unchanged, so the result must be kept for the
     * normalized values to take effect.
     */
    fun sanitize(): StartupStrategyResponse {
        val normalizedType = StartupStrategyType.from(type)
        // Force holds if the payload says so or the type is the force-update type; for example
        // type FORCE_UPDATE with force null still gives force true.
        val normalizedForce = force == true || normalizedType == StartupStrategyType.FORCE_UPDATE
        // A CLOSE type disables the strategy even when enabled is true, so callers need only check
        // enabled.
        val enabledValue = enabled && normalizedType != StartupStrategyType.CLOSE
        // Every string field comes back non-null and trimmed, so callers can test isBlank without
        // null checks. A forced strategy always has canClose false, for example force true with
        // canClose true gives false. Otherwise a missing canClose becomes true.
        return copy(
            enabled = enabledValue,
            type = normalizedType.value,
            title = title.orEmpty().trim(),
            content = content.orEmpty().trim(),
            minSupportedVersion = minSupportedVersion.orEmpty().trim(),
            latestVersion = latestVersion.orEmpty().trim(),
            webUrl = webUrl.orEmpty().trim(),
            jumpUrl = jumpUrl.orEmpty().trim(),
            confirmText = confirmText.orEmpty().trim(),
            cancelText = cancelText.orEmpty().trim(),
            canClose = if (normalizedForce) false else canClose ?: true,
            force = normalizedForce,
            platform = platform.orEmpty().trim(),
            remark = remark.orEmpty().trim(),
            ext = ext.orEmpty()
        )
    }

    /**
     * Default true: the Android phone login entry stays visible unless the
     * android_feature_flags map explicitly disables it.
     */
    fun androidPhoneLoginEntryEnabled(defaultValue: Boolean = true): Boolean {
        // Only android_feature_flags is read here; unlike the other flags, there is no fallback to
        // feature_flags or top-level ext keys. A missing or non-map android_feature_flags returns
        // the default at once.
        val flags = ext?.get("android_feature_flags") as? Map<*, *> ?: return defaultValue
        return flags.booleanFlag("phone_login_entry_enabled", defaultValue)
    }

    /**
     * Default false: phone_inspect must be explicitly enabled to show the
     * phone inspection flow.
     */
    fun androidPhoneInspectEnabled(defaultValue: Boolean = false): Boolean {
        // Lookup order is android_feature_flags, then feature_flags, then the top level of ext;
        // the first non-null result wins, so an explicit false in a higher map overrides a true
        // lower down.
        val flags = ext?.get("android_feature_flags") as? Map<*, *>
        val featureFlags = ext?.get("feature_flags") as? Map<*, *>
        return flags?.booleanFlagOrNull("phone_inspect_enabled")
            ?: featureFlags?.booleanFlagOrNull("phone_inspect_enabled")
            ?: ext?.booleanFlagOrNull("phone_inspect_enabled")
            ?: defaultValue
    }

    /**
     * Uses the same three-level precedence as the phone inspect flag, with a default of false.
     */
    fun androidWeChatMpChatEnabled(defaultValue: Boolean = false): Boolean {
        val flags = ext?.get("android_feature_flags") as? Map<*, *>
        val featureFlags = ext?.get("feature_flags") as? Map<*, *>
        return flags?.booleanFlagOrNull("wechat_mp_chat_enabled")
            ?: featureFlags?.booleanFlagOrNull("wechat_mp_chat_enabled")
            ?: ext?.booleanFlagOrNull("wechat_mp_chat_enabled")
            ?: defaultValue
    }

    /**
     * Voice feature master switch. Defaults to true; only an explicit false
     * hides the entries.
     */
    fun androidVoiceFeatureEnabled(defaultValue: Boolean = true): Boolean {
        // Within each level, voice_feature_enabled is tried before the voice_entry_enabled alias,
        // and voice_enabled is read only at the top level of ext. For example, android flags with
        // voice_entry_enabled false and feature_flags with voice_feature_enabled true gives false.
        val flags = ext?.get("android_feature_flags") as? Map<*, *>
        val featureFlags = ext?.get("feature_flags") as? Map<*, *>
        return flags?.booleanFlagOrNull("voice_feature_enabled")
            ?: flags?.booleanFlagOrNull("voice_entry_enabled")
            ?: featureFlags?.booleanFlagOrNull("voice_feature_enabled")
            ?: featureFlags?.booleanFlagOrNull("voice_entry_enabled")
            ?: ext?.booleanFlagOrNull("voice_feature_enabled")
            ?: ext?.booleanFlagOrNull("voice_entry_enabled")
            ?: ext?.booleanFlagOrNull("voice_enabled")
            ?: defaultValue
    }

    /**
     * Voice call entry gate. Defaults to true; only an explicit false hides
     * the call entries.
     */
    fun androidVoiceCallEntryEnabled(defaultValue: Boolean = true): Boolean {
        // Each of the three maps is checked for all three alias keys before moving to the next
        // map, so the map's rank outranks the key's rank.
        val flags = ext?.get("android_feature_flags") as? Map<*, *>
        val featureFlags = ext?.get("feature_flags") as? Map<*, *>
        return flags?.booleanFlagOrNull("voice_call_entry_enabled")
            ?: flags?.booleanFlagOrNull("voice_call_feature_enabled")
            ?: flags?.booleanFlagOrNull("voice_call_enabled")
            ?: featureFlags?.booleanFlagOrNull("voice_call_entry_enabled")
            ?: featureFlags?.booleanFlagOrNull("voice_call_feature_enabled")
            ?: featureFlags?.booleanFlagOrNull("voice_call_enabled")
            ?: ext?.booleanFlagOrNull("voice_call_entry_enabled")
            ?: ext?.booleanFlagOrNull("voice_call_feature_enabled")
            ?: ext?.booleanFlagOrNull("voice_call_enabled")
            ?: defaultValue
    }

    /**
     * Default true keeps the candy wallet entry available; an explicit false
     * value hides it.
     */
    fun androidCandyEntryEnabled(defaultValue: Boolean = true): Boolean {
        // Same map-then-alias order as the voice call gate, using the candy entry keys and their
        // wallet-named alias.
        val flags = ext?.get("android_feature_flags") as? Map<*, *>
        val featureFlags = ext?.get("feature_flags") as? Map<*, *>
        return flags?.booleanFlagOrNull("candy_entry_enabled")
            ?: flags?.booleanFlagOrNull("candy_wallet_entry_enabled")
            ?: featureFlags?.booleanFlagOrNull("candy_entry_enabled")
            ?: featureFlags?.booleanFlagOrNull("candy_wallet_entry_enabled")
            ?: ext?.booleanFlagOrNull("candy_entry_enabled")
            ?: ext?.booleanFlagOrNull("candy_wallet_entry_enabled")
            ?: defaultValue
    }

    /**
     * One key through the three levels, defaulting to true.
     */
    fun androidCandyRechargeEnabled(defaultValue: Boolean = true): Boolean {
        val flags = ext?.get("android_feature_flags") as? Map<*, *>
        val featureFlags = ext?.get("feature_flags") as? Map<*, *>
        return flags?.booleanFlagOrNull("candy_recharge_enabled")
            ?: featureFlags?.booleanFlagOrNull("candy_recharge_enabled")
            ?: ext?.booleanFlagOrNull("candy_recharge_enabled")
            ?: defaultValue
    }

    /**
     * The membership payment service agreement defaults to unchecked. An explicit
     * true flag in android_feature_flags enables the default-checked behavior.
     */
    fun androidMembershipAgreementDefaultChecked(defaultValue: Boolean = false): Boolean {
        // Only android_feature_flags is read, and the membership key is tried before the
        // subscription alias.
        val flags = ext?.get("android_feature_flags") as? Map<*, *>
        return flags?.booleanFlagOrNull("membership_agreement_default_checked")
            ?: flags?.booleanFlagOrNull("subscription_payment_agreement_default_checked")
            ?: defaultValue
    }

    /**
     * The membership-named key beats the vip-named alias at each of the three levels.
     */
    fun androidPostCreateMembershipPaywallEnabled(defaultValue: Boolean = true): Boolean {
        val flags = ext?.get("android_feature_flags") as? Map<*, *>
        val featureFlags = ext?.get("feature_flags") as? Map<*, *>
        return flags?.booleanFlagOrNull("post_create_membership_paywall_enabled")
            ?: flags?.booleanFlagOrNull("post_create_vip_paywall_enabled")
            ?: featureFlags?.booleanFlagOrNull("post_create_membership_paywall_enabled")
            ?: featureFlags?.booleanFlagOrNull("post_create_vip_paywall_enabled")
            ?: ext?.booleanFlagOrNull("post_create_membership_paywall_enabled")
            ?: ext?.booleanFlagOrNull("post_create_vip_paywall_enabled")
            ?: defaultValue
    }

    /**
     * Reads the forced real name auth settings, preferring the real_name_auth map,
     * then feature flag maps and top-level ext keys, then [defaultValue].
     */
    fun forceRealNameAuthConfig(
        defaultValue: ForceRealNameAuthConfig = ForceRealNameAuthConfig.Disabled
    ): ForceRealNameAuthConfig {
        // These three nested maps are read once and reused by every field below; any that is
        // missing or not a map is null and is skipped.
        val realNameAuth = ext?.get("real_name_auth") as? Map<*, *>
        val androidFeatureFlags = ext?.get("android_feature_flags") as? Map<*, *>
        val featureFlags = ext?.get("feature_flags") as? Map<*, *>
        val enabled = realNameAuth?.booleanFlagOrNull("force_real_name_auth_enabled")
            ?: realNameAuth?.booleanFlagOrNull("force_enabled")
            ?: androidFeatureFlags?.booleanFlagOrNull("force_real_name_auth_enabled")
            ?: featureFlags?.booleanFlagOrNull("force_real_name_auth_enabled")
            ?: ext?.booleanFlagOrNull("force_real_name_auth_enabled")
            ?: defaultValue.enabled
        // canClose is not looked up in either feature flag map, only in real_name_auth and the top
        // level of ext.
        val canClose = realNameAuth?.booleanFlagOrNull("force_real_name_auth_can_close")
            ?: realNameAuth?.booleanFlagOrNull("can_close")
            ?: ext?.booleanFlagOrNull("force_real_name_auth_can_close")
            ?: defaultValue.canClose

        // Each text field resolves on its own, so title can come from real_name_auth while desc
        // falls back to defaultValue.
        return ForceRealNameAuthConfig(
            enabled = enabled,
            canClose = canClose,
            title = realNameAuth?.stringFlag("title")
                ?: realNameAuth?.stringFlag("force_title")
                ?: ext?.stringFlag("force_real_name_auth_title")
                ?: defaultValue.title,
            desc = realNameAuth?.stringFlag("desc")
                ?:  realNameAuth?.stringFlag("description")
                ?: realNameAuth?.stringFlag("force_desc")
                ?: ext?.stringFlag("force_real_name_auth_desc")
                ?: defaultValue.desc,
            button = realNameAuth?.stringFlag("button")
                ?: realNameAuth?.stringFlag("button_text")
                ?: realNameAuth?.stringFlag("force_button")
                ?: ext?.stringFlag("force_real_name_auth_button")
                ?: defaultValue.button
        )
    }

    /**
     * Returns null when real_name_auth or its monthly_reminder entry is missing or not a map, so
     * the caller can treat null as no reminder.
     */
    fun monthlyRealNameAuthReminderConfig(): MonthlyRealNameAuthReminderConfig? {
        val realNameAuth = ext?.get("real_name_auth") as? Map<*, *> ?: return null
        val reminder = realNameAuth["monthly_reminder"] as? Map<*, *> ?: return null
        val promptId = reminder.stringFlag("prompt_id").orEmpty()
        val enabled = reminder.booleanFlagOrNull("enabled") ?: false
        // A reminder counts only when enabled is explicitly true and prompt_id is non-blank; for
        // example enabled true with prompt_id "  " returns null.
        if (!enabled || promptId.isBlank()) return null
        // Unlike the forced config, missing text here becomes an empty string rather than a caller
        // default, and a missing can_close gives true.
        return MonthlyRealNameAuthReminderConfig(
            promptId = promptId,
            canClose = reminder.booleanFlagOrNull("can_close") ?: true,
            title = reminder.stringFlag("title").orEmpty(),
            desc = reminder.stringFlag("desc")
                ?: reminder.stringFlag("description")
                ?: "",
            button = reminder.stringFlag("button")
                ?: reminder.stringFlag("button_text")
                ?: ""
        )
    }
}
