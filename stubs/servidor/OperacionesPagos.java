/*
 * Stand-in for the pay-in barcode image service CODIGODEBARRAS.ASHX (PayBarrasFragment).
 */
package servidor;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the pay-in barcode service CODIGODEBARRAS.ASHX?TIPO=..&CUENTA=..: a PNG with the
 * CODE_128 barcode of the account number, for the store groups DIESTEL, WALMART and OXXO.
 */
public class OperacionesPagos {

    static final List<String> TIPOS = Arrays.asList("DIESTEL", "WALMART", "OXXO");

    public static void registrar(ServidorWsMobile servidor) {
        servidor.contexto("/CODIGODEBARRAS.ASHX", ex -> {
            Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
            String cuenta = q.getOrDefault("CUENTA", "");
            boolean existe;
            synchronized (servidor.datos()) {
                existe = TIPOS.contains(q.get("TIPO")) && servidor.cuentaPorNumero(cuenta) != null;
            }
            ServidorWsMobile.responder(ex, existe ? 200 : 404, existe ? "image/png" : "text/plain",
                    existe ? codigo(cuenta) : new byte[0]);
            ex.close();
        });
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> q = new HashMap<>();
        for (String par : query == null ? new String[0] : query.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                q.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** PNG of the CODE_128 barcode of the text, 400x120, black bars on white. */
    static byte[] codigo(String texto) throws IOException {
        BitMatrix barras;
        try {
            barras = new MultiFormatWriter().encode(texto, BarcodeFormat.CODE_128, 400, 120);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage imagen = new BufferedImage(barras.getWidth(), barras.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < barras.getWidth(); x++) {
            for (int y = 0; y < barras.getHeight(); y++) {
                imagen.setRGB(x, y, barras.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        ImageIO.write(imagen, "png", salida);
        return salida.toByteArray();
    }
}
