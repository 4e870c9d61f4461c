package com.meldabex.moodly.data.repository

/**
 * This is the fixed sample sentence a clone preview speaks by default.
 */
private const val DefaultVoiceCloneSampleText = "你回来啦，今天过得怎么样？"
