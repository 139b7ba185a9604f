package com.solnodor.sellersbussiness.platform.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Local storage for remote resources, addressed by a key derived from the resource.
 */
public interface DiskCache {
    /**
     * 根据 key 获取本地目录。
     * @param key 远程资源经特定规则转化后的字符串。
     * @return 返回文件。
     */
    File getFile(String key);

    public String getRealPath(String key);

    public boolean isRequestDown(String key);

    /**
     * 检查 key 对应的本地资源是否存在。
     * @param key 远程资源经特定规则转化后的字符串。
     * @return 如果存在，则返回 true，否则返回 false。
     */
    boolean exists(String key);

    /**
     * 将输入流保存为 key 对应的本地资源。
     * @param key 远程资源经特定规则转化后的字符串。
     * @param inputStream 要保存的数据。
     */
    void store(String key, InputStream inputStream);

    void clear();

    void invalidate(String key);

    /**
     * Takes a path, not a key like the other methods.
     */
    InputStream getInputStream(String path) throws IOException;


    void cleanup();

}
