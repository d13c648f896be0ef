/*
 * Calls the SOAP service layer directly, without any screen, and checks the parsed replies and the
 * virtual card decryption. llamar runs one ServiceTask and blocks until its success or failure
 * callback fills a field, so every test reads a single reply. Login results are parsed into the
 * Statement singleton and read back from it. The last test builds an encrypted card reply with a
 * keystore made on the spot and decrypts it with the app's cryptor.
 */
package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.VirtualCardTokenCryptor;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The service layer (ServiceTask, the ksoap2 stand-in, Helper.parseLogin) against the stand-in
 * server.
 */
public class ServiciosTest extends PruebaBase {

    /**
     * The callbacks write these two fields, and llamar's wait condition reads them; only one of
     * them is set per call.
     */
    private SoapObject respuesta;
    private Long falla;

    private void llamar(String metodo, ServiceType tipo, Argument... argumentos) throws Exception {
        // Both are reset first, so a reply left over from an earlier call can never end the wait.
        respuesta = null;
        falla = null;
        // Service path, method and namespace are all derived from metodo, so one helper covers
        // every wsMobile operation.
        new ServiceTask("wsMobile/" + metodo, metodo, "wsMobile", tipo, new ServiceInterface() {
            public void onSuccess(SoapObject response, ServiceType id) {
                respuesta = response;
            }

            public void onFailure(Long aLong, ServiceType id) {
                falla = aLong;
            }
        }, null, false).execute(argumentos);
        // Returns on either outcome, so a test asserting success while falla is set fails on a
        // null respuesta, not on a timeout.
        esperar(() -> respuesta != null || falla != null);
    }

    @Test
    public void loginLlenaStatementConPerfilYCuentas() throws Exception {
        llamar("Login", ServiceType.LOGIN, new Argument("usuario", "mariana.lopez@example.com"), new Argument("contrasenia", "Brirolio2026"));
        assertEquals("true", respuesta.getPropertyAsString("Success"));
        // parseLogin fills the Statement singleton that the assertions below read back.
        Helper.parseLogin((SoapObject) respuesta.getProperty("UserBrirolio"));
        Statement statement = Statement.getInstance();
        assertEquals("1001", statement.Id);
        assertEquals("Mariana López Hernández", statement.Nombre);
        assertEquals(2, statement.countCuentas());
        Cuenta primera = statement.getCuentaFromIndex(0);
        assertEquals("4100123401", primera.NumCuenta);
        assertEquals("671", primera.NumTerminacion);
        assertEquals("030180004100123401", primera.Clabe);
        // an empty CLABE element reads "anyType{}", which parseLogin maps to ""
        assertEquals("", statement.getCuentaFromIndex(1).Clabe);
    }

    @Test
    public void loginConContraseniaEquivocadaDaSuccessFalse() throws Exception {
        llamar("Login", ServiceType.LOGIN, new Argument("usuario", "mariana.lopez@example.com"), new Argument("contrasenia", "Otra2026x"));
        assertEquals("false", respuesta.getPropertyAsString("Success"));
        assertNull(Helper.safeGetPropertyAsSoapObject(respuesta, "UserBrirolio"));
    }

    @Test
    public void saldoTraeLosCamposDeLaCuenta() throws Exception {
        llamar("GetSaldoCuentaUsuario", ServiceType.GET_SALDO_CUENTA_USUARIO, new Argument("NumCuenta", "4100123401"), new Argument("IdUser", "1001"));
        SoapObject saldos = (SoapObject) respuesta.getProperty("Saldos");
        assertEquals("true", respuesta.getPropertyAsString("DisponeCredito"));
        assertEquals("15124.60", saldos.getPropertyAsString("CreditoDisp"));
        assertEquals("25000.00", saldos.getPropertyAsString("LimiteCredito"));
        assertEquals("true", saldos.getPropertyAsString("EstadoOperativo"));
    }

    /**
     * Asking for account 4100123401 as user 1002 must end in onFailure with code 1 rather than a
     * reply.
     */
    @Test
    public void saldoDeCuentaAjenaEsFalla() throws Exception {
        llamar("GetSaldoCuentaUsuario", ServiceType.GET_SALDO_CUENTA_USUARIO, new Argument("NumCuenta", "4100123401"), new Argument("IdUser", "1002"));
        assertEquals(Long.valueOf(1), falla);
    }

    /** A response "card@key@iv" made as the method reads it: AES/CBC card, key and IV wrapped with OAEP. */
    @Test
    public void tarjetaVirtualSeDescifraDeLaRespuestaConLaContraseniaDada() throws Exception {
        // A unique file in the temp directory per run, so parallel or repeated runs never share a
        // keystore.
        File p12 = new File(System.getProperty("java.io.tmpdir"), "tarjeta-" + System.nanoTime() + ".p12");
        // Uses the keytool of the running JDK to make a fresh RSA 2048 key pair in a PKCS12 store
        // guarded by clave-p12.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "tarjeta",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Prueba", "-storetype", "PKCS12", "-keystore", p12.getPath(),
                "-storepass", "clave-p12").inheritIO().start();
        // Exit code 0 means the keystore was written; anything else stops the test before loading.
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, "clave-p12".toCharArray());
        }
        // The key and the IV are both wrapped with the certificate's public key under OAEP with
        // SHA-1, so only the p12's private key can unwrap them.
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.WRAP_MODE, ks.getCertificate("tarjeta").getPublicKey());
        KeyGenerator aes = KeyGenerator.getInstance("AES");
        aes.init(128);
        SecretKey llave = aes.generateKey();
        // A second 128-bit AES key serves as a 16-byte random IV, which is the block size that CBC
        // needs.
        byte[] iv = aes.generateKey().getEncoded();
        Cipher cifrado = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cifrado.init(Cipher.ENCRYPT_MODE, llave, new IvParameterSpec(iv));
        // NO_WRAP keeps each Base64 part on one line, so the three parts join with '@' and nothing
        // else.
        String respuesta = Base64.encodeToString(cifrado.doFinal("5256780012345671".getBytes()), Base64.NO_WRAP) + "@"
                + Base64.encodeToString(rsa.wrap(llave), Base64.NO_WRAP) + "@"
                + Base64.encodeToString(rsa.wrap(new SecretKeySpec(iv, "AES")), Base64.NO_WRAP);
        Context contexto = RuntimeEnvironment.getApplication();
        // Each call gets its own FileInputStream, since reading the keystore consumes the stream.
        assertEquals("5256780012345671", VirtualCardTokenCryptor.decryptVirtualCard(respuesta, "clave-p12", null, new FileInputStream(p12), contexto));
        // a wrong password fails both passes: null, not an exception
        assertNull(VirtualCardTokenCryptor.decryptVirtualCard(respuesta, "otra-clave", null, new FileInputStream(p12), contexto));
        p12.delete();
    }
}
