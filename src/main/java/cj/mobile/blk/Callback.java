/*
 * Single-method notification that carries no result or error.
 */
package cj.mobile.blk;

public interface Callback {
   void onDone();
}
