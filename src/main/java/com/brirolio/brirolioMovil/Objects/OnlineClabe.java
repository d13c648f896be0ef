/*
 * Plain mutable record of two int and five string public fields, with no methods.
 */
package com.brirolio.brirolioMovil.Objects;

public class OnlineClabe {

    public int IdUsuario;
    public String clabe;
    public String alias;
    public String emailAviso;
    public int idBanco;
    public String idClabe;
    public String banco;
}
