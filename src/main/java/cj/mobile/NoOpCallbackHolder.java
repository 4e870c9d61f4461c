/*
 * An empty CallbackMarker implementation with no state or behaviour.
 */
package cj.mobile;

public final class NoOpCallbackHolder implements CallbackMarker {
}
