package com.brirolio.brirolioMovil.Objects;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of a text. Callers pass key and IV as text of any length, so the key is the SHA-256 of
 * the key text and the IV the first 16 bytes of the SHA-256 of the IV text.
 */
public class CryptLib {

    public String encrypt(String text, String key, String iv) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // SHA-256 always yields 32 bytes, so any key text gives an AES-256 key.
        byte[] keyBytes = sha.digest(key.getBytes("UTF-8"));
        // digest() resets the MessageDigest, so this hash covers only the IV text. Only the first
        // 16 of its 32 bytes are kept, one AES block.
        byte[] ivBytes = Arrays.copyOf(sha.digest(iv.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        // NO_WRAP gives one line without breaks. Even an empty text pads to one 16-byte block,
        // which is 24 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
