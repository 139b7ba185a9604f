/*
 * Builds chat history from a response whose first and last characters are dropped and whose msg
 * member is an array of JSON strings, each holding one message. Bodies with an img tag carrying
 * title and data-url become file messages; other bodies become plain text, and sendType sets the
 * direction. Errors are printed, and the list built so far is returned, or null if none was built.
 */
package com.solnodor.sellersbussiness.butler.im.parser;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ChatMsgEntity;
import com.solnodor.sellersbussiness.butler.im.bean.vo.SendType;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 历史消息解析类
 */
public class HisMsgParse {

	/**
	 * 预览图片格式
	 */
	private static String[] commonPicFormat = new String[] { ".JPG", ".JPEG","."+"PNG",".GIF" };

	/**
	 * 解析历史消息
	 * 
	 * @param returnstr
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static List<ChatMsgEntity> parse(String returnstr) throws JSONException {
		List<ChatMsgEntity> hisMsgList = null;
		// Runs before the try, so a null input raises NullPointerException to the caller instead
		// of being caught.
		String body = returnstr.substring(1, returnstr.length() - 1);
		try {
			Map map = JSON.parseObject(body, Map.class);
			JSONArray jsonArray = (JSONArray) map.get("msg");
			if (jsonArray != null && jsonArray.size() > 0) {
				hisMsgList = new LinkedList<ChatMsgEntity>();
				ChatMsgEntity hisMsg;
				for (int i = 0; i < jsonArray.size(); i++) {
					hisMsg = new ChatMsgEntity();
					JSONObject msgObj = JSONArray.parseObject((String) jsonArray.get(i));
					String msgContent = msgObj.getString("messageBody");
					if (msgContent.indexOf("img") != -1
							&& msgContent.indexOf("title") != -1
							&& msgContent.indexOf("data-url") != -1) {
						// Group 1 is the title and group 2 the data-url, and title must come
						// before data-url in the tag. When there are several matches, the last one
						// wins.
						String regImg = "<img[^>]*title\\s*=\\s*['\"]([^'\"]+)['\"][^>]*data-url\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
						Pattern p = Pattern.compile(regImg);
						Matcher m = p.matcher(msgContent);
						while (m.find()) {
							hisMsg.setFileName(m.group(1));
							hisMsg.setMessage(m.group(2));
						}
						// This is null when the regex finds no match even though all three words
						// appear; the content is then kept as a plain message.
						String fileName = hisMsg.getMessage();
						if (fileName == null) {
							hisMsg.setMessage(msgContent);
							fileName = "";
						}
						String sufix = "";
						// fileName holds the data-url here. For example, "a/b.png" gives ".PNG"
						// and type 1, "c.pdf" gives type 2, and a url with no dot also gets type
						// 2.
						if (fileName.lastIndexOf(".") != -1) {
							sufix = fileName.substring(fileName.lastIndexOf("."),
									fileName.length()).toUpperCase();
						}

						int fileType = 0;
						for (int n = 0; n < commonPicFormat.length; n++) {
							if (sufix.equals(commonPicFormat[n])) {
								fileType = 1;
								break;
							}
						}
						if (fileType != 1) {
							fileType = 2;
						}
						// No type is set when the regex found nothing and fileName was reset to
						// empty.
						if (fileName.length() > 0) {
							hisMsg.setFileType(fileType);
						}
					} else {
						hisMsg.setMessage(msgContent);
					}
					hisMsg.setMsgId(msgObj.getLong("msgId"));
					hisMsg.setUserId(msgObj.getString("csrId"));
					hisMsg.setCustomerId(msgObj.getString("customerId"));

					hisMsg.setDate(msgObj.getString("sendTime"));
					if (msgObj.getString("sendType").equals(String.valueOf(SendType.customerToCSR.getSendType()))) {
						hisMsg.setFromOrTo(0);
					} else if (msgObj.getString("sendType").equals(String.valueOf(SendType.csrToCustomer.getSendType()))) {
						hisMsg.setFromOrTo(1);
					} else {
						// Unknown send types are treated like customer-to-CSR.
						hisMsg.setFromOrTo(0);
					}
					// 默认成功
					hisMsg.setUpload(true);
					hisMsg.setCid("0");
					// Inserting at index 0 reverses the response order: [m1, m2, m3] becomes [m3,
					// m2, m1].
					hisMsgList.add(0, hisMsg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hisMsgList;
	}
}
