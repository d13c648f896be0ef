package com.brirolio.brirolioMovil.Objects;

/**
 * One named argument of a SOAP call; typeClass stays null unless a caller needs an explicit type.
 */
public class Argument {
    public String argName;
    public String arg;
    public Object typeClass;

    /**
     * The value always travels as text, so callers turn numbers and booleans into strings.
     */
    public Argument(String argName, String arg) {
        this.argName = argName;
        this.arg = arg;
    }
}
