/*
 * Checked exception for load failures, carrying a message and optionally the underlying exception
 * as its cause.
 */
package cj.mobile;

public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }

    public LoadException(String message, Exception e) {
        super(message, e);
    }
}
