/*
 * Contract for nodes in the event tree: forward an event and expose the registry that links
 * observables.
 */
package cj.mobile;

public interface Observable<T> {
  Observable dispatch(Event event);

  ObserverRegistry getRegistry();
}
