/*
 * Event object carrying one string, set once in the constructor and exposed as a final field.
 */
package com.brirolio.brirolioMovil.Objects;

public class ReloadSaldoEvent {
    public final String message;

    public ReloadSaldoEvent(String message) {
        this.message = message;
    }
}
