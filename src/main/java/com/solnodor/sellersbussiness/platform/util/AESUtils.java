package com.solnodor.sellersbussiness.platform.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for values kept on the device (stored password, signDif, tdif).
 * The 128-bit key is the MD5 digest of the UTF-8 bytes of the given key string; the cipher is
 * AES/ECB/PKCS5Padding and the encrypted text is Base64 without line breaks.
 */
public class AESUtils {

    private final SecretKeySpec mKey;

    private AESUtils(String key) throws Exception {
        // MD5 gives 16 bytes, so the key is AES-128 whatever the length of the key string.
        mKey = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /**
     * Each call builds a new instance and computes the digest again.
     */
    public static AESUtils getInstance(String key) throws Exception {
        return new AESUtils(key);
    }

    public String encrypt(String plain) throws Exception {
        // A new Cipher per call, because Cipher objects are not thread-safe.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        // A wrong key or damaged text makes doFinal throw, as does text that is not valid Base64.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
