/*
 * Abstract type that adds no members of its own to AdCallbacks.
 */
package cj.mobile.blk;

public abstract class BaseTask
        extends AdCallbacks {

}
