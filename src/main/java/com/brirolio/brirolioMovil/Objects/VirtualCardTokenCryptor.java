/*
 * Decrypts a virtual card number delivered as an '@'-separated response, using an AES key and IV
 * that arrive RSA-wrapped. The instance part keeps an RSA key pair in the Android keystore under a
 * caller-given alias, generating it on first use. It wraps or unwraps secret keys with that pair
 * through one shared cipher. The static part loads certificates and private keys from a
 * password-protected PKCS12 stream. decryptVirtualCard makes two attempts and returns the second
 * attempt's text when it succeeds, otherwise the first's, or null when both fail.
 */
package com.brirolio.brirolioMovil.Objects;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public class VirtualCardTokenCryptor {

    /**
     * One cipher is shared by wrap and unwrap, and each call re-initialises it for its mode, so
     * calls on one instance must not run at the same time.
     */
    private final Cipher mCipher;
    private final KeyPair mPair;

    public VirtualCardTokenCryptor(final Context context, final String alias)
            throws GeneralSecurityException, IOException {

        mCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        // Loading with null opens the platform keystore without any stream or password.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The pair is generated only when the alias is absent, so later instances reuse the same
        // keys and can unwrap what earlier ones wrapped.
        if (!keyStore.containsAlias(alias)) {
            generateKeyPair(context, alias);
        }
        // Reads the alias as a private-key entry and pairs its certificate's public key with its
        // private key.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        mPair = new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static void generateKeyPair(final Context context, final String alias)
            throws GeneralSecurityException {

        final Calendar start = new GregorianCalendar();
        final Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 100);
        KeyPairGeneratorSpec spec;
        // Self-signed certificate for the pair with subject CN=<alias> and serial 1, valid from
        // now for 100 years.
        spec = new KeyPairGeneratorSpec.Builder(context).setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime()).setEndDate(end.getTime())
                .build();
        KeyPairGenerator gen;
        // The pair is made by the Android keystore provider, where the constructor reads it back.
        gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        gen.initialize(spec);
        gen.generateKeyPair();
    }

    /**
     * Encrypts the key with the public half using PKCS#1 v1.5 padding, so only unwrap with the
     * matching private key can recover it.
     */
    public byte[] wrap(final SecretKey key) throws GeneralSecurityException {
        mCipher.init(Cipher.WRAP_MODE, mPair.getPublic());
        return mCipher.wrap(key);
    }

    /**
     * The returned key carries the algorithm name "RSA"; the callers here use only its encoded
     * bytes.
     */
    public SecretKey unwrap(final byte[] wrappedKey) throws GeneralSecurityException {
        mCipher.init(Cipher.UNWRAP_MODE, mPair.getPrivate());
        return (SecretKey) mCipher.unwrap(wrappedKey, "RSA", Cipher.SECRET_KEY);
    }

    /**
     * Loads the PKCS12 stream with the password and copies each alias's certificate into the
     * Android keystore. Because every copy goes under the same fixed alias, only the last
     * certificate stays. Any failure, including a wrong password, is logged and not rethrown.
     */
    public static void getCertsFromP12(Context context,InputStream inputStream,String certPassword) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(inputStream, certPassword.toCharArray());
            Enumeration aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                X509Certificate certificate = (X509Certificate) ks.getCertificate(alias);
                addCertificateToKeyStore(certificate);
            }
        } catch (Exception e) {
            Log.d("P12 LOAD", "EXCEPTION: "+e.getMessage());
        }
    }

    /**
     * Stores the certificate as a trusted-certificate entry under one fixed alias, replacing
     * whatever was there; errors are swallowed without a log.
     */
    public static void addCertificateToKeyStore(X509Certificate certificate) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            ks.setCertificateEntry( "UberCardAlias", certificate);
        } catch (Exception e) {

        }
    }

    /**
     * responsebro must split on '@' into at least three parts, or the indexing below throws
     * ArrayIndexOutOfBoundsException outside any try block.
     */
    public static String decryptVirtualCard(String responsebro, String keycertpass, String key_cert_mblx, final InputStream keyin, Context context) {
        String desencriptado = null;

        // The response holds three Base64 parts separated by '@': encrypted data, wrapped AES key
        // and wrapped IV. The embedded string below is not used: the caller's response is split.
        String[] response_mblx_array = "GYqiZ26r5tRvTgNvXQVBGRCmdjDKbQ370gGmWVx/Ekvbd05egRP0smTFNc7+CcxpnP3T531Du4BBoHETuZQD+0EnL8kYhRgIG+d9ayZdjfnM+7UZdMZNfoyzLj2ZCpYM0DDqd4Nc35re4wWpI9+xmLFPy3f+33SDtVO1DsJeX9DeHnA3acr6PnNSisVL3zyZSr0XSmWFgShi1aBFlRSbgMBlAoTAzN4f0i707eXG9VSA8fIpZ1V6+SFsUwv2myXo@mosaD4UAHcllhphpYRayNXpfFMF+AEyQxaEBfPfuIbomvUoGvSMN6ZVwt8YpAcMDInZd+pHCm0GrvorftrHQ0X/Tnh3N0xFO3//so9MucsELdAGRwPoHudSdi/jbwVv6ekUySPfIaNt8H2tfOAigHPBQl4RR1An3wOqqb+D15SvcJYxnCJ3fVPFiVjON95py8Z/sZTVLI3iA6jUXhxvMQt5BA3sU0NbXjMc72sUeNB7ELGsuLQmlpoCB1Aa8+naoD3vYd0LNX1IHnGPqrdr9SB2hcSequz4zstY480SxOgpSWScibAVwqywACemPtcOlKxPYjiq+j+0XfsYdxNf5Wg==@p1fx/cSD4LUmqgVT+DPOH4y4+xBPlpLb4RvxwFAH6SszuaDLxfPUY5pTSG4mxZIglAd701hrb6icjsH2014AHijHvq+HhJpTItC3iAqjYsDA3JUfHPi57KlPfTRXldNU9wU8lY9cY35nEeUJp4CKS2yLSi2Dd2x1VcedQO9aBGBlBGsBSOJRazyDzx9L7moU6ELUhPCGv6U9Ebgecek3J1vWY9fJTJTM1JVPp5O5xfsNV2uXPD1TCM5fmtT8LdLawC1ypMq6Iknl7YqQY8lIB/68vUZBQmbMKgAUu21fdsppRaqm0tawFTC/kEbP1HviPH+TkXK/mnxG6aO5c7Ab2w=="
                .split("@");
        response_mblx_array = responsebro.split("@");

        String encryptedCard = response_mblx_array[0];
        String wrappedKey = response_mblx_array[1];
        String wrappedIv = response_mblx_array[2];

        //2. desencriptar la llave con el certificado
        SecretKey key = null;
        SecretKey iv = null;



        System.out.println("inicio");


        // First attempt: both the AES key and the IV are unwrapped with the PKCS12 private key.
        try {

            Cipher cipher2 = null;
            // RSA with OAEP padding over SHA-1 for this first unwrap.
            cipher2 = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");

            //get certificate
            System.out.println("Generating certificate");

            KeyStore ks = KeyStore.getInstance("PKCS12");

            // The PKCS12 store is opened with the caller's password, and only its first alias is used.
            ks.load(keyin, keycertpass.toCharArray());
            String alias = (String)ks.aliases().nextElement();

            X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
            System.out.println("Is certificate null? " + cert.toString());

            System.out.println("Obtained certificate");

            //obtain private keys
            System.out.println("Obtained entry~");
            // The private key is read with the same password used to open the store.
            PrivateKey privateKey = (PrivateKey) ks.getKey(alias, keycertpass.toCharArray());
            System.out.println("Obtained private key");
            cipher2.init(Cipher.UNWRAP_MODE,privateKey);


            key = (SecretKey)cipher2.unwrap(Base64.decode(wrappedKey, Base64.DEFAULT),"AES",Cipher.SECRET_KEY);
            // The IV travels as a wrapped secret, and its encoded bytes become the CBC IV, so it
            // must unwrap to 16 bytes for AES.
            iv = (SecretKey)cipher2.unwrap(Base64.decode(wrappedIv, Base64.DEFAULT),"AES",Cipher.SECRET_KEY);


            Cipher cipher = null;
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key,new IvParameterSpec(iv.getEncoded()));


            byte[] original = cipher.doFinal(Base64.decode(encryptedCard, Base64.DEFAULT));


            // Bytes become text with the platform default charset.
            desencriptado = new String(original);

            System.out.println("decrypted bullshite");


        } catch (Exception e) {
            System.out.println("error unwrap secret key " + e.getMessage());
        }

        // key and iv are still null if the block above failed; they print as "null" and the
        // block below then fails and is caught.
        System.out.println("Managed to get key~~~ " + key);
        System.out.println("Managed to get iv~~~ " + iv);


        //3. desencriptar mediante AES la respuesta con la llave AES y el iv
        try {
            //respuesta del response (sin la @)
            byte[] enc_response_decoded = Base64.decode(encryptedCard, Base64.DEFAULT);

            //llave de AES encriptada con el certificado
            Base64.decode(wrappedKey, Base64.DEFAULT);

            byte[] aes_iv_decoded = Base64.decode(wrappedIv, Base64.DEFAULT);


            //get key
            getCertsFromP12(context,keyin,keycertpass);


            // Builds a cryptor on the fixed alias, generating a keystore pair there if the alias
            // is absent, and unwraps the IV with its private key using PKCS#1 padding rather than
            // OAEP.
            SecretKey aes_iv = new VirtualCardTokenCryptor(context,"UberCardAlias").unwrap(aes_iv_decoded);

            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Only the IV comes from this second unwrap; the AES key is the one recovered in the
            // first attempt.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(aes_iv.getEncoded()));


            final byte[] clear = cipher.doFinal(enc_response_decoded);

            // Overwrites the first attempt's text only when this attempt gets through doFinal.
            desencriptado = new String(clear);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the first attempt's result, or null, is returned unchanged.
            Log.d("MyApp", "Error al obtener número de tarjeta " + e);
        }
        return desencriptado;
    }
}
