/*
 * Stand-in for the card service's card-to-card transfers of wsMobile: TransferenciaEntreMisCuentas
 * and TransferenciaAOtrasCuentas. Not the real service.
 */
package servidor;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import servidor.ServidorWsMobile.Nodo;
import servidor.ServidorWsMobile.Operacion;

/**
 * Moves the amount from the user's account to another account of the data: the origin's
 * CreditoDisp goes down, the destination's goes up, and each records a Transferencia movement.
 */
public class OperacionesTransferencias {

    private final ServidorWsMobile servidor;

    private OperacionesTransferencias(ServidorWsMobile servidor) {
        this.servidor = servidor;
    }

    public static void registrar(ServidorWsMobile servidor) {
        OperacionesTransferencias ops = new OperacionesTransferencias(servidor);
        servidor.registrar("TransferenciaEntreMisCuentas", args -> ops.transferir(args,
                servidor.cuentaDeUsuario(Operacion.arg(args, "idUsuario"), Operacion.arg(args, "cuentaDestino"))));
        servidor.registrar("TransferenciaAOtrasCuentas", args -> {
            // the other-card screen sends a card number, the favourites screen the favourite's NumCuenta
            String destino = Operacion.arg(args, "tarjetaDestino").trim();
            JSONObject cuenta = servidor.cuentaPorTarjeta(destino);
            return ops.transferir(args, cuenta != null ? cuenta : servidor.cuentaPorNumero(destino));
        });
    }

    /** (cuentaOrigen, monto, ..., idUsuario): Success "1", or "0" with a UserResponse. */
    Nodo transferir(Map<String, String> args, JSONObject destino) throws JSONException {
        JSONObject usuario = servidor.usuarioPorId(Operacion.arg(args, "idUsuario"));
        JSONObject origen = servidor.cuentaDeUsuario(Operacion.arg(args, "idUsuario"), Operacion.arg(args, "cuentaOrigen"));
        if (origen == null) {
            return rechazo(OperacionesClabes.MSG_CUENTA);
        }
        if (destino == null || destino == origen) {
            return rechazo("La tarjeta destino no existe.");
        }
        BigDecimal monto;
        try {
            monto = new BigDecimal(Operacion.arg(args, "monto").replace(",", "").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return rechazo(OperacionesClabes.MSG_MONTO);
        }
        if (monto.signum() <= 0) {
            return rechazo(OperacionesClabes.MSG_MONTO);
        }
        if (monto.compareTo(new BigDecimal(origen.getJSONObject("Saldos").getString("CreditoDisp"))) > 0) {
            return rechazo(OperacionesClabes.MSG_SIN_CREDITO);
        }
        mover(origen, monto.negate());
        mover(destino, monto);
        String autorizacion = String.valueOf(730000 + ServidorWsMobile.objetos(origen, "Movimientos").size());
        OperacionesMovimientos.registrarMovimiento(origen, OperacionesMovimientos.TRANSFERENCIA, monto.toPlainString(),
                "Transferencia a tarjeta ****" + ultimos(destino), autorizacion, usuario.optString("RFC"));
        OperacionesMovimientos.registrarMovimiento(destino, OperacionesMovimientos.TRANSFERENCIA, monto.negate().toPlainString(),
                "Transferencia recibida de tarjeta ****" + ultimos(origen), autorizacion, usuario.optString("RFC"));
        return Nodo.resultado().agregar("Success", "1").agregar("UserResponse", OperacionesClabes.MSG_EXITO);
    }

    /**
     * Adds delta to CreditoDisp; Saldo follows it on a debit account (TipoProd "E") and goes the
     * other way on a credit account (what is owed).
     */
    private static void mover(JSONObject cuenta, BigDecimal delta) throws JSONException {
        JSONObject saldos = cuenta.getJSONObject("Saldos");
        saldos.put("CreditoDisp", new BigDecimal(saldos.getString("CreditoDisp")).add(delta).toPlainString());
        BigDecimal saldo = new BigDecimal(saldos.getString("Saldo"));
        saldos.put("Saldo", ("E".equals(cuenta.optString("TipoProd")) ? saldo.add(delta) : saldo.subtract(delta)).toPlainString());
    }

    private static String ultimos(JSONObject cuenta) {
        String tarjeta = cuenta.optString("NumTarjeta");
        return tarjeta.substring(Math.max(0, tarjeta.length() - 4));
    }

    private static Nodo rechazo(String mensaje) {
        return Nodo.resultado().agregar("Success", "0").agregar("UserResponse", mensaje);
    }
}
