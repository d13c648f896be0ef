/*
 * Event holding one final message string for EventBus subscribers.
 */
package com.brirolio.brirolioMovil.Objects;

public class CardNavigatorEvent {

    public final String message;

    public CardNavigatorEvent(String message) {
        this.message = message;
    }
}
