/*
 * Fixed sample data for the my-voice screens: a usage summary, three ready voices and a detail
 * entry for each, tied together by shared ids.
 */
package com.meldabex.moodly.data.model

/**
 * Two of three slots are used, while remainingCredits is a separate count that does not follow
 * from used and limit.
 */
val FigmaMyVoiceSummary = MyVoiceSummaryResponse(
    used = 2,
    limit = 3,
    remainingCredits = 99,
)

/**
 * Each usageCount equals the number of inUseCharacters listed for the same id in
 * FigmaMyVoiceDetails: figma-luting has 2, figma-gentle has 1 and figma-young lists none.
 */
val FigmaMyVoiceItems: List<MyVoiceItem> = listOf(
    MyVoiceItem(
        id = "figma-luting",
        voiceName = "陆廷的声音",
        status = "ready",
        usageCount = 2,
        createdAt = "2026-05-28T00:00:00Z",
    ),
    MyVoiceItem(
        id = "figma-young",
        voiceName = "少年音",
        status = "ready",
        usageCount = 0,
        createdAt = "2026-05-28T00:00:00Z",
    ),
    MyVoiceItem(
        id = "figma-gentle",
        voiceName = "温柔的声音",
        status = "ready",
        usageCount = 1,
        createdAt = "2026-05-28T00:00:00Z",
    ),
)

/**
 * Each key repeats its entry's id, so a lookup by a list item's id finds its detail; names, counts
 * and ids must be changed here and in FigmaMyVoiceItems together to stay matched.
 */
val FigmaMyVoiceDetails: Map<String, MyVoiceDetailResponse> = mapOf(
    "figma-luting" to MyVoiceDetailResponse(
        id = "figma-luting",
        voiceName = "陆廷的声音",
        status = "ready",
        usageCount = 2,
        createdAt = "2026-05-28T00:00:00Z",
        inUseCharacters = listOf(
            MyVoiceInUseCharacter("figma-chat-luting", "figma-role-luting", "陆廷"),
            MyVoiceInUseCharacter("figma-chat-suxi", "figma-role-suxi", "苏溪"),
        ),
    ),
    "figma-young" to MyVoiceDetailResponse(
        id = "figma-young",
        voiceName = "少年音",
        status = "ready",
        usageCount = 0,
        createdAt = "2026-05-28T00:00:00Z",
    ),
    "figma-gentle" to MyVoiceDetailResponse(
        id = "figma-gentle",
        voiceName = "温柔的声音",
        status = "ready",
        usageCount = 1,
        createdAt = "2026-05-28T00:00:00Z",
        inUseCharacters = listOf(
            MyVoiceInUseCharacter("figma-chat-gentle", "figma-role-gentle", "陆廷"),
        ),
    ),
)
