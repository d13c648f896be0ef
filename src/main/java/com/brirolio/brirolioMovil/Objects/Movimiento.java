/*
 * Plain holder of five public strings: fecha, numAutorizacion, cargo, descripcion and RFC.
 */
package com.brirolio.brirolioMovil.Objects;

public class Movimiento {
    public String fecha;
    public String numAutorizacion;
    public String cargo;
    public String descripcion;
    public String RFC;
}
