/*
 * Orders chat lists and message lists for display, turning date strings of several formats into
 * epoch milliseconds. Chats go pinned first, then newest first. Messages go oldest first, and
 * assistant replies that carry a reply index are placed by their interaction's earliest timestamp.
 * Both sorts wrap each item in IndexedValue so that its original position breaks ties, which keeps
 * equal items in input order.
 */
package com.meldabex.moodly.core

import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.Message
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object TimelineSortUtils {

    fun sortChatsByLatestMessage(chats: List<ChatItem>): List<ChatItem> {
        return chats
            .mapIndexed { index, chat ->
                IndexedValue(index = index, value = chat, timestamp = chatSortTimestamp(chat))
            }
            .sortedWith { left, right ->
                val pinComparison = compareValues(right.value.is_pinned, left.value.is_pinned)
                if (pinComparison != 0) return@sortedWith pinComparison

                // Chats with a parseable time come before those without; two chats without a time
                // keep their input order.
                when {
                    left.timestamp != null && right.timestamp != null ->
                        right.timestamp.compareTo(left.timestamp)
                    left.timestamp != null -> -1
                    right.timestamp != null -> 1
                    else -> left.index.compareTo(right.index)
                }
            }
            .map { it.value }
    }

    fun sortMessagesChronologically(messages: List<Message>): List<Message> {
        val indexed = messages.mapIndexed { index, message ->
            IndexedValue(
                index = index,
                value = message,
                timestamp = parseToEpochMillis(message.created_at),
                replyIndex = assistantReplyIndex(message),
                interactionId = message.interaction_id?.trim()?.takeIf { it.isNotEmpty() },
                assistantReplyOrdered = isAssistantMessage(message) &&
                    !message.interaction_id.isNullOrBlank() &&
                    assistantReplyIndex(message) != null
            )
        }
        // A single unparseable time returns the input list unchanged rather than a partial sort.
        if (indexed.any { it.timestamp == null }) return messages

        // Earliest timestamp per interaction; ordered assistant replies are placed relative to it.
        val assistantReplyBaseTimestamps = indexed
            .filter { it.assistantReplyOrdered }
            .groupBy { it.interactionId.orEmpty() }
            .mapValues { (_, replies) -> replies.minOf { it.timestamp ?: Long.MAX_VALUE } }

        return indexed
            .sortedWith(compareBy<IndexedValue<Message>> { it.sortTimestamp(assistantReplyBaseTimestamps) }
                .thenComparison())
            .map { it.value }
    }

    private data class IndexedValue<T>(
        val index: Int,
        val value: T,
        val timestamp: Long?,
        val replyIndex: Int? = null,
        val interactionId: String? = null,
        val assistantReplyOrdered: Boolean = false
    ) {
        /**
         * Any item whose interaction id has a base timestamp and which has a reply index sorts at
         * base plus index. For example, base 1000 with index 2 gives 1002, so replies follow the
         * base in index order.
         */
        fun sortTimestamp(assistantReplyBaseTimestamps: Map<String, Long>): Long {
            val interactionId = interactionId
            val replyIndex = replyIndex
            val baseTimestamp = interactionId?.let(assistantReplyBaseTimestamps::get)
            return if (baseTimestamp != null && replyIndex != null) {
                baseTimestamp + replyIndex
            } else {
                // Unreachable from sortMessagesChronologically with a null timestamp, because that
                // case returns early.
                timestamp ?: Long.MIN_VALUE
            }
        }
    }

    private fun java.util.Comparator<IndexedValue<Message>>.thenComparison(): java.util.Comparator<IndexedValue<Message>> {
        return thenComparator { left, right ->
            val leftInteractionId = left.interactionId
            val rightInteractionId = right.interactionId
            // Two ordered replies in the same interaction with different indexes compare by reply
            // index, since their derived timestamps can collide with other messages; all other
            // ties fall back to original position.
            if (left.assistantReplyOrdered && right.assistantReplyOrdered && leftInteractionId == rightInteractionId &&
                left.replyIndex != right.replyIndex
            ) {
                (left.replyIndex ?: 0).compareTo(right.replyIndex ?: 0)
            } else {
                left.index.compareTo(right.index)
            }
        }
    }

    private fun chatSortTimestamp(chat: ChatItem): Long? {
        // Falls back to created_at when last_message_time is blank or does not parse.
        return parseToEpochMillis(chat.last_message_time) ?: parseToEpochMillis(chat.created_at)
    }

    fun parseToEpochMillis(value: String): Long? {
        return parse(value)?.toInstant()?.toEpochMilli()
    }

    private fun parse(value: String): ZonedDateTime? {
        if (value.isBlank()) return null

        val zoneId = ZoneId.systemDefault()
        // Tries an instant ending in Z, then an offset date-time, then the local patterns in the
        // system default zone; the first success wins.
        runCatching { Instant.parse(value).atZone(zoneId) }.getOrNull()?.let { return it }
        runCatching { OffsetDateTime.parse(value).atZoneSameInstant(zoneId) }.getOrNull()?.let { return it }

        for (formatter in parsePatterns) {
            runCatching { LocalDateTime.parse(value, formatter).atZone(zoneId) }
                .getOrNull()
                ?.let { return it }
        }

        // A bare "HH:mm" time is read as today in the system zone, so the result depends on when
        // it is parsed.
        return runCatching {
            LocalTime.parse(value, DateTimeFormatter.ofPattern("HH:mm"))
                .atDate(LocalDate.now())
                .atZone(zoneId)
        }.getOrNull()
    }

    private val parsePatterns = listOf(
        DateTimeFormatter.ISO_LOCAL_DATE_TIME,
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    )

    private fun isAssistantMessage(message: Message): Boolean {
        return message.sender_type.equals("character", ignoreCase = true) ||
            message.sender_type.equals("assistant", ignoreCase = true)
    }

    /**
     * Reads reply_index from extra as a number (toInt truncates) or as a trimmed integer string;
     * anything else yields null.
     */
    private fun assistantReplyIndex(message: Message): Int? {
        return when (val value = message.extra["reply_index"]) {
            is Number -> value.toInt()
            is String -> value.trim().toIntOrNull()
            else -> null
        }
    }
}
