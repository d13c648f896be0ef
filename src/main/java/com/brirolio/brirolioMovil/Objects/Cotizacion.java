package com.brirolio.brirolioMovil.Objects;

/**
 * Plain data holder with public fields and no validation.
 */
public class Cotizacion {
    public int IdCotizacion;
    public boolean Estatus;
    public boolean Vencido;
    public int DiasVencer;
    public String Modelo;
    public String Marca;
    public String Tipo;
    public String Subtipo;
    public String NoSerie;
    public String PrimaTotal;
    public String Descripcion;
    public String FechaRegistro;
    public String FechaAsignacion;
    public String Folio;
}
