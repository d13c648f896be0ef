/*
 * Stand-in for the toll QR enrolment service Enrolamiento.svc (WCF, SOAP 1.1) that PeajeFragment
 * calls through SVCTask: Alta enrols a card on a device and answers AltaResult with the enrolment
 * id, empty when the card is not the user's active account.
 */
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import servidor.ServidorWsMobile.Nodo;

import static servidor.ServidorWsMobile.Operacion.arg;

public class OperacionesPeaje {

    public static final String RUTA = "/Enrolamiento.svc";

    public static void registrar(ServidorWsMobile servidor) {
        servidor.contextoSoap(RUTA);
        servidor.registrar(RUTA + "/Alta", args -> alta(servidor, args));
    }

    /** Alta(usuario, tarjeta, cuenta, identificador): the same id again for the same card and device. */
    static Nodo alta(ServidorWsMobile servidor, Map<String, String> args) throws Exception {
        JSONObject usuario = servidor.usuarioPorUsuario(arg(args, "usuario"));
        String tarjeta = arg(args, "tarjeta");
        JSONObject cuenta = servidor.cuentaPorTarjeta(tarjeta);
        if (usuario == null || cuenta == null || !cuenta.optBoolean("Activa")
                || cuenta != servidor.cuentaDeUsuario(usuario.getString("Id"), arg(args, "cuenta"))) {
            return Nodo.resultado();
        }
        JSONArray enrolamientos = servidor.datos().optJSONArray("Enrolamientos");
        if (enrolamientos == null) {
            enrolamientos = new JSONArray();
            servidor.datos().put("Enrolamientos", enrolamientos);
        }
        for (int i = 0; i < enrolamientos.length(); i++) {
            JSONObject e = enrolamientos.getJSONObject(i);
            if (e.getString("NumTarjeta").equals(tarjeta) && e.getString("Identificador").equals(arg(args, "identificador"))) {
                return Nodo.resultado().texto(e.getString("IdEnrolamiento"));
            }
        }
        String id = String.format("ENR-%06d", enrolamientos.length() + 1);
        enrolamientos.put(new JSONObject().put("IdEnrolamiento", id).put("NumTarjeta", tarjeta)
                .put("Identificador", arg(args, "identificador")).put("IdUsuario", usuario.getString("Id")));
        return Nodo.resultado().texto(id);
    }
}
