/*
 * Mutable record of one account: identifiers, capability flags and money figures kept as text,
 * plus lists of movements and statements that start empty.
 */
package com.brirolio.brirolioMovil.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain data holder for one card account; movimientos and estados are never null.
 */
public class Cuenta {
    public String NumCuenta;
    public String NumTarjeta;
    public String NumTerminacion;
    public String NombreCuenta;
    public String TipoCuenta;
    public String CodigoProducto;
    public String DisponeCredito;
    public boolean RecibeTransferencia;
    public boolean TransfiereOnline;
    public boolean CambiaNIP;
    public String TipoProd;
    public String Alias;
    public String Clabe;
    public String DiaCorte;
    public String PagoMinimo;
    public String FechaLimitePago;
    public String LimiteCredito;
    public String CreditoDisp;
    public String SaldoActual;
    /**
     * Unlike the primitive flags, Activa is a boxed Boolean. It starts as false but can be
     * assigned null, so unboxing it then throws.
     */
    public Boolean Activa = false;
    public List<Movimiento> movimientos = new ArrayList<Movimiento>();
    public List<EdoCuenta> estados = new ArrayList<EdoCuenta>();
}
