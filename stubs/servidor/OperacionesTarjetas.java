/*
 * Stand-in for the wsMobile card state operations (ConsultaEstadoTarjeta, ActivarTarjeta, BloquearTarjeta)
 * and the NIP change (CambiarNIP).
 */
package servidor;

import org.json.JSONObject;

import java.util.Map;

import servidor.ServidorWsMobile.FallaSoap;
import servidor.ServidorWsMobile.Nodo;
import servidor.ServidorWsMobile.Operacion;

/**
 * Card state operations of wsMobile: ConsultaEstadoTarjeta, ActivarTarjeta and BloquearTarjeta,
 * all on the account's "Activa" field of the data; CambiarNIP on its "CVC" and "NIP".
 */
public class OperacionesTarjetas {

    private final ServidorWsMobile servidor;

    private OperacionesTarjetas(ServidorWsMobile servidor) {
        this.servidor = servidor;
    }

    public static void registrar(ServidorWsMobile servidor) {
        OperacionesTarjetas ops = new OperacionesTarjetas(servidor);
        servidor.registrar("ConsultaEstadoTarjeta", ops::consultaEstado);
        servidor.registrar("ActivarTarjeta", args -> ops.cambiarEstado(args, true));
        servidor.registrar("BloquearTarjeta", args -> ops.cambiarEstado(args, false));
        servidor.registrar("CambiarNIP", ops::cambiarNip);
    }

    /** The account "cuenta" of user "idUser" if its card is "tarjeta"; else null. */
    private JSONObject tarjeta(Map<String, String> args) {
        JSONObject cuenta = servidor.cuentaDeUsuario(Operacion.arg(args, "idUser"), Operacion.arg(args, "cuenta"));
        return cuenta != null && cuenta.optString("NumTarjeta").equals(Operacion.arg(args, "tarjeta")) ? cuenta : null;
    }

    /** ConsultaEstadoTarjeta(cuenta, idUser, tarjeta): EstadoOperativo + the balance tree. */
    Nodo consultaEstado(Map<String, String> args) {
        JSONObject cuenta = tarjeta(args);
        if (cuenta == null) {
            throw new FallaSoap("La tarjeta no existe o no pertenece al usuario.");
        }
        return OperacionesSesion.respuestaSaldo(cuenta)
                .agregar("EstadoOperativo", cuenta.optBoolean("Activa") ? "Operativa" : "Bloqueada");
    }

    /** ActivarTarjeta / BloquearTarjeta(cuenta, idUser, tarjeta): Success "1", or "0" if not the user's card. */
    Nodo cambiarEstado(Map<String, String> args, boolean activar) throws Exception {
        JSONObject cuenta = tarjeta(args);
        if (cuenta == null) {
            return Nodo.resultado().agregar("Success", "0");
        }
        cuenta.put("Activa", activar);
        return Nodo.resultado().agregar("Success", "1");
    }

    /**
     * CambiarNIP(numeroDeCuenta, terminacion, CVC, nipNuevo, idUser): the user's account whose card
     * ends (from its 14th digit) in terminacion and whose CVC matches gets the new 4-digit NIP.
     * Success "1", else "0" + UserResponse.
     */
    Nodo cambiarNip(Map<String, String> args) throws Exception {
        JSONObject cuenta = servidor.cuentaDeUsuario(Operacion.arg(args, "idUser"), Operacion.arg(args, "numeroDeCuenta"));
        String tarjeta = cuenta == null ? "" : cuenta.optString("NumTarjeta");
        String nip = Operacion.arg(args, "nipNuevo");
        if (cuenta == null || tarjeta.length() <= 13 || !tarjeta.substring(13).equals(Operacion.arg(args, "terminacion"))
                || !cuenta.optString("CVC").equals(Operacion.arg(args, "CVC"))) {
            return Nodo.resultado().agregar("Success", "0").agregar("UserResponse", "Los datos de la tarjeta no coinciden.");
        }
        if (!nip.matches("\\d{4}")) {
            return Nodo.resultado().agregar("Success", "0").agregar("UserResponse", "El NIP debe tener 4 dígitos.");
        }
        cuenta.put("NIP", nip);
        return Nodo.resultado().agregar("Success", "1").agregar("UserResponse", "NIP actualizado.");
    }
}
