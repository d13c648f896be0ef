/*
 * Stand-in for the wsMobile session and profile operations (part of ServidorWsMobile). Not the
 * real service.
 */
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

import servidor.ServidorWsMobile.FallaSoap;
import servidor.ServidorWsMobile.Nodo;
import servidor.ServidorWsMobile.Operacion;

/**
 * Session, profile and balance operations of wsMobile: Login, GetSaldoCuentaUsuario,
 * RecuperarContraseniaConDatos, ActualizarUsuario and RegistrarUsuario.
 */
public class OperacionesSesion {

    static final String MSG_LOGIN_INVALIDO = "Usuario o contraseña incorrectos.";

    /** Profile fields of UserBrirolio, in the order the service sends them. */
    static final String[] CAMPOS_USUARIO = {"Id", "Nombre", "CodigoPostal", "RFC", "Telefono",
            "Celular", "Email", "Usuario", "Sexo", "FechaDeNacimiento", "Sesion"};
    /** Fields of each Cuenta in the login reply. */
    static final String[] CAMPOS_CUENTA = {"NumTarjeta", "NumCuenta", "NombreCuenta", "TipoCuenta",
            "Prod", "DisponeCredito", "RecibeTransferencia", "TransfiereOnline", "CambiaNIP",
            "TipoProd", "Alias", "CLABE"};
    /** Fields of Saldos copied from the account's data (EstadoOperativo comes from Activa). */
    static final String[] CAMPOS_SALDOS = {"DiaCorte", "PagoMinimo", "FechaLimitePago",
            "LimiteCredito", "CreditoDisp", "Saldo"};

    private final ServidorWsMobile servidor;

    private OperacionesSesion(ServidorWsMobile servidor) {
        this.servidor = servidor;
    }

    public static void registrar(ServidorWsMobile servidor) {
        OperacionesSesion ops = new OperacionesSesion(servidor);
        servidor.registrar("Login", ops::login);
        servidor.registrar("GetSaldoCuentaUsuario", ops::saldoCuentaUsuario);
        servidor.registrar("RecuperarContraseniaConDatos", ops::recuperarContrasenia);
        servidor.registrar("ActualizarUsuario", ops::actualizarUsuario);
        servidor.registrar("RegistrarUsuario", ops::registrarUsuario);
    }

    /** Login(usuario, contrasenia): Success + UserBrirolio, or Success=false + UserResponse. */
    Nodo login(Map<String, String> args) {
        String usuario = Operacion.arg(args, "usuario");
        String contrasenia = Operacion.arg(args, "contrasenia");
        JSONObject u = servidor.usuarioPorUsuario(usuario);
        Nodo r = Nodo.resultado();
        if (u == null || usuario.trim().isEmpty() || !u.optString("Contrasenia").equals(contrasenia)) {
            return r.agregar("Success", "false").agregar("UserResponse", MSG_LOGIN_INVALIDO);
        }
        return r.agregar("Success", "true").agregar(usuarioBrirolio(u));
    }

    /** GetSaldoCuentaUsuario(NumCuenta, IdUser): DisponeCredito + Saldos; Fault if not the user's. */
    Nodo saldoCuentaUsuario(Map<String, String> args) {
        JSONObject cuenta = servidor.cuentaDeUsuario(Operacion.arg(args, "IdUser"),
                Operacion.arg(args, "NumCuenta"));
        if (cuenta == null) {
            throw new FallaSoap("La cuenta no existe o no pertenece al usuario.");
        }
        return respuestaSaldo(cuenta);
    }

    /** RecuperarContraseniaConDatos(..., CorreoElectronico, ...): a bare "true" when a user has that e-mail, else "false". */
    Nodo recuperarContrasenia(Map<String, String> args) {
        String correo = Operacion.arg(args, "CorreoElectronico").trim();
        for (JSONObject u : servidor.usuarios()) {
            if (!correo.isEmpty() && u.optString("Email").equalsIgnoreCase(correo)) {
                return Nodo.resultado().texto("true");
            }
        }
        return Nodo.resultado().texto("false");
    }

    /** ActualizarUsuario(..., id, ..., contrasenia): stores the profile fields; a non-empty contrasenia becomes the password. */
    Nodo actualizarUsuario(Map<String, String> args) throws Exception {
        JSONObject u = servidor.usuarioPorId(Operacion.arg(args, "id"));
        Nodo r = Nodo.resultado();
        if (u == null) {
            return r.agregar("Success", "false").agregar("UserResponse", "El usuario no existe.");
        }
        String[][] campos = {{"celular", "Celular"}, {"correo", "Email"}, {"codigoPostal", "CodigoPostal"},
                {"fechaNacimiento", "FechaDeNacimiento"}, {"telefono", "Telefono"},
                {"nombreCompleto", "Nombre"}, {"RFC", "RFC"}, {"sexo", "Sexo"}};
        for (String[] campo : campos) {
            if (args.containsKey(campo[0])) {
                u.put(campo[1], args.get(campo[0]));
            }
        }
        String contrasenia = Operacion.arg(args, "contrasenia");
        if (!contrasenia.isEmpty()) {
            u.put("Contrasenia", contrasenia);
        }
        return r.agregar("Success", "true").agregar("UserResponse", "Usuario actualizado.");
    }

    /**
     * RegistrarUsuario(nombreCompleto, RFC, ..., usuario, contrasenia, numTarjeta, fechaExpiracion):
     * creates the user with the card of "TarjetasSinRegistrar" whose FechaExpiracion (MMYY)
     * matches; the card becomes the user's account. Success "true", else "false" + UserResponse.
     */
    Nodo registrarUsuario(Map<String, String> args) throws JSONException {
        String numTarjeta = Operacion.arg(args, "numTarjeta");
        String usuario = Operacion.arg(args, "usuario").trim();
        Nodo r = Nodo.resultado();
        if (servidor.cuentaPorTarjeta(numTarjeta) != null) {
            return r.agregar("Success", "false").agregar("UserResponse", "La tarjeta ya está registrada.");
        }
        if (usuario.isEmpty() || servidor.usuarioPorUsuario(usuario) != null) {
            return r.agregar("Success", "false").agregar("UserResponse", "Ya existe un usuario con ese correo.");
        }
        JSONArray libres = servidor.datos().optJSONArray("TarjetasSinRegistrar");
        for (int i = 0; libres != null && i < libres.length(); i++) {
            JSONObject cuenta = libres.getJSONObject(i);
            if (cuenta.optString("NumTarjeta").equals(numTarjeta)
                    && cuenta.optString("FechaExpiracion").equals(Operacion.arg(args, "fechaExpiracion"))) {
                libres.remove(i);
                int id = 0;
                for (JSONObject u : servidor.usuarios()) {
                    id = Math.max(id, u.optInt("Id"));
                }
                servidor.datos().getJSONArray("usuarios").put(new JSONObject().put("Id", String.valueOf(id + 1))
                        .put("Usuario", usuario).put("Contrasenia", Operacion.arg(args, "contrasenia"))
                        .put("Nombre", Operacion.arg(args, "nombreCompleto")).put("CodigoPostal", Operacion.arg(args, "codigoPostal"))
                        .put("RFC", Operacion.arg(args, "RFC")).put("Telefono", Operacion.arg(args, "telefono"))
                        .put("Celular", Operacion.arg(args, "celular")).put("Email", Operacion.arg(args, "correoElectronico"))
                        .put("Sexo", Operacion.arg(args, "sexo")).put("FechaDeNacimiento", Operacion.arg(args, "fechaNacimiento"))
                        .put("Sesion", UUID.randomUUID().toString()).put("Cuentas", new JSONArray().put(cuenta)));
                return r.agregar("Success", "true").agregar("UserResponse", "Usuario registrado.");
            }
        }
        return r.agregar("Success", "false").agregar("UserResponse", "La tarjeta o su fecha de vencimiento no son válidas.");
    }

    /** {@code <UserBrirolio>}: the profile plus one {@code <Cuenta>} per account. */
    public static Nodo usuarioBrirolio(JSONObject usuario) {
        Nodo nodo = new Nodo("UserBrirolio").copiar(usuario, CAMPOS_USUARIO);
        Nodo cuentas = nodo.hijo("Cuentas");
        for (JSONObject c : ServidorWsMobile.objetos(usuario, "Cuentas")) {
            cuentas.agregar(cuenta(c));
        }
        return nodo;
    }

    /** One {@code <Cuenta>} as in the login reply. */
    public static Nodo cuenta(JSONObject cuenta) {
        return new Nodo("Cuenta").copiar(cuenta, CAMPOS_CUENTA);
    }

    /** Result of a balance query: DisponeCredito + Saldos (also for ConsultaEstadoTarjeta). */
    public static Nodo respuestaSaldo(JSONObject cuenta) {
        Nodo r = Nodo.resultado().agregar("DisponeCredito", cuenta.opt("DisponeCredito"));
        r.hijo("Saldos")
                .copiar(cuenta.optJSONObject("Saldos"), CAMPOS_SALDOS)
                .agregar("EstadoOperativo", cuenta.optBoolean("Activa") ? "true" : "false");
        return r;
    }
}
