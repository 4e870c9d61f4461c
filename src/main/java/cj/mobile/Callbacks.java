/*
 * Namespace holding Action, a callback with no arguments and no result, run through execute.
 */
package cj.mobile;

public interface Callbacks {

    interface Action {
        void execute();
    }
}
