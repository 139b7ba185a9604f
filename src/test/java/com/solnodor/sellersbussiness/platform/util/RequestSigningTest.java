/*
 * Checks how login requests are protected. The test replaces the app's RSA public key with one
 * from a freshly generated 1024-bit pair, so it holds the private key, then runs a login and reads
 * the parameters the server last received. The user name, password and signCode fields must
 * decrypt with that key. signMsg must be the hex MD5 of the user name, the decrypted time and the
 * salt. The login callback is null, so completion is detected only by polling the recorded
 * request.
 */
package com.solnodor.sellersbussiness.platform.util;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.butler.login.biz.LoginManager;
import com.solnodor.sellersbussiness.support.AppTest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

/** The request-signing protocol: RSA-encrypted login fields under ucKey, and their MD5 signature. */
public class RequestSigningTest extends AppTest {

    @Test
    public void loginFieldsAreEncryptedWithUcKeyAndSignedWithTheSalt() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // The app's own key must have arrived before the test replaces it.
        waitUntil(() -> app.getUcKey() != null);
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        // ucKey is set to the Base64 form of the public key's X.509 encoding.
        KeyUtils.setUcKey(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));

        LoginManager.getInstance(app).login("seller01", "a-password", 0, 1, app, null);
        // An earlier login request to this path may already be recorded, so the wait ends only
        // when the password field decrypts with the test's key.
        waitUntil(() -> {
            JSONObject sent = lastRequest("/mobile/loginV3.do");
            return sent != null && decryptsWith(pair, sent.getString("password"));
        });

        JSONObject sent = lastRequest("/mobile/loginV3.do");
        assertEquals("seller01", decrypt(pair, sent.getString("businessUserDto.userName")));
        assertEquals("a-password", decrypt(pair, sent.getString("password")));
        String time = decrypt(pair, sent.getString("signCode"));
        // signMsg itself is not encrypted. For a decrypted time T it must equal md5("seller01" + T
        // + salt), written as 32 lowercase hex digits.
        assertEquals(md5("seller01" + time + KeyUtils.getSalt()), sent.getString("signMsg"));
    }

    /**
     * Returns true if the field is Base64 RSA ciphertext for this pair. Any failure, including a
     * null field, counts as false.
     */
    private static boolean decryptsWith(KeyPair pair, String field) {
        try {
            decrypt(pair, field);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses PKCS#1 v1.5 padding with the private key and reads the plaintext as UTF-8.
     */
    private static String decrypt(KeyPair pair, String base64) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, d) keeps the value positive, and %032x pads it with leading zeros, so a
        // digest that starts with zero bytes still gives 32 digits.
        return String.format("%032x", new BigInteger(1, d));
    }
}
