/*
 * Holds three public, mutable strings (nombre, descripcion, tipoCodigo), all set by its one
 * constructor. Nothing checks them.
 */
package com.brirolio.brirolioMovil.Objects;

public class Comercio {
    public String nombre;
    public String descripcion;
    public String tipoCodigo;

    public Comercio(String nombre, String descripcion, String tipoCodigo) {
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.tipoCodigo = tipoCodigo;
    }
}
