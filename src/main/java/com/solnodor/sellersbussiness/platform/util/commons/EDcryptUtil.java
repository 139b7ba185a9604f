package com.solnodor.sellersbussiness.platform.util.commons;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES decryption of values the server sends encrypted (e.g. phone numbers).
 */
public class EDcryptUtil {

    /**
     * Decrypts Base64 data with DES/ECB/PKCS5Padding; the key is the first 8 UTF-8 bytes of key.
     */
    public String DESDecrypt(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec throws InvalidKeyException for a key under 8 UTF-8 bytes. Bad Base64, a wrong
        // key or bad padding also throw to the caller.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
