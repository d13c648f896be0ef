/*
 * Build-wide constants; appType picks variant behavior, such as the sign-up button MEJORAVIT hides
 * in LoginActivity.
 */
package com.brirolio.brirolioMovil;

public class Constants {
	public static final APPTYPE appType = APPTYPE.MEJORAVIT;
	public enum APPTYPE {UBERCARD, BRIROLIO, CTM, MEJORAVIT, AON}
	public static final int IdApp = 2;
	public static final int IdVideo = 3;
    public static final String Producto = "K150";

}
