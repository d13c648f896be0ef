/*
 * Carries one message string, fixed at construction and readable through the field or getMessage.
 */
package com.brirolio.brirolioMovil.Objects;

public class SliderEvent {

    public final String message;

    public SliderEvent(String message) {
        this.message = message;
    }

    public String getMessage(){
        return this.message;
    }
}
