/*
 * Supplies the ucKey and two salt values, fetching all three in one synchronous request and
 * caching them both in static fields and in the MyApplication instance. Each getter first returns
 * its static value, then the MyApplication copy. Only when both are empty does it call loadKey, so
 * a getter can still return null when the fetch fails.
 */
package com.solnodor.sellersbussiness.butler.common.util;

import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.platform.util.Encode;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 封装ucKey和salt的获取
 */
public class KeyUtils {

   /**
    * Cached values; loadKey fetches again whenever any one of the three is empty.
    */
   private static String salt = null; 
   public static  String visitorServiceSalt = null;
   public static  String ucKey = null;
   
   /**
    * The separator and the three marker prefixes are used to unpack the data string in loadKey.
    */
   public static final String SPLIT=":";
	public static final String KEY_WORD1="BDS5RT";
	public static final String KEY_WORD2="LCV2HC";
	public static final String KEY_WORD3="SRU0XJ";
   
   /**
    * Returns false only on a non-success response code or an exception. An empty data string, or
    * one that does not split into exactly three parts, returns true while storing nothing.
    */
   public static Boolean loadKey(){
	   Boolean isSuccess = true;
	   if(StringUtils.isEmpty(salt) || StringUtils.isEmpty(visitorServiceSalt) || StringUtils.isEmpty(ucKey)){
		   try {
				//获取ucKey
				ResponseStream rs = CommonHttpUtils.getInstance().requestSync(HttpRequest.HttpMethod.POST,
						"http://seller.example/app/common/getInfo?signMsg="+ Encode.MD5("getInfo"));
				String returnstr = rs.readString();
				JSONTokener jsonParser = new JSONTokener(returnstr);
				JSONObject temp = (JSONObject) jsonParser.nextValue();
				int code = temp.getInt("code") ;
				if(code==BulterResponseCode.SUCCESS.code()){
					String info=temp.getString("data");
					if(!StringUtils.isEmpty(info)){
						// data is reversed and holds ucKey, visitorServiceSalt and salt, each with a marker prefix
						List<String> list= Arrays.asList( new StringBuffer(info).reverse().toString().split(SPLIT));
						if(list!=null&&list.size()==3){					
							// replaceFirst removes only the first occurrence of each marker, so
							// any later repeat stays in the value.
							String ucKey=list.get(0).replaceFirst(KEY_WORD1, "");
							String visitorServiceSalt=list.get(1).replaceFirst(KEY_WORD2, "");
							String salt=list.get(2).replaceFirst(KEY_WORD3, "");
							setUcKey(ucKey);
							setVisitorServiceSalt(visitorServiceSalt);
							setSalt(salt);
							MyApplication.getInstance().setUcKey(ucKey);
							MyApplication.getInstance().setVisitorServiceSalt(visitorServiceSalt);
							MyApplication.getInstance().setSalt(salt);						
						}
					}
				}else{
					isSuccess = false;
				}
			} catch (Exception e) {
				isSuccess = false;
				LogUtils.e("\u83b7\u53d6ucKey\u5931\u8d25",e);
			}
			
	   }
	   return isSuccess;
   }
   /**
    * The MyApplication copy is returned without being written back to the static field, so this
    * fallback is checked again on every call until loadKey stores a value.
    */
   public static String getSalt(){
	   if(!StringUtils.isEmpty(salt)){
		   return salt;
	   }else if(!StringUtils.isEmpty(MyApplication.getInstance().getSalt())){
		   return MyApplication.getInstance().getSalt();
	   }else{
		   loadKey();
		   return salt;
	   }
   }
   public static void setSalt(String salt) {
	KeyUtils.salt = salt;
   }
   public static String getVisitorServiceSalt() {
	   if(!StringUtils.isEmpty(visitorServiceSalt)){
		   return visitorServiceSalt;
	   }else if(!StringUtils.isEmpty(MyApplication.getInstance().getVisitorServiceSalt())){
		   return MyApplication.getInstance().getVisitorServiceSalt();
	   }else{
		   loadKey();
		   return visitorServiceSalt;
	   }
   }
   public static void setVisitorServiceSalt(String visitorServiceSalt) {
	   KeyUtils.visitorServiceSalt = visitorServiceSalt;
   }
   public static String getUcKey() {
	   if(!StringUtils.isEmpty(ucKey)){
		   return ucKey;
	   }else if(!StringUtils.isEmpty(MyApplication.getInstance().getUcKey())){
		   return MyApplication.getInstance().getUcKey();
	   }else{
		   loadKey();
		   return ucKey;
	   }
   }
   public static void setUcKey(String ucKey) {
	   KeyUtils.ucKey = ucKey;
   }
   
}
