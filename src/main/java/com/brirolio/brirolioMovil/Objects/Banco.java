/*
 * Holds one bank's name in a public, mutable field.
 */
package com.brirolio.brirolioMovil.Objects;

public class Banco {
    public String nombre;

    public Banco(String nombre) {
        this.nombre = nombre;
    }
}
