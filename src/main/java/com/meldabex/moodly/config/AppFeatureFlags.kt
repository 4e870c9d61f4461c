/*
 * Holds app feature switches as StateFlows that start with fixed defaults and are overwritten from
 * the startup strategy. Each is* function takes the remote value, which defaults to the stored
 * one. The plain properties call these functions with no argument, so they always reflect the
 * latest applied strategy, and some also combine it with the compile-time constants
 * hideRestrictedFeatures and hideUnfinishedProfileEntries.
 */
package com.meldabex.moodly.config

import com.meldabex.moodly.core.VersionNameComparator
import com.meldabex.moodly.data.model.AppActivityConfig
import com.meldabex.moodly.data.model.ForceRealNameAuthConfig
import com.meldabex.moodly.data.model.MonthlyRealNameAuthReminderConfig
import com.meldabex.moodly.data.model.StartupStrategyResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object AppFeatureFlags {
    /**
     * While this is false, every "&& !hideRestrictedFeatures" term passes the remote value through
     * unchanged, and paymentEnabled, shareEnabled and inviteCodeEntryEnabled are true.
     */
    val hideRestrictedFeatures = false
    /**
     * Because this is true, unfinishedProfileEntriesEnabled is false.
     */
    val hideUnfinishedProfileEntries = true

    private val _phoneLoginEntryEnabled = MutableStateFlow(false)
    val phoneLoginEntryEnabled: StateFlow<Boolean> = _phoneLoginEntryEnabled.asStateFlow()

    private val _voiceFeatureEnabled = MutableStateFlow(true)
    val voiceFeatureEnabledState: StateFlow<Boolean> = _voiceFeatureEnabled.asStateFlow()

    private val _voiceCallEntryEnabled = MutableStateFlow(true)
    val voiceCallEntryEnabledState: StateFlow<Boolean> = _voiceCallEntryEnabled.asStateFlow()

    private val _candyEntryEnabled = MutableStateFlow(true)
    val candyEntryEnabledState: StateFlow<Boolean> = _candyEntryEnabled.asStateFlow()

    private val _candyRechargeEnabled = MutableStateFlow(true)
    val candyRechargeEnabledState: StateFlow<Boolean> = _candyRechargeEnabled.asStateFlow()

    private val _membershipAgreementDefaultChecked = MutableStateFlow(false)
    val membershipAgreementDefaultCheckedState: StateFlow<Boolean> =
        _membershipAgreementDefaultChecked.asStateFlow()

    private val _postCreateMembershipPaywallEnabled = MutableStateFlow(true)
    val postCreateMembershipPaywallEnabledState: StateFlow<Boolean> =
        _postCreateMembershipPaywallEnabled.asStateFlow()

    private val _phoneInspectEnabled = MutableStateFlow(false)
    val phoneInspectEnabledState: StateFlow<Boolean> = _phoneInspectEnabled.asStateFlow()

    private val _weChatMpChatEnabled = MutableStateFlow(false)
    val weChatMpChatEnabledState: StateFlow<Boolean> = _weChatMpChatEnabled.asStateFlow()

    private val _forceRealNameAuthConfig = MutableStateFlow(ForceRealNameAuthConfig.Disabled)
    val forceRealNameAuthConfig: StateFlow<ForceRealNameAuthConfig> =
        _forceRealNameAuthConfig.asStateFlow()

    private val _monthlyRealNameAuthReminderConfig =
        MutableStateFlow<MonthlyRealNameAuthReminderConfig?>(null)
    val monthlyRealNameAuthReminderConfig: StateFlow<MonthlyRealNameAuthReminderConfig?> =
        _monthlyRealNameAuthReminderConfig.asStateFlow()

    private val _profileActivityEntry = MutableStateFlow<AppActivityConfig?>(null)
    val profileActivityEntry: StateFlow<AppActivityConfig?> = _profileActivityEntry.asStateFlow()

    val unfinishedProfileEntriesEnabled: Boolean
        get() = !hideUnfinishedProfileEntries

    /**
     * Returns the argument as given. Without one, it reports the stored flag.
     */
    fun isPhoneLoginEnabled(remoteEnabled: Boolean = _phoneLoginEntryEnabled.value): Boolean {
        return remoteEnabled
    }

    fun isVoiceFeatureEnabled(remoteEnabled: Boolean = _voiceFeatureEnabled.value): Boolean {
        return remoteEnabled
    }

    fun isVoiceCallEntryEnabled(remoteEnabled: Boolean = _voiceCallEntryEnabled.value): Boolean {
        return remoteEnabled
    }

    /**
     * Gated by hideRestrictedFeatures as well as the remote value.
     */
    fun isCandyEntryEnabled(remoteEnabled: Boolean = _candyEntryEnabled.value): Boolean {
        return remoteEnabled && !hideRestrictedFeatures
    }

    fun isCandyRechargeEnabled(remoteEnabled: Boolean = _candyRechargeEnabled.value): Boolean {
        return remoteEnabled && !hideRestrictedFeatures
    }

    /**
     * True only when the comparator ranks the fixed version string above
     * PHONE_INSPECT_MINIMUM_ENABLED_VERSION and the remote flag is on.
     */
    fun isPhoneInspectEnabled(remoteEnabled: Boolean = _phoneInspectEnabled.value): Boolean {
        return VersionNameComparator.compare(
            "1.2.5",
            PHONE_INSPECT_MINIMUM_ENABLED_VERSION
        ) > 0 && remoteEnabled
    }

    fun isMembershipAgreementDefaultChecked(
        remoteChecked: Boolean = _membershipAgreementDefaultChecked.value
    ): Boolean {
        return remoteChecked
    }

    /**
     * A null strategy resets every flag to its default: phone login, phone inspect, WeChat chat
     * and agreement pre-check become false, the other Boolean flags become true, real-name auth
     * becomes Disabled and the monthly reminder becomes null.
     */
    fun applyStartupStrategy(strategy: StartupStrategyResponse?) {
        _phoneLoginEntryEnabled.value = strategy?.androidPhoneLoginEntryEnabled(false) ?: false
        _voiceFeatureEnabled.value = strategy?.androidVoiceFeatureEnabled(true) ?: true
        // Depends on the voice flag set just above, so that assignment must come first. For
        // example, voice false with call entry true stores false.
        _voiceCallEntryEnabled.value =
            _voiceFeatureEnabled.value && (strategy?.androidVoiceCallEntryEnabled(true) ?: true)
        // Candy, recharge and inspect pass through their is* gates, so the stored value already
        // has the gate applied. The getters apply the same gate again, which leaves the result
        // unchanged.
        _candyEntryEnabled.value = isCandyEntryEnabled(strategy?.androidCandyEntryEnabled(true) ?: true)
        _candyRechargeEnabled.value = isCandyRechargeEnabled(strategy?.androidCandyRechargeEnabled(true) ?: true)
        _phoneInspectEnabled.value = isPhoneInspectEnabled(strategy?.androidPhoneInspectEnabled(false) ?: false)
        _weChatMpChatEnabled.value = strategy?.androidWeChatMpChatEnabled(false) ?: false
        _membershipAgreementDefaultChecked.value =
            strategy?.androidMembershipAgreementDefaultChecked(false) ?: false
        _postCreateMembershipPaywallEnabled.value =
            strategy?.androidPostCreateMembershipPaywallEnabled(true) ?: true
        // The current config is passed in as the argument, and a null strategy or a null result
        // falls back to Disabled.
        _forceRealNameAuthConfig.value =
            strategy?.forceRealNameAuthConfig(_forceRealNameAuthConfig.value)
                ?: ForceRealNameAuthConfig.Disabled
        _monthlyRealNameAuthReminderConfig.value =
            strategy?.monthlyRealNameAuthReminderConfig()
    }

    /**
     * Replaces the entry outright, and null clears it.
     */
    fun applyProfileActivityEntry(entry: AppActivityConfig?) {
        _profileActivityEntry.value = entry
    }

    val phoneLoginEnabled: Boolean
        get() = isPhoneLoginEnabled()

    val paymentEnabled: Boolean
        get() = !hideRestrictedFeatures

    val shareEnabled: Boolean
        get() = !hideRestrictedFeatures

    val voiceFeatureEnabled: Boolean
        get() = isVoiceFeatureEnabled()

    val voiceCallEntryEnabled: Boolean
        get() = isVoiceCallEntryEnabled()

    val candyEntryEnabled: Boolean
        get() = isCandyEntryEnabled()

    val weChatBindingEntryEnabled: Boolean
        get() = _weChatMpChatEnabled.value

    val phoneInspectEnabled: Boolean
        get() = isPhoneInspectEnabled()

    val membershipAgreementDefaultChecked: Boolean
        get() = isMembershipAgreementDefaultChecked()

    val postCreateMembershipPaywallEnabled: Boolean
        get() = _postCreateMembershipPaywallEnabled.value

    /**
     * Follows the candy entry flag, so turning candy off also hides check-in.
     */
    val checkInEntryEnabled: Boolean
        get() = !hideRestrictedFeatures && candyEntryEnabled

    val inviteCodeEntryEnabled: Boolean
        get() = !hideRestrictedFeatures

    /**
     * Fixed off, whatever the strategy says.
     */
    val chatMediaActionsEnabled: Boolean
        get() = false

    val momentsEntryEnabled: Boolean
        get() = true

    /**
     * Requires payment and the candy entry, and hidden whenever youth mode is on.
     */
    fun shouldShowCandyWalletEntry(youthModeEnabled: Boolean): Boolean {
        return paymentEnabled && candyEntryEnabled && !youthModeEnabled
    }

    private const val PHONE_INSPECT_MINIMUM_ENABLED_VERSION = "1.1.9"
}
