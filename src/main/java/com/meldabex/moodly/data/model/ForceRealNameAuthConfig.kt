/*
 * Controls a mandatory identity-verification prompt, including whether it can be dismissed. Blank
 * server text falls back to built-in Chinese defaults.
 */
package com.meldabex.moodly.data.model

data class ForceRealNameAuthConfig(
    val enabled: Boolean = false,
    val canClose: Boolean = false,
    val title: String = "",
    val desc: String = "",
    val button: String = ""
) {
    val effectiveTitle: String
        get() = title.ifBlank { "需要完成实名认证" }

    val effectiveDesc: String
        get() = desc.ifBlank {
            "为满足平台合规与风控要求，继续使用前需要完成实名认证。认证信息仅用于身份核验，我们将依法保护你的个人信息安全。"
        }

    val effectiveButton: String
        get() = button.ifBlank { "去认证" }

    companion object {
        /**
         * Shared default instance with the prompt off, not closable, and all text blank.
         */
        val Disabled = ForceRealNameAuthConfig()
    }
}
