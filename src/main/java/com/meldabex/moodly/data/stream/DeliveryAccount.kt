/*
 * Single-method lookup of the current delivery account id, which may be null.
 */
package com.meldabex.moodly.data.stream

/**
 * 消息投递的目标账户。
 */
interface DeliveryAccount {
    fun currentId(): String?
}
