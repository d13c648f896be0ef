package com.brirolio.brirolioMovil.Objects;

import java.io.Serializable;

/**
 * Plain data holder with public fields and no validation; serializable so screens keep it in their
 * arguments.
 */
public class Cotizacion implements Serializable {
    public int IdCotizacion;
    public boolean Estatus;
    public boolean Vencido;
    public int DiasVencer;
    public String Modelo;
    public String Marca;
    public String Tipo;
    public String Subtipo;
    public String NoSerie;
    /**
     * PrimaTotal, like the dates, is kept as received text and not parsed here.
     */
    public String PrimaTotal;
    public String Descripcion;
    public String FechaRegistro;
    public String FechaAsignacion;
    public String Folio;
}
