/*
 * Plain holder of four public strings, mesAnio, anio, mes and grupoLiquidacion, with no behaviour.
 */
package com.brirolio.brirolioMovil.Objects;

public class EstadosCuenta {
    public String mesAnio;
    public String anio;
    public String mes;
    public String grupoLiquidacion;
}
