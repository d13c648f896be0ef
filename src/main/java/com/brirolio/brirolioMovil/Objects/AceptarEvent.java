/*
 * Event carrying one final message string for EventBus subscribers.
 */
package com.brirolio.brirolioMovil.Objects;

public class AceptarEvent {

    public final String message;

    public AceptarEvent(String message) {
        this.message = message;
    }
}
