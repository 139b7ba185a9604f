/*
 * Stand-in back-end (see StandInServer): its in-memory data, loaded from the JSON data file, with
 * the server half of the app's request protocol: the RSA key pair and salts handed out by getInfo,
 * RSA decryption of login fields, the MD5 signatures the app puts on its requests, and tickets.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class Store {
    private final String json;
    public final JSONObject data = new JSONObject(true);
    public final KeyPair keys;
    public final String visitorServiceSalt = UUID.randomUUID().toString().replace("-", "");
    public final String salt = UUID.randomUUID().toString().replace("-", "");
    /** ticketId -> the user it was issued to. */
    public final Map<String, JSONObject> tickets = new java.util.LinkedHashMap<>();

    public Store(String json) throws Exception {
        this.json = json;
        reset();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
    }

    /** Back to the data file's content; keys, salts and tickets stay. */
    public void reset() {
        data.clear();
        data.putAll(JSON.parseObject(json));
    }

    public JSONArray list(String name) {
        JSONArray a = data.getJSONArray(name);
        if (a == null) { a = new JSONArray(); data.put(name, a); }
        return a;
    }

    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Undoes the app's RSAUtils.encryptWithPublicKey (RSA/ECB/PKCS1Padding, Base64, block by block). */
    public String rsaDecrypt(String base64) throws Exception {
        byte[] in = Base64.getMimeDecoder().decode(base64);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        int block = 128;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            out.write(c.doFinal(in, i, Math.min(block, in.length - i)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The signature of the app's CommonUtils.encryptURL: names padded with '`' to five characters,
     * sorted by the MD5 of the padded name, joined as name=value&..., the salt appended, then MD5.
     */
    public static String sign(Map<String, String> params, String saltWord) {
        List<String> names = new ArrayList<>();
        for (String n : params.keySet()) {
            if (n.equals("signMsg")) continue;
            StringBuilder p = new StringBuilder(n);
            while (p.length() < 5) p.append('`');
            names.add(p.toString());
        }
        names.sort((a, b) -> md5(a).compareTo(md5(b)));
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            String plain = n.replace("`", "");
            if (sb.length() > 0) sb.append('&');
            sb.append(plain).append('=').append(params.get(plain));
        }
        return md5(sb.append(saltWord).toString());
    }

    /** The user a request acts for: its ticketId must be one this server issued. */
    public JSONObject userOf(StandInServer.Request req) {
        String t = req.get("ticketId");
        return t == null ? null : tickets.get(t);
    }

    /**
     * The user of the newest ticket still valid, or null: whom a request that carries no ticket acts
     * for (the app sends several back-office calls without one).
     */
    public JSONObject lastSignedIn() {
        JSONObject user = null;
        for (JSONObject u : tickets.values()) user = u;
        return user;
    }

    /** A signed back-office request: a valid ticket and a signMsg that matches its parameters. */
    public boolean signedAndLoggedIn(StandInServer.Request req) {
        String sig = req.get("signMsg");
        return userOf(req) != null && sig != null && sig.equalsIgnoreCase(sign(req.params, visitorServiceSalt));
    }

    public JSONObject findBy(String list, String field, Object value) {
        for (Object o : list(list)) {
            JSONObject j = (JSONObject) o;
            if (String.valueOf(j.get(field)).equals(String.valueOf(value))) return j;
        }
        return null;
    }
}
