/*
 * Static entry points for the insurance service. Each method turns its typed parameters into named
 * string Arguments and hands them, with its own ServiceType, to llamar, which starts one
 * ServiceTask. Results reach the caller only through the delegate passed in. The methods return
 * nothing and keep no state between calls.
 */
package com.brirolio.brirolioMovil.Objects;

/**
 * Calls of the insurance and secure-id service. Each one runs through ServiceTask, without dialog
 * or context, and its reply carries the JSON text in the "JSONObject" property.
 */
public class BrirolioApiInterface {

    /**
     * The first ServiceTask argument joins this namespace, a slash and the method name, e.g.
     * "BrirolioApi/Login" for Login. The namespace is also passed on by itself, so each method
     * string here must match the service's operation name exactly.
     */
    private static final String NAMESPACE = "BrirolioApi";

    /**
     * The endpoint is read from the system property brirolioapi.url on every call, and the
     * built-in address is used when the property is unset. Setting the property before a call
     * changes where that call goes. With no Arguments the varargs array given to execute is empty.
     */
    private static void llamar(String metodo, ServiceType tipo, ServiceInterface delegate, Argument... argumentos) {
        new ServiceTask(NAMESPACE + "/" + metodo, metodo, NAMESPACE, tipo, delegate, null, false,
                System.getProperty("brirolioapi.url", "https://wsmobile.payments.example/BrirolioApi.asmx")).execute(argumentos);
    }

    public static void Login(String usuario, String contrasenia, ServiceInterface delegate) {
        llamar("Login", ServiceType.LOGIN, delegate, new Argument("usuario", usuario), new Argument("contrasenia", contrasenia));
    }

    /**
     * Each int and boolean goes out as its String.valueOf text, e.g. estatus true becomes "true"
     * and idMarca 7 becomes "7". Arguments are sent in the order written here.
     */
    public static void GuardarCotizacion(int idPrima, boolean estatus, String usuario, String id, String email, int idMarca, int idTipo, int idSubtipo, int idModelo, String noSerie, ServiceInterface delegate) {
        llamar("GuardarCotizacion", ServiceType.GUARDAR_COTIZACION, delegate,
                new Argument("idPrima", String.valueOf(idPrima)), new Argument("estatus", String.valueOf(estatus)),
                new Argument("usuario", usuario), new Argument("id", id), new Argument("email", email),
                new Argument("idMarca", String.valueOf(idMarca)), new Argument("idTipo", String.valueOf(idTipo)),
                new Argument("idSubtipo", String.valueOf(idSubtipo)), new Argument("idModelo", String.valueOf(idModelo)),
                new Argument("noSerie", noSerie));
    }

    public static void ObtenerCotizaciones(String email, ServiceInterface delegate) {
        llamar("ObtenerCotizaciones", ServiceType.OBTENER_COTIZACIONES, delegate, new Argument("email", email));
    }

    public static void ObtenerPrimas(ServiceInterface delegate) {
        llamar("ObtenerPrimas", ServiceType.OBTENER_PRIMAS, delegate);
    }

    public static void ObtenerMarcas(ServiceInterface delegate) {
        llamar("ObtenerMarcas", ServiceType.OBTENER_MARCAS, delegate);
    }

    public static void ObtenerModelos(ServiceInterface delegate) {
        llamar("ObtenerModelos", ServiceType.OBTENER_MODELOS, delegate);
    }

    public static void ObtenerTipos(int idMarca, ServiceInterface delegate) {
        llamar("ObtenerTipos", ServiceType.OBTENER_TIPOS, delegate, new Argument("idMarca", String.valueOf(idMarca)));
    }

    public static void ObtenerSubtipos(int idTipo, ServiceInterface delegate) {
        llamar("ObtenerSubtipos", ServiceType.OBTENER_SUBTIPOS, delegate, new Argument("idTipo", String.valueOf(idTipo)));
    }

    public static void AsignarNumeroCotizacion(int idCotizacion, ServiceInterface delegate) {
        llamar("AsignarNumeroCotizacion", ServiceType.ASIGNAR_NUMERO_POLIZA, delegate, new Argument("idCotizacion", String.valueOf(idCotizacion)));
    }

    public static void EliminarCotizacion(int idCotizacion, ServiceInterface delegate) {
        llamar("EliminarCotizacion", ServiceType.ELIMINAR_COTIZACION, delegate, new Argument("idCotizacion", String.valueOf(idCotizacion)));
    }

    public static void PagarCotizacion(int idCotizacion, String numCuenta, ServiceInterface delegate) {
        llamar("PagarCotizacion", ServiceType.PAGAR_COTIZACION, delegate, new Argument("idCotizacion", String.valueOf(idCotizacion)), new Argument("numCuenta", numCuenta));
    }
}
