/*
 * Callback receiving a picked year, month and day plus a tag string.
 */
package com.brirolio.brirolioMovil.Objects;

public interface DateFragmentInterface {
    void chosenDate(int year, int month, int day, String tag);
}
