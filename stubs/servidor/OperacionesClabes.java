/*
 * Stand-in for the card service's registered CLABEs and SPEI transfers (disposiciones): the
 * wsMobile operations ConsultaCLABE and RealizaDisposicion. Not the real service.
 */
package servidor;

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
 * Banco, Nombre.
 */
public class OperacionesClabes {

    static final String MSG_CUENTA = "La cuenta no existe o no pertenece al usuario.";
    static final String MSG_CLABE = "La CLABE no está registrada para el usuario.";
    static final String MSG_MONTO = "El monto no es válido.";
    static final String MSG_SIN_CREDITO = "El monto excede el crédito disponible de la cuenta.";
    static final String MSG_EXITO = "Transferencia realizada con éxito.";

    private final ServidorWsMobile servidor;

    private OperacionesClabes(ServidorWsMobile servidor) {
        this.servidor = servidor;
    }

    public static void registrar(ServidorWsMobile servidor) {
        OperacionesClabes ops = new OperacionesClabes(servidor);
        servidor.registrar("ConsultaCLABE", ops::consultaClabe);
        servidor.registrar("RealizaDisposicion", ops::realizaDisposicion);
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
