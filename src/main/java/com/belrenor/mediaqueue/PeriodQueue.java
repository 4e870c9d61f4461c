/*
 * Keeps a singly linked queue of PeriodHolder objects with head, tail, a playing pointer and a
 * length count. It builds the PeriodInfo and MediaPeriodId values for periods to add, read from
 * the current timeline. Every lookup fills the shared window and period scratch objects, so code
 * re-fetches a period before reading it after any call that may touch another period. Window
 * sequence numbers come from the nextPeriodUid counter or are reused from existing holders. They
 * can also come from the uid and sequence remembered when clear or advanceHead empties the queue.
 */
package com.belrenor.mediaqueue;

import android.util.Pair;

import com.belrenor.adplayback.AdPlaybackState;
import com.belrenor.source.MediaPeriodId;

public final class PeriodQueue {
    public final Window window = new Window();
    public final Period period = new Period();
    public Timeline timeline;

    /**
     * advanceHead and removeAfter move playing when its holder is released.
     */
    public PeriodHolder playing;
    public PeriodHolder head;
    public PeriodHolder tail;
    /**
     * advanceHead and removeAfter decrement this once per released holder; clear resets it to 0.
     */
    public int length;
    public boolean shuffleEnabled;
    public int repeatMode;
    /**
     * Counter for window sequence numbers: a new sequence takes the current value and the counter
     * grows by 1. For example, 7 is handed out and 8 remains.
     */
    public long nextPeriodUid;
    /**
     * Set when the queue empties, so resolveMediaPeriodIdForAds can give a period in the same
     * window its old sequence number again.
     */
    public Object oldFrontPeriodUid;
    public long oldFrontWindowSequence;

    /**
     * Keeps holders while each period end is followed by the period the timeline now puts next,
     * then cuts the rest and refreshes the last kept holder's info. Returns true when the queue is
     * empty, and false only when the cut released the playing holder while a head remains.
     */
    public boolean updateQueuedPeriods() {
        PeriodHolder periodHolder = getFrontPeriodHolder();
        if (periodHolder == null) {
            return true;
        }
        while (true) {
            int nextPeriodIndex =
                    timeline.getNextPeriodIndex(
                            periodHolder.info.id.periodIndex,
                            period,
                            window,
                            repeatMode,
                            shuffleEnabled);
            // Holders not last in their period are passed over, so only the holder at a period's
            // end is compared with the expected next period.
            while (periodHolder.next != null && !periodHolder.info.isLastInPeriod) {
                periodHolder = periodHolder.next;
            }
            // A next index of -1 means nothing follows under the current repeat and shuffle modes,
            // which ends the walk here.
            if (nextPeriodIndex != -1
                    && periodHolder.next != null
                    && periodHolder.next.info.id.periodIndex == nextPeriodIndex) {
                periodHolder = periodHolder.next;
                continue;
            }
            boolean readingPeriodRemoved = removeAfter(periodHolder);
            // The kept tail's info is rebuilt because its last-in-period and last-in-timeline
            // flags depend on the current timeline.
            PeriodInfo updatedPeriodInfo = getUpdatedMediaPeriodInfo(periodHolder.info, periodHolder.info.id);
            periodHolder.info = updatedPeriodInfo;
            return !readingPeriodRemoved || !hasFrontPeriod();
        }
    }

    /**
     * Releases every holder and empties the queue. The front's uid is remembered only when
     * keepFrontPeriodUid is true; its window sequence is remembered whenever there is a front.
     */
    public void clear(boolean keepFrontPeriodUid) {
        PeriodHolder front = getFrontPeriodHolder();
        if (front != null) {
            oldFrontPeriodUid = keepFrontPeriodUid ? front.uid : null;
            oldFrontWindowSequence = front.info.id.windowSequenceNumber;
            // The front is released here because removeAfter releases only the holders after the
            // one it is given.
            front.release();
            removeAfter(front);
        } else if (!keepFrontPeriodUid) {
            oldFrontPeriodUid = null;
        }
        head = null;
        tail = null;
        playing = null;
        length = 0;
    }

    /**
     * Drops the head and returns the new one. With no head, the tail becomes both head and
     * playing, which covers a holder added while head was still null.
     */
    public PeriodHolder advanceHead() {
        if (head != null) {
            if (head == playing) {
                playing = head.next;
            }
            head.release();
            length--;
            // For example, length 1 drops to 0: tail is cleared, and the old head's uid and
            // sequence are remembered.
            if (length == 0) {
                tail = null;
                oldFrontPeriodUid = head.uid;
                oldFrontWindowSequence = head.info.id.windowSequenceNumber;
            }
            head = head.next;
        } else {
            playing = head = tail;
        }
        return head;
    }

    /**
     * Makes the given holder the tail and releases each later one. Returns true when playing was
     * among them, in which case playing is reset to head. A null holder throws
     * IllegalStateException.
     */
    public boolean removeAfter(PeriodHolder peiod) {
        if (peiod == null) {
            throw new IllegalStateException();
        }

        boolean clearPeriod = false;
        tail = peiod;
        while (peiod.next != null) {
            peiod = peiod.next;
            if (peiod == playing) {
                playing = head;
                clearPeriod = true;
            }
            peiod.release();
            length--;
        }
        tail.next = null;
        return clearPeriod;
    }

    /**
     * With no head, the tail counts as the front.
     */
    public PeriodHolder getFrontPeriodHolder() {
        return hasFrontPeriod() ? head : tail;
    }

    /**
     * Builds content info for a period, starting at startPositionUs and ending at the next ad
     * group, if there is one.
     */
    public PeriodInfo getMediaPeriodInfoForPosition(int periodIndex, long startPositionUs, long windowSequenceNumber) {
        MediaPeriodId id = new MediaPeriodId(periodIndex, -1, -1, windowSequenceNumber);

        timeline.getPeriod(periodIndex, period, false);

        int eventGroupIndex = period.getAdGroupIndexAfterPositionUs(startPositionUs);
        long endPositionUs;

        // For example, group index 1 with adGroupTimesUs[1] = 30000000 gives an end and a duration
        // of 30000000. An index of -1 gives end Long.MIN_VALUE and the full period.durationUs.
        if (eventGroupIndex == -1) {
            endPositionUs = Long.MIN_VALUE;
        } else {
            endPositionUs = period.adPlaybackState.adGroupTimesUs[eventGroupIndex];
        }

        final boolean isLastInTimelinePeriod = isLastInPeriod(id, endPositionUs);
        final boolean isLastInTimelineWindow = shouldKeepPeriodHolder(id, isLastInTimelinePeriod);

        long durationUs = endPositionUs == Long.MIN_VALUE ? period.durationUs : endPositionUs;

        return new PeriodInfo(
                id,
                startPositionUs,
                endPositionUs,
                -9223372036854775807L,
                durationUs,
                isLastInTimelinePeriod,
                isLastInTimelineWindow);
    }

    /**
     * Picks the window sequence number for the period at periodIndex, then an ad or content id for
     * startPositionUs.
     */
    public MediaPeriodId resolveMediaPeriodIdForAds(int periodIndex, long startPositionUs) {
        Object periodUid = timeline.getPeriod(periodIndex, period, true).uid;
        int windowIndex = period.windowIndex;

        Object oldFrontPeriodUid = this.oldFrontPeriodUid;
        int adIndexInAdGroup = 0;
        int oldFrontPeriodIndex;
        long windowSequenceNumber;
        // First choice: the remembered front uid gives back its stored sequence if it still exists
        // and lies in the same window.
        if (oldFrontPeriodUid != null
                && (oldFrontPeriodIndex = timeline.getIndexOfPeriod(oldFrontPeriodUid)) != -1
                && timeline.getPeriod(oldFrontPeriodIndex, period, false).windowIndex == windowIndex) {
            windowSequenceNumber = oldFrontWindowSequence;
        } else {
            // Otherwise holders are searched from the front for the same uid; the labeled break
            // leaves both loops once a number is set.
            PeriodHolder periodHolder = getFrontPeriodHolder();
            search:
            while (true) {
                if (periodHolder == null) {
                    // No holder has this period's uid: look for one in the same window.
                    for (PeriodHolder holder = getFrontPeriodHolder(); holder != null; holder = holder.next) {
                        int indexOfHolder = timeline.getIndexOfPeriod(holder.uid);
                        if (indexOfHolder != -1
                                && timeline.getPeriod(indexOfHolder, period, false).windowIndex == windowIndex) {
                            windowSequenceNumber = holder.info.id.windowSequenceNumber;
                            break search;
                        }
                    }
                    // When no holder shares the window, a new number is taken from the counter.
                    windowSequenceNumber = nextPeriodUid;
                    nextPeriodUid = 1L + windowSequenceNumber;
                    break;
                }
                if (periodHolder.uid.equals(periodUid)) {
                    windowSequenceNumber = periodHolder.info.id.windowSequenceNumber;
                    break;
                }
                periodHolder = periodHolder.next;
            }
        }

        // Fetched again because the searches above refilled the shared period object with other
        // periods.
        timeline.getPeriod(periodIndex, period, false);
        int adGroupIndex = period.getAdGroupIndexForPositionUs(startPositionUs);
        if (adGroupIndex != -1) {
            // First ad in the group whose state is 0 or 1.
            int[] states = period.adPlaybackState.adGroups[adGroupIndex].states;
            // For example, states {2, 3, 0} give index 2. If no state is 0 or 1, the index ends at
            // states.length.
            while (adIndexInAdGroup < states.length
                    && states[adIndexInAdGroup] != 0
                    && states[adIndexInAdGroup] != 1) {
                adIndexInAdGroup++;
            }
            return new MediaPeriodId(periodIndex, adGroupIndex, adIndexInAdGroup, windowSequenceNumber);
        }
        return new MediaPeriodId(periodIndex, -1, -1, windowSequenceNumber);
    }

    /**
     * For example, a content id with end Long.MIN_VALUE and a last group at 60000000 gives true.
     * The same id ending at 30000000 gives false, as does any ad id.
     */
    public boolean isLastInPeriod(MediaPeriodId id, long endPositionUs) {
        int adGroupCount =
                timeline.getPeriod(id.periodIndex, period, false).adPlaybackState.adGroupCount;
        if (adGroupCount == 0) {
            // No ad groups.
            return true;
        }
        int lastAdGroupIndex = adGroupCount - 1;
        boolean isAd = id.isAd();
        if (period.adPlaybackState.adGroupTimesUs[lastAdGroupIndex] != Long.MIN_VALUE) {
            // The last ad group is not a post-roll.
            return !isAd && endPositionUs == Long.MIN_VALUE;
        }
        // There is a post-roll ad group.
        return false;
    }

    /**
     * Returns true only when the window is not dynamic, no period follows under repeat and
     * shuffle, and isLastInPeriod is true. For a dynamic window, the next-index lookup is skipped.
     */
    public boolean shouldKeepPeriodHolder(MediaPeriodId id, boolean isLastInPeriod) {
        int windowIndex =
                timeline.getPeriod(id.periodIndex, period, false).windowIndex;
        return !timeline.getWindow(windowIndex, window).isDynamic
                && timeline.getNextPeriodIndex(
                id.periodIndex, period, window, repeatMode, shuffleEnabled) == -1
                && isLastInPeriod;
    }

    public boolean hasFrontPeriod() {
        return head != null;
    }

    /**
     * Rebuilds info for newId, keeping the old start, end and requested positions while
     * recomputing the flags and duration.
     */
    public PeriodInfo getUpdatedMediaPeriodInfo(PeriodInfo info, MediaPeriodId newId) {
        long startPositionUs = info.startPositionUs;
        long endPositionUs = info.endPositionUs;
        boolean isLastInPeriod = isLastInPeriod(newId, endPositionUs);
        boolean isLastInTimeline = shouldKeepPeriodHolder(newId, isLastInPeriod);
        // Re-fetched because shouldKeepPeriodHolder may leave another period in the shared object
        // before durationUs is read.
        timeline.getPeriod(newId.periodIndex, period, false);
        // An ad gets the fixed -9223372036854775807L value; content gets its end position or, with
        // none, the period's full duration.
        long durationUs =
                newId.isAd()
                        ? -9223372036854775807L
                        : (endPositionUs == Long.MIN_VALUE ? period.durationUs : endPositionUs);
        return new PeriodInfo(
                newId,
                startPositionUs,
                endPositionUs,
                info.requestedContentPositionUs,
                durationUs,
                isLastInPeriod,
                isLastInTimeline);
    }

    /**
     * Returns the info to queue after mediaPeriodHolder, or null; only a content id gets a result
     * here.
     */
    public PeriodInfo getFollowingMediaPeriodInfo(
            PeriodHolder mediaPeriodHolder, long rendererPositionUs) {
        PeriodInfo info = mediaPeriodHolder.info;
        int adIndexInAdGroup = 0;
        PeriodInfo followingInfo = null;
        // At a period end, the next period comes from the timeline under the repeat and shuffle
        // modes, and -1 returns null.
        if (info.isLastInPeriod) {
            int nextPeriodIndex =
                    timeline.getNextPeriodIndex(
                            info.id.periodIndex,
                            period,
                            window,
                            repeatMode,
                            shuffleEnabled);
            if (nextPeriodIndex == -1) {
                return null;
            }
            int nextWindowIndex =
                    timeline.getPeriod(nextPeriodIndex, period, true).windowIndex;
            // This local holds the next period's uid and shadows the field; the sequence counter
            // is reached as this.nextPeriodUid below.
            Object nextPeriodUid = period.uid;
            long windowSequenceNumber = info.id.windowSequenceNumber;

            long startPositionUs;
            if (timeline.getWindow(nextWindowIndex, window, 0L).firstPeriodIndex == nextPeriodIndex) {
                // The next period starts its window: resolve the window's default position.
                long defaultPositionProjectionUs =
                        mediaPeriodHolder.rendererPositionOffsetUs + info.durationUs - rendererPositionUs;
                Pair defaultPosition =
                        timeline.getPeriodPosition(
                                window,
                                period,
                                nextWindowIndex,
                                -9223372036854775807L,
                                Math.max(0L, defaultPositionProjectionUs));
                if (defaultPosition == null) {
                    return null;
                }
                nextPeriodIndex = (Integer) defaultPosition.first;
                startPositionUs = (Long) defaultPosition.second;
                PeriodHolder nextHolder = mediaPeriodHolder.next;
                // A queued next holder with the same uid keeps its sequence; otherwise the new
                // window gets a fresh number.
                if (nextHolder != null && nextHolder.uid.equals(nextPeriodUid)) {
                    windowSequenceNumber = mediaPeriodHolder.next.info.id.windowSequenceNumber;
                } else {
                    windowSequenceNumber = this.nextPeriodUid;
                    this.nextPeriodUid = 1L + windowSequenceNumber;
                }
            } else {
                // Moving to a later period in the same window starts at 0 and keeps the current
                // sequence number.
                startPositionUs = 0L;
            }
            timeline.getPeriod(nextPeriodIndex, period, false);
            int adGroupIndex = period.getAdGroupIndexForPositionUs(startPositionUs);
            MediaPeriodId id;
            if (adGroupIndex != -1) {
                int[] states = period.adPlaybackState.adGroups[adGroupIndex].states;
                int nextAdIndexToPlay = 0;
                while (nextAdIndexToPlay < states.length
                        && states[nextAdIndexToPlay] != 0
                        && states[nextAdIndexToPlay] != 1) {
                    nextAdIndexToPlay++;
                }
                id = new MediaPeriodId(nextPeriodIndex, adGroupIndex, nextAdIndexToPlay, windowSequenceNumber);
            } else {
                id = new MediaPeriodId(nextPeriodIndex, -1, -1, windowSequenceNumber);
            }
            timeline.getPeriod(id.periodIndex, period, false);
            // No following info is created for an ad period.
            if (!id.isAd()) {
                followingInfo = getMediaPeriodInfoForPosition(id.periodIndex, startPositionUs, id.windowSequenceNumber);
            }
            return followingInfo;
        }

        // Not at a period end: an ad holder gives null, and content can continue only from its end
        // position.
        MediaPeriodId currentId = info.id;
        timeline.getPeriod(currentId.periodIndex, period, false);
        if (currentId.isAd()) {
            return null;
        }
        long endPositionUs = info.endPositionUs;
        if (endPositionUs != Long.MIN_VALUE) {
            int nextAdGroupIndex = period.getAdGroupIndexForPositionUs(endPositionUs);
            if (nextAdGroupIndex == -1) {
                // Play content from the end position.
                return getMediaPeriodInfoForPosition(
                        currentId.periodIndex, info.endPositionUs, currentId.windowSequenceNumber);
            }
            // The ad index is looked up, but no info is created for the ad.
            int[] states = period.adPlaybackState.adGroups[nextAdGroupIndex].states;
            while (adIndexInAdGroup < states.length
                    && states[adIndexInAdGroup] != 0
                    && states[adIndexInAdGroup] != 1) {
                adIndexInAdGroup++;
            }
            return null;
        }
        // For content with no end position, every path below returns null.
        AdPlaybackState adPlaybackState = period.adPlaybackState;
        int adGroupCount = adPlaybackState.adGroupCount;
        if (adGroupCount == 0) {
            return null;
        }
        int lastAdGroupIndex = adGroupCount - 1;
        if (adPlaybackState.adGroupTimesUs[lastAdGroupIndex] == Long.MIN_VALUE) {
            // Post-roll ad group: the ad index is looked up, but no info is created for the ad.
            int[] states = period.adPlaybackState.adGroups[lastAdGroupIndex].states;
            while (adIndexInAdGroup < states.length
                    && states[adIndexInAdGroup] != 0
                    && states[adIndexInAdGroup] != 1) {
                adIndexInAdGroup++;
            }
            return null;
        }
        return null;
    }
}
