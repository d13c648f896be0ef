/*
 * Holds one Cuenta in a public final field set by the constructor.
 */
package com.brirolio.brirolioMovil.Objects;

public class SeleccionEvent {
    public final Cuenta cuenta;

    public SeleccionEvent(Cuenta cuenta){
        this.cuenta = cuenta;
    }
}
