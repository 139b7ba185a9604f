/*
 * Unpacks a zip archive into a directory, and packs a file or directory tree into a zip archive.
 * decompression walks the archive's entries and writes each file entry under the destination,
 * creating parent folders as needed because folder entries are skipped. Both compression methods
 * use a stack of pending files: each popped directory pushes its children, and each popped regular
 * file becomes one entry named by its path relative to the source's parent. Every method streams
 * data through a small buffer and closes the zip before the underlying file stream.
 */
package com.solnodor.sellersbussiness.platform.util.file;

import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 解压缩
 */
public class ZipDecompression {


    /**
     * zipFile：需要解压的zip文件的路径
     * destination：解压到哪个文件目录
     */
    public static void decompression(String zipFile, String destination) throws IOException {

        ZipFile zip = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> en = zip.entries();
        byte[] buffer = new byte[8 * 1024];
        // The trailing separator makes the prefix test below match whole folder names: with
        // destination /data/out, an entry that resolves to /data/outside/x does not start with
        // /data/out/ and is skipped.
        String destinationPath = new File(destination).getCanonicalPath() + File.separator;

        while (en.hasMoreElements()) {
            ZipEntry entry = en.nextElement();
            // Folder entries are skipped and folders are created only from each file's parent
            // path, so an archive holding only empty folders produces nothing.
            if (entry.isDirectory()) {
                continue;
            }

            InputStream input = zip.getInputStream(entry);
            File file = new File(destination, entry.getName());
            // 跳过会写到目标目录之外的条目
            if (!file.getCanonicalPath().startsWith(destinationPath)) {
                input.close();
                continue;
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // An existing file at the target path is overwritten, since FileOutputStream truncates
            // it.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int length = input.read(buffer);
                if (length == -1) {
                    break;
                }
                bos.write(buffer, 0, length);
            }
            bos.close();
            input.close();
        }
        zip.close();
    }

    public static void zipCompression(String srcFile, String destFile) throws IOException {
        FileOutputStream destFileOutputStream = new FileOutputStream(destFile);
        ZipOutputStream zipOutputStream = new ZipOutputStream(destFileOutputStream);
        Stack<File> stack = new Stack<File>();

        FileInputStream currentFileInputStream = null;
        byte[] buff = new byte[256];
        File currentFile = new File(srcFile);
        // Entry names start after the last separator of the source's absolute path, so the
        // source's own name is kept: for /data/a/b the offset is 8, and the file /data/a/b/x.txt
        // is stored as b/x.txt.
        int relativelyPosition = currentFile.getAbsolutePath().lastIndexOf(File.separator) + 1;
        stack.push(currentFile);
        while (!stack.isEmpty()) {
            File poppedFile = stack.pop();
            if (poppedFile.isDirectory()) {
                // Children are pushed and then popped last-in first-out, so the tree is walked
                // depth first and entries come out in reverse listing order; directories get no
                // entries of their own, so empty ones are not stored.
                File[] listFiles = poppedFile.listFiles();
                for (File file : listFiles) {
                    stack.push(file);
                }
            } else {
                zipOutputStream.putNextEntry(new ZipEntry(poppedFile.getAbsolutePath().substring(relativelyPosition)));
                currentFileInputStream = new FileInputStream(poppedFile);
                int len;
                while ((len = currentFileInputStream.read(buff)) > 0) {
                    zipOutputStream.write(buff, 0, len);
                }
                currentFileInputStream.close();
            }
        }
        // finish writes the archive's closing directory records; the file stream is flushed and
        // closed only after the zip stream has written them.
        zipOutputStream.finish();
        zipOutputStream.close();
        destFileOutputStream.flush();
        destFileOutputStream.close();

    }

    /**
     * 压缩文件夹
     *
     * @param srcFile 源文件夹
     * @param destFile 目标文件
     */
    public static void zipCompressionDirectory(String srcFile, String destFile) throws IOException {
        LOGGER.d("ZipDecompression", "srcFile:" + srcFile);
        FileOutputStream destFileOutputStream = new FileOutputStream(destFile);
        ZipOutputStream zipOutputStream = new ZipOutputStream(destFileOutputStream);
        Stack<File> stack = new Stack<File>();

        FileInputStream currentFileInputStream = null;
        byte[] buff = new byte[256];
        File currentFile = new File(srcFile);
        LOGGER.d("ZipDecompression", "currentFile.getAbsolutePath():" + currentFile.getAbsolutePath());
        // The offset comes from srcFile as passed rather than from its absolute path; for an
        // absolute srcFile such as /data/a/b it is 8, the same as in zipCompression.
        int relativelyPosition = srcFile.lastIndexOf(File.separator) + 1;
        LOGGER.d("ZipDecompression", "relativelyPosition:" + relativelyPosition);
        stack.push(currentFile);
        while (!stack.isEmpty()) {
            File poppedFile = stack.pop();
            if (poppedFile.isDirectory()) {
                File[] listFiles = poppedFile.listFiles();
                for (File file : listFiles) {
                    stack.push(file);
                }
            } else {
                zipOutputStream.putNextEntry(new ZipEntry(poppedFile.getAbsolutePath().substring(relativelyPosition)));
                LOGGER.d("ZipDecompression", "currentFile.getAbsolutePath().substring(relativelyPosition):"
                        + poppedFile.getAbsolutePath().substring(relativelyPosition));
                currentFileInputStream = new FileInputStream(poppedFile);
                int len;
                while ((len = currentFileInputStream.read(buff)) > 0) {
                    zipOutputStream.write(buff, 0, len);
                }
                currentFileInputStream.close();
            }
        }

        // 关闭streams
        if (null != currentFileInputStream) {
            currentFileInputStream.close();
        }
        zipOutputStream.finish();
        zipOutputStream.close();
        destFileOutputStream.flush();
        destFileOutputStream.close();

    }
}
