package com.belrenor.mediaqueue;

import com.belrenor.source.MediaPeriodId;
import com.belrenor.source.TrackGroups;
import com.belrenor.trackselection.TrackSelectorResult;

/**
 * Holds information about a period in a {@link Timeline}.
 */
public final class MediaPeriodInfo {

    /**
     * The timeline.
     */
    public final Timeline timeline;

    /**
     * Object kept along with the timeline; may be null.
     */
    public final Object periodUid;

    /**
     * The period identifier.
     */
    public final MediaPeriodId periodId;

    /**
     * The start position, in microseconds.
     */
    public final long startPositionUs;

    /**
     * Position kept for ad periods by {@link #copyWithPeriodId}; -9223372036854775807L otherwise.
     */
    public final long endPositionUs;

    /**
     * Initially the start position.
     */
    public volatile long contentPositionUs;

    /**
     * Initially the start position.
     */
    public volatile long requestedContentPositionUs;

    /**
     * Group index.
     */
    public final int groupIndex;

    /**
     * Last flag.
     */
    public final boolean isLast;

    /**
     * The track groups.
     */
    public final TrackGroups trackGroups;

    /**
     * The track selector result.
     */
    public final TrackSelectorResult trackSelectorResult;

    /**
     * Convenience constructor with an empty timeline, a null uid, period id 0, group index 1,
     * isLast false and empty track groups.
     */
    public MediaPeriodInfo(
            long startPositionUs,
            TrackSelectorResult trackSelectorResult) {
        this(
                Timeline.EMPTY,
                /* periodUid= */ null,
                new MediaPeriodId(0),
                startPositionUs,
                /* endPositionUs= */ -9223372036854775807L,
                /* groupIndex= */ 1,
                /* isLast= */ false,
                TrackGroups.EMPTY,
                trackSelectorResult);
    }

    /**
     * @param timeline The {@link Timeline}.
     * @param periodUid See {@link #periodUid}.
     * @param periodId The period identifier.
     * @param startPositionUs The start position in microseconds.
     * @param endPositionUs See {@link #endPositionUs}.
     * @param groupIndex See {@link #groupIndex}.
     * @param isLast See {@link #isLast}.
     * @param trackGroups See {@link #trackGroups}.
     * @param trackSelectorResult See {@link #trackSelectorResult}.
     */
    public MediaPeriodInfo(
            Timeline timeline,
            Object periodUid,
            MediaPeriodId periodId,
            long startPositionUs,
            long endPositionUs,
            int groupIndex,
            boolean isLast,
            TrackGroups trackGroups,
            TrackSelectorResult trackSelectorResult) {
        this.timeline = timeline;
        this.periodUid = periodUid;
        this.periodId = periodId;
        this.startPositionUs = startPositionUs;
        this.endPositionUs = endPositionUs;
        // Both content positions start at startPositionUs. Because they are volatile, later writes
        // are visible to other threads.
        this.contentPositionUs = startPositionUs;
        this.requestedContentPositionUs = startPositionUs;
        this.groupIndex = groupIndex;
        this.isLast = isLast;
        this.trackGroups = trackGroups;
        this.trackSelectorResult = trackSelectorResult;
    }

    /**
     * Returns a copy of this instance with period id set to the provided {@code periodId}.
     *
     * @param periodId The period identifier.
     * @param startPositionUs The start position of the media to play within the period, in
     *     microseconds.
     * @param durationUs Position kept as {@link #endPositionUs} if {@code periodId} is an ad.
     * @return The updated media period info.
     */
    public MediaPeriodInfo copyWithPeriodId(MediaPeriodId periodId, long startPositionUs, long durationUs) {
        // Everything except the id, start and end is carried over. Content ids get
        // -9223372036854775807L as end, while ad ids get durationUs.
        return new MediaPeriodInfo(
                timeline,
                periodUid,
                periodId,
                startPositionUs,
                periodId.isAd() ? durationUs : -9223372036854775807L,
                groupIndex,
                isLast,
                trackGroups,
                trackSelectorResult);
    }

}
