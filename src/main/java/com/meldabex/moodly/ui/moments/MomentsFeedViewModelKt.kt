/*
 * Adds an extension that returns a moment with its like state flipped locally, updating the flag,
 * the count and the list of likers together.
 */
@file:JvmName("MomentsFeedViewModelKt")

package com.meldabex.moodly.ui.moments

import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.model.MomentActor

import kotlin.ranges.coerceAtLeast

fun Moment.withLocalLike(liked: Boolean): Moment {
    // Returns the same instance when nothing changes, so a repeated tap neither changes the count
    // twice nor adds a duplicate liker.
    if (liked == likedByMe) return this
    val updatedLikes = if (liked) {
        likes + MomentActor(type = "user", name = "我")
    } else {
        likes.filterNot { it.isUser }
    }
    return copy(
        likedByMe = liked,
        likeCount = (likeCount + if (liked) 1 else -1).coerceAtLeast(0),
        likes = updatedLikes,
    )
}
