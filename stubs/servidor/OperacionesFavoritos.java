/*
 * Stand-in for the card service's "my cards and favourites" operations of wsMobile: GetFavoritos,
 * InsertaFavorito, ActualizaAliasFavorito, EliminaFavorito, AgregarTarjeta, ActualizaAlias and
 * EliminarTarjeta. Not the real service.
 */
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import servidor.ServidorWsMobile.Nodo;
import servidor.ServidorWsMobile.Operacion;

/**
 * Each user keeps its favourite cards under "Favoritos": IdFavorito, Tarjeta, NumCuenta, Producto,
 * ProductoDesc, Alias. Cards that exist but belong to nobody are in the top-level
 * "TarjetasSinRegistrar" (the account fields of Login plus FechaExpiracion "MMYY").
 */
public class OperacionesFavoritos {

    static final String[] CAMPOS_FAVORITO = {"IdFavorito", "Tarjeta", "NumCuenta", "Producto", "ProductoDesc", "Alias"};

    private final ServidorWsMobile servidor;

    private OperacionesFavoritos(ServidorWsMobile servidor) {
        this.servidor = servidor;
    }

    public static void registrar(ServidorWsMobile servidor) {
        OperacionesFavoritos ops = new OperacionesFavoritos(servidor);
        servidor.registrar("GetFavoritos", ops::getFavoritos);
        servidor.registrar("InsertaFavorito", ops::insertaFavorito);
        servidor.registrar("ActualizaAliasFavorito", ops::actualizaAliasFavorito);
        servidor.registrar("EliminaFavorito", ops::eliminaFavorito);
        servidor.registrar("AgregarTarjeta", ops::agregarTarjeta);
        servidor.registrar("ActualizaAlias", ops::actualizaAlias);
        servidor.registrar("EliminarTarjeta", ops::eliminarTarjeta);
    }

    /** GetFavoritos(idUsuario): one complex child per favourite (an empty Alias is an empty element). */
    Nodo getFavoritos(Map<String, String> args) {
        Nodo r = Nodo.resultado();
        for (JSONObject f : ServidorWsMobile.objetos(servidor.usuarioPorId(Operacion.arg(args, "idUsuario")), "Favoritos")) {
            r.agregar(new Nodo("Favorito").copiar(f, CAMPOS_FAVORITO));
        }
        return r;
    }

    /** InsertaFavorito(idUser, tarjeta, alias): Exito "true" for another user's card not yet a favourite. */
    Nodo insertaFavorito(Map<String, String> args) throws JSONException {
        JSONObject usuario = servidor.usuarioPorId(Operacion.arg(args, "idUser"));
        String tarjeta = Operacion.arg(args, "tarjeta").trim();
        JSONObject cuenta = servidor.cuentaPorTarjeta(tarjeta);
        if (usuario == null || cuenta == null || servidor.usuarioDeCuenta(cuenta.optString("NumCuenta")) == usuario
                || indice(usuario.optJSONArray("Favoritos"), "Tarjeta", tarjeta) >= 0) {
            return Nodo.resultado().agregar("Exito", "false");
        }
        int id = 50;
        for (JSONObject u : servidor.usuarios()) {
            for (JSONObject f : ServidorWsMobile.objetos(u, "Favoritos")) {
                id = Math.max(id, f.optInt("IdFavorito"));
            }
        }
        usuario.append("Favoritos", new JSONObject().put("IdFavorito", String.valueOf(id + 1)).put("Tarjeta", tarjeta)
                .put("NumCuenta", cuenta.optString("NumCuenta")).put("Producto", cuenta.optString("Prod"))
                .put("ProductoDesc", cuenta.optString("TipoCuenta")).put("Alias", Operacion.arg(args, "alias")));
        return Nodo.resultado().agregar("Exito", "true");
    }

    /** ActualizaAliasFavorito(idFavorito, alias): Exito "false" when no user has that favourite. */
    Nodo actualizaAliasFavorito(Map<String, String> args) throws JSONException {
        for (JSONObject u : servidor.usuarios()) {
            JSONArray favoritos = u.optJSONArray("Favoritos");
            int i = indice(favoritos, "IdFavorito", Operacion.arg(args, "idFavorito"));
            if (i >= 0) {
                favoritos.getJSONObject(i).put("Alias", Operacion.arg(args, "alias"));
                return Nodo.resultado().agregar("Exito", "true");
            }
        }
        return Nodo.resultado().agregar("Exito", "false");
    }

    /** EliminaFavorito(idUser, idFavorito): removes the user's favourite. */
    Nodo eliminaFavorito(Map<String, String> args) {
        JSONObject usuario = servidor.usuarioPorId(Operacion.arg(args, "idUser"));
        JSONArray favoritos = usuario == null ? null : usuario.optJSONArray("Favoritos");
        int i = indice(favoritos, "IdFavorito", Operacion.arg(args, "idFavorito"));
        if (i < 0) {
            return respuesta(false, "La tarjeta favorita no existe.");
        }
        favoritos.remove(i);
        return respuesta(true, "Tarjeta eliminada de favoritos.");
    }

    /**
     * AgregarTarjeta(id, numTarjeta, fechaExpiracion, alias): moves an unregistered card whose
     * expiry matches into the user's accounts, so the next Login lists it.
     */
    Nodo agregarTarjeta(Map<String, String> args) throws JSONException {
        JSONObject usuario = servidor.usuarioPorId(Operacion.arg(args, "id"));
        String tarjeta = Operacion.arg(args, "numTarjeta").trim();
        JSONArray libres = servidor.datos().optJSONArray("TarjetasSinRegistrar");
        int i = indice(libres, "NumTarjeta", tarjeta);
        if (usuario == null) {
            return respuesta(false, "El usuario no existe.");
        } else if (i < 0) {
            return respuesta(false, servidor.cuentaPorTarjeta(tarjeta) != null
                    ? "La tarjeta ya está registrada." : "La tarjeta no existe.");
        } else if (!libres.getJSONObject(i).optString("FechaExpiracion").equals(Operacion.arg(args, "fechaExpiracion"))) {
            return respuesta(false, "La fecha de vencimiento no corresponde a la tarjeta.");
        }
        JSONObject cuenta = (JSONObject) libres.remove(i);
        cuenta.remove("FechaExpiracion");
        cuenta.put("Alias", Operacion.arg(args, "alias"));
        usuario.append("Cuentas", cuenta);
        return respuesta(true, "Tarjeta agregada.");
    }

    /** ActualizaAlias(numCuenta, idUser, alias): Exito "false" if the account is not the user's. */
    Nodo actualizaAlias(Map<String, String> args) throws JSONException {
        JSONObject cuenta = servidor.cuentaDeUsuario(Operacion.arg(args, "idUser"), Operacion.arg(args, "numCuenta"));
        if (cuenta == null) {
            return Nodo.resultado().agregar("Exito", "false");
        }
        cuenta.put("Alias", Operacion.arg(args, "alias"));
        return Nodo.resultado().agregar("Exito", "true");
    }

    /** EliminarTarjeta(id, numCuenta): takes the account off the user. */
    Nodo eliminarTarjeta(Map<String, String> args) {
        JSONObject usuario = servidor.usuarioPorId(Operacion.arg(args, "id"));
        JSONArray cuentas = usuario == null ? null : usuario.optJSONArray("Cuentas");
        int i = indice(cuentas, "NumCuenta", Operacion.arg(args, "numCuenta"));
        if (i < 0) {
            return respuesta(false, OperacionesClabes.MSG_CUENTA);
        }
        cuentas.remove(i);
        return respuesta(true, "Tarjeta eliminada.");
    }

    /** Position of the object whose campo equals valor, or -1 (also for a null array). */
    static int indice(JSONArray arreglo, String campo, String valor) {
        for (int i = 0; arreglo != null && i < arreglo.length(); i++) {
            JSONObject o = arreglo.optJSONObject(i);
            if (o != null && o.optString(campo).equals(valor)) {
                return i;
            }
        }
        return -1;
    }

    private static Nodo respuesta(boolean exito, String mensaje) {
        return Nodo.resultado().agregar("Success", String.valueOf(exito)).agregar("UserResponse", mensaje);
    }
}
