/*
 * Plain record pairing four int ids with string labels (tipo, subtipo, marca, modelo), plus
 * noSerie.
 */
package com.brirolio.brirolioMovil.Objects;

public class PolizaDatos {
    public int idTipo;
    public String tipo;
    public int idSubtipo;
    public String subtipo;
    public int idMarca;
    public String marca;
    public int idModelo;
    public String modelo;
    public String noSerie;
}
