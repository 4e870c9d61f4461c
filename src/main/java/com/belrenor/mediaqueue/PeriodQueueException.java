package com.belrenor.mediaqueue;

import java.io.IOException;

/**
 * Represents a media queue exception.
 */
public class PeriodQueueException extends IOException {

    /**
     * Constructs a media queue exception without a message.
     */
    public PeriodQueueException() {
        // As an IOException subclass, this is a checked exception that callers must catch or
        // declare.
        super();
    }

    /**
     * Constructs a media queue exception with an error message.
     * @param message Error message
     */
    public PeriodQueueException(String message) {
        super(message);
    }


    /**
     * Constructs a media queue's exception with an error message and a root cause.
     * @param message   Error message.
     * @param cause     Cause.
     */
    public PeriodQueueException(String message, RuntimeException cause) {
        // Only a RuntimeException is accepted as the cause.
        super(message, cause);
    }
}
