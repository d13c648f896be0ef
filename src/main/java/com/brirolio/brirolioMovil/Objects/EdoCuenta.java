/*
 * Plain holder of three public strings, mes, anio and grupoLiquidacion, with no behaviour.
 */
package com.brirolio.brirolioMovil.Objects;

public class EdoCuenta {

    public String mes;
    public String anio;
    public String grupoLiquidacion;
}
