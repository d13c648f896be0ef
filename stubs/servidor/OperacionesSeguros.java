/*
 * Stand-in for the BrirolioApi SOAP service (secure id and car insurance quotes) that
 * BrirolioApiInterface calls. Each reply's Result holds one text property "JSONObject" with the
 * JSON the screens read ({Codigo, Resultado, MensajeRespuesta}). Data: "Seguros" of the data file.
 */
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import servidor.ServidorWsMobile.Nodo;

import static servidor.ServidorWsMobile.Operacion.arg;
import static servidor.ServidorWsMobile.objetos;

public class OperacionesSeguros {

    public static final String RUTA = "/BrirolioApi.asmx";
    /** Fields of each quote as ObtenerCotizaciones sends them (DiasVencer is added). */
    static final String[] CAMPOS_COTIZACION = {"idCotizacion", "Estatus", "Modelo", "Marca", "Tipo",
            "Subtipo", "Noseriecoche", "PrimaTotal", "Descripcion", "FechaRegistro", "FechaAsignacion", "Folio"};

    private final ServidorWsMobile servidor;

    private OperacionesSeguros(ServidorWsMobile servidor) {
        this.servidor = servidor;
    }

    public static void registrar(ServidorWsMobile servidor) {
        OperacionesSeguros ops = new OperacionesSeguros(servidor);
        servidor.contextoSoap(RUTA);
        servidor.registrar(RUTA + "/Login", ops::login);
        servidor.registrar(RUTA + "/ObtenerPrimas", args -> lista(ops.catalogo("Primas"), "IdPrima", "Vigencia", "PrimaTotal"));
        servidor.registrar(RUTA + "/ObtenerMarcas", args -> lista(ops.catalogo("Marcas"), "IdMarca", "Marca"));
        servidor.registrar(RUTA + "/ObtenerModelos", args -> lista(ops.catalogo("Modelos"), "IdModelo", "Modelo"));
        servidor.registrar(RUTA + "/ObtenerTipos", args -> lista(objetos(porId(ops.catalogo("Marcas"), "IdMarca", arg(args, "idMarca")), "Tipos"), "IdTipo", "Tipo"));
        servidor.registrar(RUTA + "/ObtenerSubtipos", args -> lista(objetos(ops.tipo(arg(args, "idTipo")), "Subtipos"), "IdSubtipo", "Subtipo"));
        servidor.registrar(RUTA + "/GuardarCotizacion", ops::guardar);
        servidor.registrar(RUTA + "/ObtenerCotizaciones", ops::cotizaciones);
        servidor.registrar(RUTA + "/AsignarNumeroCotizacion", ops::asignarNumero);
        servidor.registrar(RUTA + "/PagarCotizacion", ops::pagar);
        servidor.registrar(RUTA + "/EliminarCotizacion", ops::eliminar);
    }

    /** The Result: the JSON text {Codigo, Resultado, MensajeRespuesta} in "JSONObject". */
    static Nodo respuesta(int codigo, Object resultado, String mensaje) throws Exception {
        JSONObject json = new JSONObject().put("Codigo", codigo).put("Resultado", resultado).put("MensajeRespuesta", mensaje);
        return Nodo.resultado().agregar("JSONObject", json.toString());
    }

    static Nodo lista(List<JSONObject> objetos, String... campos) throws Exception {
        JSONArray arreglo = new JSONArray();
        for (JSONObject o : objetos) {
            arreglo.put(new JSONObject(o, campos));
        }
        return respuesta(0, arreglo, "");
    }

    static JSONObject porId(List<JSONObject> lista, String campo, String valor) {
        for (JSONObject o : lista) {
            if (o.optString(campo).equals(valor.trim())) {
                return o;
            }
        }
        return null;
    }

    List<JSONObject> catalogo(String nombre) throws Exception {
        return objetos(servidor.datos().getJSONObject("Seguros"), nombre);
    }

    JSONObject tipo(String idTipo) throws Exception {
        for (JSONObject marca : catalogo("Marcas")) {
            JSONObject tipo = porId(objetos(marca, "Tipos"), "IdTipo", idTipo);
            if (tipo != null) {
                return tipo;
            }
        }
        return null;
    }

    /** Login(usuario, contrasenia): a new secure id for the user. */
    Nodo login(Map<String, String> args) throws Exception {
        JSONObject u = servidor.usuarioPorUsuario(arg(args, "usuario"));
        if (u == null || !u.optString("Contrasenia").equals(arg(args, "contrasenia"))) {
            return respuesta(1, "", OperacionesSesion.MSG_LOGIN_INVALIDO);
        }
        String secureId = UUID.randomUUID().toString();
        u.put("SecureId", secureId);
        return respuesta(0, secureId, "");
    }

    /** GuardarCotizacion: stores a quote of the user for a prima and a car of the catalogues. */
    Nodo guardar(Map<String, String> args) throws Exception {
        JSONObject u = servidor.usuarioPorId(arg(args, "id"));
        if (u == null || !u.optString("Usuario").equalsIgnoreCase(arg(args, "usuario").trim())) {
            return respuesta(1, "", "El usuario no existe.");
        }
        JSONObject prima = porId(catalogo("Primas"), "IdPrima", arg(args, "idPrima"));
        JSONObject marca = porId(catalogo("Marcas"), "IdMarca", arg(args, "idMarca"));
        JSONObject tipo = porId(objetos(marca, "Tipos"), "IdTipo", arg(args, "idTipo"));
        JSONObject subtipo = porId(objetos(tipo, "Subtipos"), "IdSubtipo", arg(args, "idSubtipo"));
        JSONObject modelo = porId(catalogo("Modelos"), "IdModelo", arg(args, "idModelo"));
        if (prima == null || subtipo == null || modelo == null || arg(args, "noSerie").trim().isEmpty()) {
            return respuesta(1, "", "Los datos del auto o la prima no son válidos.");
        }
        int id = 0;
        for (JSONObject c : catalogo("Cotizaciones")) {
            id = Math.max(id, c.getInt("idCotizacion"));
        }
        JSONObject cotizacion = new JSONObject().put("idCotizacion", id + 1).put("IdUsuario", u.getString("Id"))
                .put("IdPrima", prima.getInt("IdPrima")).put("Estatus", Boolean.parseBoolean(arg(args, "estatus")))
                .put("Marca", marca.getString("Marca")).put("Modelo", modelo.getString("Modelo"))
                .put("Tipo", tipo.getString("Tipo")).put("Subtipo", subtipo.getString("Subtipo"))
                .put("Noseriecoche", arg(args, "noSerie").trim()).put("PrimaTotal", prima.getString("PrimaTotal"))
                .put("Descripcion", prima.getString("Descripcion")).put("FechaRegistro", LocalDate.now() + "T00:00:00")
                .put("FechaAsignacion", "").put("Folio", "").put("FechaVencimiento", "");
        servidor.datos().getJSONObject("Seguros").getJSONArray("Cotizaciones").put(cotizacion);
        return respuesta(0, id + 1, "Cotización guardada.");
    }

    /** ObtenerCotizaciones(email): the user's quotes, DiasVencer counted from today. */
    Nodo cotizaciones(Map<String, String> args) throws Exception {
        JSONObject u = null;
        for (JSONObject candidato : servidor.usuarios()) {
            if (candidato.optString("Email").equalsIgnoreCase(arg(args, "email").trim())) {
                u = candidato;
            }
        }
        JSONArray arreglo = new JSONArray();
        for (JSONObject c : catalogo("Cotizaciones")) {
            if (u != null && c.optString("IdUsuario").equals(u.optString("Id"))) {
                String vence = c.optString("FechaVencimiento");
                long dias = vence.isEmpty() ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(vence.substring(0, 10)));
                arreglo.put(new JSONObject(c, CAMPOS_COTIZACION).put("DiasVencer", dias < 0 ? "Seguro Vencido" : String.valueOf(dias)));
            }
        }
        return u == null ? respuesta(1, arreglo, "El usuario no existe.") : respuesta(0, arreglo, "");
    }

    /** The quote's folio, giving it one the first time. */
    static String folio(JSONObject cotizacion) throws Exception {
        if (cotizacion.optString("Folio").isEmpty()) {
            cotizacion.put("Folio", String.format("POL-%06d", cotizacion.getInt("idCotizacion")));
        }
        return cotizacion.getString("Folio");
    }

    Nodo asignarNumero(Map<String, String> args) throws Exception {
        JSONObject c = porId(catalogo("Cotizaciones"), "idCotizacion", arg(args, "idCotizacion"));
        return c == null ? respuesta(1, "", "La cotización no existe.") : respuesta(0, folio(c), "");
    }

    /** PagarCotizacion(idCotizacion, numCuenta): charges the premium and issues the policy. */
    Nodo pagar(Map<String, String> args) throws Exception {
        JSONObject c = porId(catalogo("Cotizaciones"), "idCotizacion", arg(args, "idCotizacion"));
        if (c == null || c.getBoolean("Estatus")) {
            return respuesta(1, "", c == null ? "La cotización no existe." : "La póliza ya está pagada.");
        }
        JSONObject cuenta = servidor.cuentaDeUsuario(c.getString("IdUsuario"), arg(args, "numCuenta"));
        if (cuenta == null || !cuenta.optBoolean("Activa")) {
            return respuesta(1, "", "La cuenta no está activa o no es del usuario.");
        }
        JSONObject saldos = cuenta.getJSONObject("Saldos");
        BigDecimal monto = new BigDecimal(c.getString("PrimaTotal"));
        BigDecimal disponible = new BigDecimal(saldos.getString("CreditoDisp"));
        if (disponible.compareTo(monto) < 0) {
            return respuesta(1, "", "Saldo insuficiente para pagar la póliza.");
        }
        BigDecimal saldo = new BigDecimal(saldos.getString("Saldo"));
        saldos.put("CreditoDisp", disponible.subtract(monto).toPlainString());
        saldos.put("Saldo", ("true".equals(cuenta.optString("DisponeCredito")) ? saldo.add(monto) : saldo.subtract(monto)).toPlainString());
        LocalDate hoy = LocalDate.now();
        int meses = porId(catalogo("Primas"), "IdPrima", c.optString("IdPrima")).getInt("Meses");
        c.put("Estatus", true).put("FechaAsignacion", hoy + "T00:00:00").put("FechaVencimiento", hoy.plusMonths(meses) + "T00:00:00");
        return respuesta(0, folio(c), "Pago realizado.");
    }

    /** EliminarCotizacion(idCotizacion): deletes a quote not yet paid. */
    Nodo eliminar(Map<String, String> args) throws Exception {
        JSONArray cotizaciones = servidor.datos().getJSONObject("Seguros").getJSONArray("Cotizaciones");
        for (int i = 0; i < cotizaciones.length(); i++) {
            JSONObject c = cotizaciones.getJSONObject(i);
            if (c.optString("idCotizacion").equals(arg(args, "idCotizacion").trim())) {
                if (c.getBoolean("Estatus")) {
                    return respuesta(1, "", "No se puede eliminar una póliza pagada.");
                }
                cotizaciones.remove(i);
                return respuesta(0, "", "Cotización eliminada.");
            }
        }
        return respuesta(1, "", "La cotización no existe.");
    }
}
