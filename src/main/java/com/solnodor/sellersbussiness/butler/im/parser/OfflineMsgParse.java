/*
 * Parses an offline-message response into ChatMsgEntity objects. The outer wrapper characters are
 * cut off, fastjson reads the rest as a map, and each string in its resultList is parsed as one
 * message. An image tag becomes a data-url message with the title as file name and a file type;
 * any other body is kept as text. The list is built in reverse of the server order and is null
 * when nothing could be read.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class OfflineMsgParse {


    // 定义数组,存储常用图片的后缀
    private static String[] commonPicFormat = {".JPG", ".JPEG", ".PNG", ".GIF"};


    public static List<ChatMsgEntity> parse(String returnstr)
            throws JSONException {
        // Drops the first and last characters, so "({...})" becomes "{...}". This runs outside the
        // try, so null or a string shorter than two characters throws out of parse.
        String s = returnstr.substring(1, returnstr.length() - 1);
        List<ChatMsgEntity> offlineMsgList = null;
        try {
            // A parse failure or a missing resultList is printed and returns null; a failing
            // entry is printed and skipped.
            Map map = JSON.parseObject(s, Map.class);
            JSONArray jsonArray = (JSONArray) map.get("resultList");
            // An empty resultList returns null, not an empty list.
            if (jsonArray.size() > 0) {
                offlineMsgList = new LinkedList<ChatMsgEntity>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    // A bad entry is printed and skipped, so the later messages are still parsed.
                    try {
                        ChatMsgEntity offlineMsg = new ChatMsgEntity();
                        // Each array element must itself be a JSON string; any other element fails
                        // the cast and is skipped.
                        JSONObject j = JSONArray.parseObject((String) jsonArray.get(i));
                        String msgContent = j.getString("messageBody");
                        // Image messages keep the data-url as the message and the title as the
                        // file name; a tag that does not match leaves the file name null and
                        // throws, which skips the entry.
                        if (msgContent.indexOf("img") != -1 && msgContent.indexOf("title") != -1 && msgContent.indexOf("data-url") != -1) {
                            // 定义图片的正则表达式
                            String regImg = "<img[^>]*title\\s*=\\s*['\"]([^'\"]+)['\"][^>]*data-url\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
                            Pattern p = Pattern.compile(regImg);
                            Matcher m = p.matcher(msgContent);
                            while (m.find()) {
                                offlineMsg.setFileName(m.group(1));
                                offlineMsg.setMessage(m.group(2));
                            }

                            String fileName = offlineMsg.getFileName();
                            // 后缀
                            String sufix = fileName.substring(fileName.indexOf("."), fileName.length()).toUpperCase();
                            // The suffix starts at the first dot of the title, so "scan.png" gives
                            // ".PNG" and fileType 1.
                            int fileType = 0;
                            for (int n = 0; n < commonPicFormat.length; n++) {
                                if (sufix.equals(commonPicFormat[n])) {
                                    fileType = 1;
                                    break;
                                }
                            }
                            // 如果不等于1则默认文件是2
                            if (fileType != 1) {
                                fileType = 2;
                            }
                            offlineMsg.setFileType(fileType);
                        } else {
                            offlineMsg.setMessage(msgContent);
                        }
                        offlineMsg.setMsgId(j.getLong("msgId"));
                        offlineMsg.setUserId(j.getString("csrId"));
                        offlineMsg.setCustomerId(j.getString("customerId"));
                        offlineMsg.setDate(j.getString("sendTime"));
                        // Inserting at index 0 reverses the order: entries a, b, c come out as c,
                        // b, a.
                        offlineMsgList.add(0, offlineMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offlineMsgList;
    }
}
