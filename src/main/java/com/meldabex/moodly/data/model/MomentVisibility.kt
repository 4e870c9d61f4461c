package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * 朋友圈动态谁可以看:
 * - public:所有好友可见(默认)
 * - exclude:好友可见但排除 [characterIds] 里的成员
 * - partial:仅 [characterIds] 里的成员可见
 * - private:仅自己可见
 *
 * characterIds 语义:
 * - exclude → 排除列表
 * - partial → 指定可见列表
 */
data class MomentVisibility(
    val type: String = TYPE_PUBLIC,
    @SerializedName("character_ids") val characterIds: List<String>? = null
) {
    /**
     * Wire values for type. characterIds matters only for exclude and partial, and may be null
     * otherwise.
     */
    companion object {
        const val TYPE_PUBLIC = "public"
        const val TYPE_EXCLUDE = "exclude"
        const val TYPE_PARTIAL = "partial"
        const val TYPE_PRIVATE = "private"
    }
}
