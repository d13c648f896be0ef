/*
 * Plain holder of six public string fields, Id through tarjeta, with no methods.
 */
package com.brirolio.brirolioMovil.Objects;

public class Favorito {
    public String Id;
    public String numCuenta;
    public String producto;
    public String productoDesc;
    public String alias;
    public String tarjeta;
}
