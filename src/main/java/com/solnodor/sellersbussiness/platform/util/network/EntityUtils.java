package com.solnodor.sellersbussiness.platform.util.network;

import com.solnodor.sellersbussiness.platform.util.commons.RemoteResourceFetcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;

/**
 * Reads response bodies, unzipping gzip bodies (requests ask for gzip).
 */
public class EntityUtils {

    /**
     * The body as text in the entity's charset (UTF-8 if none); null for no entity.
     */
    public static String toString(HttpEntity entity) throws IOException {
        if (entity == null) {
            return null;
        }
        // The charset is applied after unzipping, to the decoded bytes.
        InputStream in = RemoteResourceFetcher.getUngzippedContent(entity);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // getOrDefault may give a content type without a charset, hence the UTF-8 fallback.
            Charset charset = ContentType.getOrDefault(entity).getCharset();
            return new String(out.toByteArray(), charset != null ? charset : StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
