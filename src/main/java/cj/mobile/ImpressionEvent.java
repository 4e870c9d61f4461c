/*
 * Marker event type for impressions, tested with instanceof in ObservableAdSlot.dispatch alongside
 * ClickEvent.
 */
package cj.mobile;

public final class ImpressionEvent extends Event {
}
