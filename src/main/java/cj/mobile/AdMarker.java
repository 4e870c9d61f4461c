/*
 * An empty interface with no supertype and no members.
 */
package cj.mobile;

public interface AdMarker {
}
