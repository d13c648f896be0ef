/*
 * Stand-in for the wsMobile video catalog (GetCatVideo) and the YouTube thumbnail host.
 */
package servidor;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import servidor.ServidorWsMobile.Nodo;
import servidor.ServidorWsMobile.Operacion;

/**
 * Tutorial videos: the wsMobile operation GetCatVideo over the "Videos" catalog of the data, and
 * a stand-in for the YouTube thumbnail host (/vi/VReference/hqdefault.jpg) for those videos.
 */
public class OperacionesVideos {

    public static void registrar(ServidorWsMobile servidor) {
        servidor.registrar("GetCatVideo", args -> catalogo(servidor, args));
        servidor.contexto("/vi/", ex -> {
            String[] partes = ex.getRequestURI().getPath().split("/");
            boolean existe = partes.length == 4 && partes[3].equals("hqdefault.jpg") && video(servidor, partes[2]) != null;
            ServidorWsMobile.responder(ex, existe ? 200 : 404, existe ? "image/jpeg" : "text/plain", existe ? miniatura() : new byte[0]);
            ex.close();
        });
    }

    /** GetCatVideo(idApp): one Video {Descripcion, Id, VReference} per video of that app. */
    static Nodo catalogo(ServidorWsMobile servidor, Map<String, String> args) {
        Nodo r = Nodo.resultado();
        for (JSONObject v : ServidorWsMobile.objetos(servidor.datos(), "Videos")) {
            if (v.optString("IdApp").equals(Operacion.arg(args, "idApp"))) {
                r.agregar(new Nodo("Video").copiar(v, "Descripcion", "Id", "VReference"));
            }
        }
        return r;
    }

    private static JSONObject video(ServidorWsMobile servidor, String referencia) {
        synchronized (servidor.datos()) {
            for (JSONObject v : ServidorWsMobile.objetos(servidor.datos(), "Videos")) {
                if (v.optString("VReference").equals(referencia)) {
                    return v;
                }
            }
        }
        return null;
    }

    /** A 480x360 JPEG frame: dark background with a red play button in the middle. */
    private static byte[] miniatura() throws java.io.IOException {
        BufferedImage imagen = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 360; y++) {
                boolean boton = Math.abs(x - 240) < 50 && Math.abs(y - 180) < 35;
                imagen.setRGB(x, y, boton ? 0xCC0000 : 0x303030);
            }
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        ImageIO.write(imagen, "jpg", salida);
        return salida.toByteArray();
    }
}
