package com.meldabex.moodly.core

/**
 * Lightweight trace for chat latency.
 */
object ChatLatencyTrace {
    /**
     * group defaults to sequence, so a sample is its own group unless linked.
     */
    private data class Sample(
        val sequence: Int,
        val started: Long,
        val group: Int = sequence,
        val stages: MutableSet<String> = LinkedHashSet()
    )

    private val samples = linkedMapOf<String, Sample>()
    private var sequenceGenerator = 0

    /**
     * Both entry points are synchronized on the object, guarding samples and sequenceGenerator.
     */
    @Synchronized
    fun mark(key: String, stage: String) {
        // Tracing is currently a no-op.
    }

    @Synchronized
    fun link(source: String, target: String) {
        // Tracing is currently a no-op.
    }
}
