/*
 * Stand-in for the "wsMobile" card service (SOAP 1.1, ASMX style) and the app's other remote
 * endpoints (statement PDF, barcode image, JSON-in-SOAP API, toll enrolment). It serves the data of
 * /servidor/datos-wsmobile.json on 127.0.0.1 for the tests and the start program; every reply is
 * computed from the request and that data. Not the real service.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorWsMobile {

    public static final String RECURSO_DATOS = "/servidor/datos-wsmobile.json";
    public static final String RUTA_WSMOBILE = "/wsMobile.asmx";
    static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS_WSMOBILE = "wsMobile";

    private final HttpServer servidor;
    private final ExecutorService hilos;
    private final JSONObject datos;
    private final Map<String, Operacion> operaciones = new ConcurrentHashMap<>();
    private final List<String> llamadas = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** One wsMobile operation: the request arguments in, the Result element out. */
    public interface Operacion {
        /**
         * Returns the content of {@code <MetodoResult>} (its own name is ignored), or null for a
         * Response without Result (the app then gets a null result). Throw FallaSoap for a Fault.
         */
        Nodo ejecutar(Map<String, String> args) throws Exception;

        /** First present argument among the given names ("" when none is sent). */
        static String arg(Map<String, String> args, String... nombres) {
            for (String nombre : nombres) {
                String valor = args.get(nombre);
                if (valor != null) {
                    return valor;
                }
            }
            return "";
        }
    }

    /** Thrown by an operation to answer with a SOAP Fault (HTTP 500, faultcode soap:Client). */
    public static class FallaSoap extends RuntimeException {
        public FallaSoap(String mensaje) {
            super(mensaje);
        }
    }

    /**
     * A reply element. With children it is a complex object; with text only a primitive; with
     * neither (or text "") an empty element {@code <X/>}, which the app reads as "anyType{}".
     * Repeated child names are allowed (lists).
     */
    public static class Nodo {
        public final String nombre;
        private String texto;
        private final List<Nodo> hijos = new ArrayList<>();

        public Nodo(String nombre) {
            this.nombre = nombre;
        }

        /** Root of an operation's reply; the server names it {@code <Metodo>Result}. */
        public static Nodo resultado() {
            return new Nodo("Result");
        }

        /** Sets the text (a primitive element). Ignored when the node has children. */
        public Nodo texto(String valor) {
            this.texto = valor;
            return this;
        }

        /** Adds a text child; null, JSONObject.NULL or "" give an empty element. Returns this. */
        public Nodo agregar(String nombre, Object valor) {
            String texto = (valor == null || valor == JSONObject.NULL) ? null : String.valueOf(valor);
            hijos.add(new Nodo(nombre).texto(texto));
            return this;
        }

        /** Adds a ready child node. Returns this. */
        public Nodo agregar(Nodo hijo) {
            hijos.add(hijo);
            return this;
        }

        /** Adds an (initially empty) complex child and returns the child. */
        public Nodo hijo(String nombre) {
            Nodo hijo = new Nodo(nombre);
            hijos.add(hijo);
            return hijo;
        }

        /** Adds one text child per field, in the given order, copied from a data object. */
        public Nodo copiar(JSONObject origen, String... campos) {
            for (String campo : campos) {
                agregar(campo, origen == null ? null : origen.opt(campo));
            }
            return this;
        }

        void escribir(StringBuilder sb, String nombreElemento) {
            if (!hijos.isEmpty()) {
                sb.append('<').append(nombreElemento).append('>');
                for (Nodo hijo : hijos) {
                    hijo.escribir(sb, hijo.nombre);
                }
                sb.append("</").append(nombreElemento).append('>');
            } else if (texto != null && !texto.isEmpty()) {
                sb.append('<').append(nombreElemento).append('>')
                        .append(escapar(texto))
                        .append("</").append(nombreElemento).append('>');
            } else {
                sb.append('<').append(nombreElemento).append("/>");
            }
        }
    }

    private ServidorWsMobile(JSONObject datos) throws IOException {
        this.datos = datos;
        AtomicInteger contador = new AtomicInteger();
        hilos = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wsMobile-" + contador.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.setExecutor(hilos);
        servidor.createContext(RUTA_WSMOBILE, this::atenderSoap);
    }

    /** Loads a fresh copy of the data file, registers every area and starts listening. */
    public static ServidorWsMobile iniciar() {
        try {
            ServidorWsMobile s = new ServidorWsMobile(cargarDatos());
            // Each area registers its operations and contexts here.
            OperacionesSesion.registrar(s);
            OperacionesMovimientos.registrar(s);
            OperacionesTarjetas.registrar(s);
            OperacionesVideos.registrar(s);
            OperacionesPagos.registrar(s);
            OperacionesSeguros.registrar(s);
            OperacionesPeaje.registrar(s);
            OperacionesClabes.registrar(s);
            OperacionesFavoritos.registrar(s);
            OperacionesTransferencias.registrar(s);
            s.servidor.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo iniciar el servidor wsMobile", e);
        }
    }

    /** Names of the SOAP methods called so far, in order. */
    public List<String> llamadas() {
        return llamadas;
    }

    /** e.g. url("/wsMobile.asmx") -> "http://127.0.0.1:PORT/wsMobile.asmx". */
    public String url(String ruta) {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + ruta;
    }

    public void detener() {
        servidor.stop(0);
        hilos.shutdownNow();
    }

    /** The live data. Operations run synchronized on this object; lock it too when changing it. */
    public JSONObject datos() {
        return datos;
    }

    /** Registers (or replaces) a wsMobile method. */
    public void registrar(String metodo, Operacion op) {
        operaciones.put(metodo, op);
    }

    /** Adds another HTTP context (PDF, images, other SOAP services...) on this same port. */
    public void contexto(String ruta, HttpHandler manejador) {
        servidor.createContext(ruta, manejador);
    }

    /** Serves another SOAP service at ruta; its methods are registered as ruta + "/Metodo". */
    public void contextoSoap(String ruta) {
        servidor.createContext(ruta, this::atenderSoap);
    }

    // ---- Lookups in the data, shared by the operation classes ----

    /** Objects of the array {@code padre[nombre]}; empty list when it is missing. */
    public static List<JSONObject> objetos(JSONObject padre, String nombre) {
        List<JSONObject> lista = new ArrayList<>();
        JSONArray arreglo = padre == null ? null : padre.optJSONArray(nombre);
        if (arreglo != null) {
            for (int i = 0; i < arreglo.length(); i++) {
                JSONObject o = arreglo.optJSONObject(i);
                if (o != null) {
                    lista.add(o);
                }
            }
        }
        return lista;
    }

    public List<JSONObject> usuarios() {
        return objetos(datos, "usuarios");
    }

    public JSONObject usuarioPorId(String id) {
        for (JSONObject u : usuarios()) {
            if (u.optString("Id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** Finds a user by Usuario, ignoring case. */
    public JSONObject usuarioPorUsuario(String usuario) {
        for (JSONObject u : usuarios()) {
            if (usuario != null && u.optString("Usuario").equalsIgnoreCase(usuario.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The account with that NumCuenta, of any user. */
    public JSONObject cuentaPorNumero(String numCuenta) {
        JSONObject u = usuarioDeCuenta(numCuenta);
        return u == null ? null : cuentaDe(u, numCuenta);
    }

    /** The account with that NumCuenta, only if it belongs to the user with that id. */
    public JSONObject cuentaDeUsuario(String idUsuario, String numCuenta) {
        JSONObject u = usuarioPorId(idUsuario);
        return u == null ? null : cuentaDe(u, numCuenta);
    }

    public JSONObject usuarioDeCuenta(String numCuenta) {
        for (JSONObject u : usuarios()) {
            if (cuentaDe(u, numCuenta) != null) {
                return u;
            }
        }
        return null;
    }

    /** The account of that card number (NumTarjeta), of any user. */
    public JSONObject cuentaPorTarjeta(String numTarjeta) {
        for (JSONObject u : usuarios()) {
            for (JSONObject c : objetos(u, "Cuentas")) {
                if (c.optString("NumTarjeta").equals(numTarjeta)) {
                    return c;
                }
            }
        }
        return null;
    }

    private static JSONObject cuentaDe(JSONObject usuario, String numCuenta) {
        for (JSONObject c : objetos(usuario, "Cuentas")) {
            if (c.optString("NumCuenta").equals(numCuenta)) {
                return c;
            }
        }
        return null;
    }

    // ---- HTTP and SOAP ----

    private static JSONObject cargarDatos() throws IOException {
        try (InputStream in = ServidorWsMobile.class.getResourceAsStream(RECURSO_DATOS)) {
            if (in == null) {
                throw new IOException("Falta el recurso " + RECURSO_DATOS);
            }
            return new JSONObject(new String(leer(in), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("Datos inválidos en " + RECURSO_DATOS, e);
        }
    }

    private void atenderSoap(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                responder(ex, 405, "text/plain; charset=utf-8", "Use POST con un sobre SOAP 1.1".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Element metodo;
            try {
                metodo = elementoMetodo(leer(ex.getRequestBody()));
            } catch (Exception e) {
                responderFalla(ex, "soap:Client", "Solicitud SOAP inválida: " + e.getMessage());
                return;
            }
            if (metodo == null) {
                responderFalla(ex, "soap:Client", "El sobre no contiene un método");
                return;
            }
            String nombre = nombreLocal(metodo);
            llamadas.add(nombre);
            String ruta = ex.getHttpContext().getPath();
            Operacion op = operaciones.get(RUTA_WSMOBILE.equals(ruta) ? nombre : ruta + "/" + nombre);
            if (op == null) {
                responderFalla(ex, "soap:Client", "Método desconocido: " + nombre);
                return;
            }
            Nodo resultado;
            try {
                synchronized (datos) {
                    resultado = op.ejecutar(argumentos(metodo));
                }
            } catch (FallaSoap f) {
                responderFalla(ex, "soap:Client", f.getMessage());
                return;
            } catch (Exception e) {
                e.printStackTrace();
                responderFalla(ex, "soap:Server", "Error interno: " + e);
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                    .append("<soap:Envelope xmlns:soap=\"").append(NS_SOAP).append("\"><soap:Body>");
            if (resultado == null) {
                sb.append('<').append(nombre).append("Response xmlns=\"").append(NS_WSMOBILE).append("\"/>");
            } else {
                sb.append('<').append(nombre).append("Response xmlns=\"").append(NS_WSMOBILE).append("\">");
                resultado.escribir(sb, nombre + "Result");
                sb.append("</").append(nombre).append("Response>");
            }
            sb.append("</soap:Body></soap:Envelope>");
            responder(ex, 200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The first element child of soap:Body, matching local names only. */
    private static Element elementoMetodo(byte[] cuerpo) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // no "[Fatal Error]" lines on stderr
        Document doc = b.parse(new ByteArrayInputStream(cuerpo));
        Element body = primerHijo(doc.getDocumentElement(), "Body");
        return body == null ? null : primerHijo(body, null);
    }

    /** Arguments by local name, in order; the text of each child (attributes ignored). */
    private static Map<String, String> argumentos(Element metodo) {
        Map<String, String> args = new LinkedHashMap<>();
        for (Node n = metodo.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                args.put(nombreLocal(n), n.getTextContent());
            }
        }
        return args;
    }

    private static Element primerHijo(Element padre, String nombre) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (nombre == null || nombre.equals(nombreLocal(n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String nombreLocal(Node n) {
        String local = n.getLocalName();
        if (local == null) {
            local = n.getNodeName();
            int dosPuntos = local.indexOf(':');
            local = dosPuntos < 0 ? local : local.substring(dosPuntos + 1);
        }
        return local;
    }

    private static void responderFalla(HttpExchange ex, String codigo, String mensaje) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + NS_SOAP + "\"><soap:Body><soap:Fault>"
                + "<faultcode>" + codigo + "</faultcode>"
                + "<faultstring>" + escapar(mensaje) + "</faultstring>"
                + "<detail/></soap:Fault></soap:Body></soap:Envelope>";
        responder(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a whole reply; also for the handlers of other contexts. */
    public static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        if (cuerpo.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(cuerpo);
            }
        }
    }

    public static String escapar(String texto) {
        StringBuilder sb = new StringBuilder(texto.length());
        for (int i = 0; i < texto.length(); i++) {
            char c = texto.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] trozo = new byte[8192];
        int n;
        while ((n = in.read(trozo)) != -1) {
            buf.write(trozo, 0, n);
        }
        return buf.toByteArray();
    }
}
