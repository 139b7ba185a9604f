package com.solnodor.sellersbussiness.platform.util.security;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of request fields with the server's public key.
 */
public class RSAUtils {

    /**
     * Encrypts the UTF-8 bytes of data with RSA/ECB/PKCS1Padding under key, a Base64 X.509
     * (SubjectPublicKeyInfo) public key such as ucKey. Data longer than one block (key bytes - 11)
     * is encrypted block by block and the cipher blocks are joined. Returns Base64 without line
     * breaks.
     */
    public static String encryptWithPublicKey(String data, String key) throws Exception {
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        // PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit key leaves 256 - 11 =
        // 245 data bytes per block.
        int block = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The off == 0 case makes empty data still encrypt one empty block, so the result is never
        // an empty string.
        for (int off = 0; off < bytes.length || off == 0; off += block) {
            // Each output block is a full modulus length, for example 256 bytes for a 2048-bit
            // key.
            out.write(cipher.doFinal(bytes, off, Math.min(block, bytes.length - off)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
