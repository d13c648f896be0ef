/*
 * Stand-in for the movements and statements of the card service: the wsMobile operations
 * GetMovimientosPorTipo and GetEdosCuenta, and the statement service's CreatePDF.ashx, which
 * makes a small real PDF. Not the real service.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import servidor.ServidorWsMobile.Nodo;
import servidor.ServidorWsMobile.Operacion;

/**
 * Each account of the data file keeps its movements under "Movimientos": Dias (offset from the
 * day the server starts, e.g. -3), Tipo (DIA, TRANSFERENCIA or HISTORICO), Cargo, Descripcion,
 * NumAutorizacion, RFC. At start each one gets its Fecha ("yyyy-MM-ddT12:00:00"); its account's
 * "GrupoLiquidacion" goes into the statements.
 */
public class OperacionesMovimientos {

    public static final String DIA = "Dia";
    public static final String TRANSFERENCIA = "Transferencia";
    public static final String HISTORICO = "Historico";
    static final int TAM_PAGINA = 5;
    static final String MSG_SIN_REGISTROS = "No hay registros para la busqueda solicitada";
    static final String[] CAMPOS_MOVIMIENTO = {"Fecha", "Cargo", "Descripcion", "NumAutorizacion", "RFC"};

    private final ServidorWsMobile servidor;

    private OperacionesMovimientos(ServidorWsMobile servidor) {
        this.servidor = servidor;
    }

    public static void registrar(ServidorWsMobile servidor) {
        for (JSONObject u : servidor.usuarios()) {
            for (JSONObject c : ServidorWsMobile.objetos(u, "Cuentas")) {
                for (JSONObject m : ServidorWsMobile.objetos(c, "Movimientos")) {
                    try {
                        m.put("Fecha", fecha(m.optInt("Dias")));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        OperacionesMovimientos ops = new OperacionesMovimientos(servidor);
        servidor.registrar("GetMovimientosPorTipo", ops::movimientosPorTipo);
        servidor.registrar("GetEdosCuenta", ops::edosCuenta);
        servidor.contexto("/CreatePDF.ashx", ops::crearPdf);
    }

    /**
     * Records a movement of today in the account (tipo DIA, TRANSFERENCIA or HISTORICO), e.g. a
     * transfer made through another operation. Call it while holding the data (operations do).
     */
    public static JSONObject registrarMovimiento(JSONObject cuenta, String tipo, String cargo,
            String descripcion, String numAutorizacion, String rfc) throws JSONException {
        JSONObject m = new JSONObject().put("Dias", 0).put("Tipo", tipo).put("Cargo", cargo)
                .put("Descripcion", descripcion).put("NumAutorizacion", numAutorizacion)
                .put("RFC", rfc).put("Fecha", fecha(0));
        if (!cuenta.has("Movimientos")) {
            cuenta.put("Movimientos", new JSONArray());
        }
        cuenta.getJSONArray("Movimientos").put(m);
        return m;
    }

    static String fecha(int dias) {
        return LocalDate.now().plusDays(dias) + "T12:00:00";
    }

    /**
     * GetMovimientosPorTipo(numeroDeCuenta, Email, Pagina, tipo, fechainicio, fechaFin): tipo 0
     * the day's movements, 3 the transfers, 1 the history, newest first, TAM_PAGINA a page.
     */
    Nodo movimientosPorTipo(Map<String, String> args) {
        JSONObject usuario = servidor.usuarioDeCuenta(Operacion.arg(args, "numeroDeCuenta"));
        if (usuario == null || !usuario.optString("Email").equalsIgnoreCase(Operacion.arg(args, "Email"))) {
            throw new ServidorWsMobile.FallaSoap("La cuenta no existe o no pertenece al usuario.");
        }
        String tipo = Map.of("0", DIA, "3", TRANSFERENCIA, "1", HISTORICO).get(Operacion.arg(args, "tipo"));
        String inicio = Operacion.arg(args, "fechainicio");
        String fin = Operacion.arg(args, "fechaFin");
        List<JSONObject> hallados = new ArrayList<>();
        for (JSONObject m : ServidorWsMobile.objetos(servidor.cuentaPorNumero(Operacion.arg(args, "numeroDeCuenta")), "Movimientos")) {
            String f = m.optString("Fecha");
            if (m.optString("Tipo").equals(tipo) && f.compareTo(inicio) >= 0 && f.compareTo(fin) <= 0) {
                hallados.add(m);
            }
        }
        Nodo r = Nodo.resultado();
        if (hallados.isEmpty()) {
            return r.agregar("Success", "false").agregar("UserResponse", MSG_SIN_REGISTROS);
        }
        hallados.sort(Comparator.comparing((JSONObject m) -> m.optString("Fecha")).reversed());
        int pagina = Integer.parseInt(Operacion.arg(args, "Pagina").trim());
        r.agregar("Success", "true").agregar("Paginas", (hallados.size() + TAM_PAGINA - 1) / TAM_PAGINA);
        Nodo lista = r.hijo("Movimientos");
        for (int i = pagina * TAM_PAGINA; i >= 0 && i < hallados.size() && i < (pagina + 1) * TAM_PAGINA; i++) {
            lista.agregar(new Nodo("Movimiento").copiar(hallados.get(i), CAMPOS_MOVIMIENTO));
        }
        return r;
    }

    /** GetEdosCuenta(numeroDeCuenta): one period per month with movements, newest first. */
    Nodo edosCuenta(Map<String, String> args) {
        JSONObject cuenta = servidor.cuentaPorNumero(Operacion.arg(args, "numeroDeCuenta"));
        if (cuenta == null) {
            return Nodo.resultado().agregar("Success", "0").agregar("UserResponse", "La cuenta no existe.");
        }
        TreeSet<String> meses = new TreeSet<>(Comparator.reverseOrder());
        for (JSONObject m : ServidorWsMobile.objetos(cuenta, "Movimientos")) {
            meses.add(m.optString("Fecha").substring(0, 7));
        }
        Nodo r = Nodo.resultado().agregar("Success", "1");
        Nodo lista = r.hijo("DatosEdosCuentas");
        for (String mes : meses) {
            lista.agregar(new Nodo("EdoCuenta").agregar("GrupoLiquidacion", cuenta.optString("GrupoLiquidacion"))
                    .agregar("Mes", Integer.parseInt(mes.substring(5))).agregar("Anio", mes.substring(0, 4)));
        }
        return r;
    }

    /** CreatePDF.ashx?NumCuenta=&Grupo=&M=&Y=&Prod=&S=: the period's statement, or 404. */
    void crearPdf(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = new HashMap<>();
            String consulta = ex.getRequestURI().getRawQuery();
            for (String par : consulta == null ? new String[0] : consulta.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    q.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
            List<String> lineas = new ArrayList<>();
            synchronized (servidor.datos()) {
                String numCuenta = q.getOrDefault("NumCuenta", "");
                JSONObject usuario = servidor.usuarioDeCuenta(numCuenta);
                JSONObject cuenta = servidor.cuentaPorNumero(numCuenta);
                String periodo;
                try {
                    periodo = String.format("%04d-%02d", Integer.parseInt(q.get("Y")), Integer.parseInt(q.get("M")));
                } catch (NumberFormatException e) {
                    periodo = "";
                }
                if (cuenta != null && usuario.optString("Sesion").equals(q.get("S"))
                        && cuenta.optString("GrupoLiquidacion").equals(q.get("Grupo"))) {
                    List<JSONObject> movs = new ArrayList<>();
                    for (JSONObject m : ServidorWsMobile.objetos(cuenta, "Movimientos")) {
                        if (m.optString("Fecha").startsWith(periodo + "-")) {
                            movs.add(m);
                        }
                    }
                    movs.sort(Comparator.comparing((JSONObject m) -> m.optString("Fecha")));
                    if (!movs.isEmpty()) {
                        lineas.add("Estado de cuenta " + cuenta.optString("TipoCuenta"));
                        lineas.add("Titular: " + cuenta.optString("NombreCuenta"));
                        lineas.add("Cuenta: " + numCuenta + "   Tarjeta: " + cuenta.optString("NumTarjeta"));
                        lineas.add("Periodo: " + periodo);
                        lineas.add("");
                        for (JSONObject m : movs) {
                            lineas.add(m.optString("Fecha").substring(0, 10) + "   " + m.optString("Descripcion")
                                    + "   Aut. " + m.optString("NumAutorizacion") + "   " + m.optString("Cargo"));
                        }
                    }
                }
            }
            if (lineas.isEmpty()) {
                ServidorWsMobile.responder(ex, 404, "text/plain; charset=utf-8",
                        "No existe el estado de cuenta solicitado".getBytes(StandardCharsets.UTF_8));
            } else {
                ServidorWsMobile.responder(ex, 200, "application/pdf", pdf(lineas));
            }
        } finally {
            ex.close();
        }
    }

    /** A one-page PDF (Helvetica, WinAnsi) with one text line per entry. */
    static byte[] pdf(List<String> lineas) {
        StringBuilder texto = new StringBuilder("BT /F1 10 Tf 40 810 Td 14 TL\n");
        for (String linea : lineas) {
            texto.append('(').append(linea.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        }
        texto.append("ET");
        String[] objetos = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objetos.length + 1) + "\n0000000000 65535 f \n");
        escribir(out, "%PDF-1.4\n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            escribir(out, (i + 1) + " 0 obj\n" + objetos[i] + "\nendobj\n");
        }
        int inicioXref = out.size();
        escribir(out, xref + "trailer\n<< /Size " + (objetos.length + 1) + " /Root 1 0 R >>\nstartxref\n" + inicioXref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void escribir(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
