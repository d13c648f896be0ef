/*
 * Stand-in for the card service's registered CLABEs and SPEI transfers (disposiciones): the
 * wsMobile operations ConsultaCLABE, AgregaCLABE, EliminaCLABE and RealizaDisposicion. Not the
 * real service.
 */
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import servidor.ServidorWsMobile.Nodo;
import servidor.ServidorWsMobile.Operacion;

/**
 * Each user of the data file keeps its registered CLABEs under "Clabes": Id, CLABE (18 digits),
 * Banco, Nombre. A new CLABE's Banco comes from "BancosSpei" by its first three digits.
 */
public class OperacionesClabes {

    static final String MSG_CUENTA = "La cuenta no existe o no pertenece al usuario.";
    static final String MSG_CLABE = "La CLABE no está registrada para el usuario.";
    static final String MSG_MONTO = "El monto no es válido.";
    static final String MSG_SIN_CREDITO = "El monto excede el crédito disponible de la cuenta.";
    static final String MSG_EXITO = "Transferencia realizada con éxito.";
    static final String MSG_CLABE_INVALIDA = "La CLABE no es válida o ya está registrada.";

    private final ServidorWsMobile servidor;

    private OperacionesClabes(ServidorWsMobile servidor) {
        this.servidor = servidor;
    }

    public static void registrar(ServidorWsMobile servidor) {
        OperacionesClabes ops = new OperacionesClabes(servidor);
        servidor.registrar("ConsultaCLABE", ops::consultaClabe);
        servidor.registrar("RealizaDisposicion", ops::realizaDisposicion);
        servidor.registrar("AgregaCLABE", ops::agregaClabe);
        servidor.registrar("EliminaCLABE", ops::eliminaClabe);
    }

    /** The registered CLABEs of a user (empty when the user is null or has none). */
    public static List<JSONObject> clabes(JSONObject usuario) {
        return ServidorWsMobile.objetos(usuario, "Clabes");
    }

    /** The user's CLABE with that Id, or null. */
    public static JSONObject clabeDe(JSONObject usuario, String id) {
        for (JSONObject c : clabes(usuario)) {
            if (c.optString("Id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** ConsultaCLABE(idUsuarioOnline): one complex child per registered CLABE. */
    Nodo consultaClabe(Map<String, String> args) {
        Nodo r = Nodo.resultado();
        for (JSONObject c : clabes(servidor.usuarioPorId(Operacion.arg(args, "idUsuarioOnline")))) {
            r.agregar(new Nodo("CLABEOnline").copiar(c, "Id", "CLABE", "Banco", "Nombre"));
        }
        return r;
    }

    /**
     * AgregaCLABE(IdUsuarioOnline, CLABE, EmailAviso, Nombre, RFC): registers an 18-digit CLABE of
     * a known bank, not yet registered for the user. Success "true", else "false" + UserResponse.
     */
    Nodo agregaClabe(Map<String, String> args) throws JSONException {
        JSONObject usuario = servidor.usuarioPorId(Operacion.arg(args, "IdUsuarioOnline"));
        String clave = Operacion.arg(args, "CLABE").trim();
        if (usuario == null) {
            return respuesta("false", MSG_CUENTA);
        }
        int id = 0;
        for (JSONObject u : servidor.usuarios()) {
            for (JSONObject c : clabes(u)) {
                id = Math.max(id, c.optInt("Id"));
                if (u == usuario && c.optString("CLABE").equals(clave)) {
                    return respuesta("false", MSG_CLABE_INVALIDA);
                }
            }
        }
        for (JSONObject banco : ServidorWsMobile.objetos(servidor.datos(), "BancosSpei")) {
            if (clave.matches("\\d{18}") && clave.startsWith(banco.optString("Clave"))) {
                if (!usuario.has("Clabes")) {
                    usuario.put("Clabes", new JSONArray());
                }
                usuario.getJSONArray("Clabes").put(new JSONObject().put("Id", String.valueOf(id + 1)).put("CLABE", clave)
                        .put("Banco", banco.optString("Banco")).put("Nombre", Operacion.arg(args, "Nombre")));
                return respuesta("true", "CLABE registrada.");
            }
        }
        return respuesta("false", MSG_CLABE_INVALIDA);
    }

    /** EliminaCLABE(IdUsuarioOnline, idCLABE): removes the user's CLABE. Success "true", else "false" + UserResponse. */
    Nodo eliminaClabe(Map<String, String> args) throws JSONException {
        JSONObject usuario = servidor.usuarioPorId(Operacion.arg(args, "IdUsuarioOnline"));
        JSONObject clabe = clabeDe(usuario, Operacion.arg(args, "idCLABE"));
        if (clabe == null) {
            return respuesta("false", MSG_CLABE);
        }
        usuario.getJSONArray("Clabes").remove(clabes(usuario).indexOf(clabe));
        return respuesta("true", "CLABE eliminada.");
    }

    private static Nodo respuesta(String exito, String mensaje) {
        return Nodo.resultado().agregar("Success", exito).agregar("UserResponse", mensaje);
    }

    /**
     * RealizaDisposicion(NumCuenta, Monto, IdCLABE, concepto, Usuario): takes the amount from the
     * account's available credit (it adds to the balance owed) and records the transfer movement.
     */
    Nodo realizaDisposicion(Map<String, String> args) throws JSONException {
        JSONObject usuario = servidor.usuarioPorUsuario(Operacion.arg(args, "Usuario"));
        JSONObject cuenta = usuario == null ? null
                : servidor.cuentaDeUsuario(usuario.optString("Id"), Operacion.arg(args, "NumCuenta"));
        if (cuenta == null) {
            return rechazo(MSG_CUENTA);
        }
        JSONObject clabe = clabeDe(usuario, Operacion.arg(args, "IdCLABE"));
        if (clabe == null) {
            return rechazo(MSG_CLABE);
        }
        BigDecimal monto;
        try {
            monto = new BigDecimal(Operacion.arg(args, "Monto").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return rechazo(MSG_MONTO);
        }
        if (monto.signum() <= 0) {
            return rechazo(MSG_MONTO);
        }
        JSONObject saldos = cuenta.getJSONObject("Saldos");
        BigDecimal disponible = new BigDecimal(saldos.getString("CreditoDisp"));
        if (monto.compareTo(disponible) > 0) {
            return rechazo(MSG_SIN_CREDITO);
        }
        saldos.put("CreditoDisp", disponible.subtract(monto).toPlainString());
        saldos.put("Saldo", new BigDecimal(saldos.getString("Saldo")).add(monto).toPlainString());
        String clave = clabe.optString("CLABE");
        String concepto = Operacion.arg(args, "concepto").trim();
        String autorizacion = String.valueOf(720000 + ServidorWsMobile.objetos(cuenta, "Movimientos").size());
        OperacionesMovimientos.registrarMovimiento(cuenta, OperacionesMovimientos.TRANSFERENCIA, monto.toPlainString(),
                "Transferencia SPEI a cuenta ****" + clave.substring(Math.max(0, clave.length() - 4))
                        + (concepto.isEmpty() ? "" : " " + concepto),
                autorizacion, usuario.optString("RFC"));
        return Nodo.resultado().agregar("Valida", "true").agregar("UserResponse", MSG_EXITO);
    }

    private static Nodo rechazo(String mensaje) {
        return Nodo.resultado().agregar("Valida", "false").agregar("UserResponse", mensaje);
    }
}
