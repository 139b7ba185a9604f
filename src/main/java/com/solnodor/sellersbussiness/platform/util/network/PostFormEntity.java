/*
 * Serialises text fields and files into one multipart/form-data byte array before the entity
 * exists. Each part starts with "--" plus the boundary and a CRLF. The closing delimiter ends the
 * body. The entity's Content-Type carries the same boundary so the receiver can split the parts.
 */
package com.solnodor.sellersbussiness.platform.util.network;

import com.solnodor.sellersbussiness.platform.util.file.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

/**
 * A multipart/form-data body built in memory: one part per text parameter, then one per file.
 * The boundary is the one HttpRequester puts in the Content-Type header.
 */
public class PostFormEntity extends ByteArrayEntity {

    /**
     * Must not occur inside any field value or file content, or the receiver would split the body
     * there.
     */
    private static final String BOUNDARY = "---------7d4a6d158c9";

    public PostFormEntity(Map<String, String> params, FormFile[] files) throws IOException {
        super(build(params, files));
        setContentType("multipart/form-data; boundary=" + BOUNDARY);
    }

    private static byte[] build(Map<String, String> params, FormFile[] files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are inserted as they are, as UTF-8. For example, {a=1} with no
                // files gives "--B\r\nContent-Disposition: form-data;
                // name="a"\r\n\r\n1\r\n--B--\r\n", where B is the boundary.
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n");
            }
        }
        if (files != null) {
            for (FormFile file : files) {
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.parameterName
                        + "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: " + file.contentType + "\r\n\r\n");
                // The whole file is copied into memory, so the body's size grows with the files.
                FileInputStream in = new FileInputStream(file.file);
                try {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                // The CRLF ends the file bytes before the next delimiter.
                write(out, "\r\n");
            }
        }
        // The trailing "--" marks the final boundary. It is written even when there are no params
        // and no files.
        write(out, "--" + BOUNDARY + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
