/*
 * Base class for events routed through observables; equals is not overridden, so event sets
 * compare instances by identity.
 */
package cj.mobile;

public class Event {
  public Event() {
    System.currentTimeMillis();
  }
}
