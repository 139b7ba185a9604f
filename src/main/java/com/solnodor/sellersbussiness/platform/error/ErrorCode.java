/*
 * Defines the numeric error codes used across the app and pairs one code with a readable
 * description. Negative codes are client input problems, small positive codes are transport or
 * session problems, and six-digit codes mirror server result codes. The static parseInt turns a
 * server-supplied code string into one of these ints.
 */
package com.solnodor.sellersbussiness.platform.error;

import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;

/**
 * 自定义错误代码
 */
public class ErrorCode {
	private static final String TAG = LogUtils.makeLogTag(ErrorCode.class);
	public static final int EC_OK = 0;

	public static final int EC_UNKNOWN = -1;
	public static final int EC_CLIENT_INPUT_OVERSIZE = -2;
	public static final int EC_CLIENT_EMPTY_NAME_PASS = -3;
	public static final int EC_CLIENT_PARAMS = -4;
	public static final int EC_CLIENT_PICTURE_OVERSIZE = -5;// 图片过大

	public static final int EC_SERVER_NETWORK = 1;// 网络传输错误
	public static final int EC_SERVER_RESPONSE_OVERSIZE = 2;
	public static final int EC_SERVER_INVALID_SESSION = 3;
	public static final int EC_SERVER_AIRPLANE_ON = 4;//网络不可用
	  
    public static final int EC_SERVER_NODATA = 200001;//没有数据！
	public static final int EC_SERVER_SAMEVERSION = 200002;//有数据，因为版本号相同不需要更新！
	public static final int EC_SERVER_ZEROLENGTH = 200003;//无内容！
	public static final int EC_SERVER_NULL = 200004;//数据接口返回为空串！

	public static final int EC_SERVER_PROGRAMS = 100001;
	
 	public static final int EC_SERVER_WRONG_PASSWORD = 200101;//密码错误
	public static final int EC_SERVER_NOPERMISION_LOGIN = 200102;//没有登录权限
	public static final int EC_SERVER_NOCREDIT = 200103;//信誉不足
	public static final int EC_SERVER_NOPERMISION_OPERATION = 200104;//没有该类型的操作权限
	public static final int EC_SERVER_SYSTEMWRONG = 200105;//系统错误
	public static final int EC_SERVER_FAILTURE_REGISTER = 200106;//注册失败
	public static final int EC_SERVER_PASSWORD_LENGTH = 200107;//密码长度错误
	public static final int EC_SERVER_PASSWORD_CHECK = 200108;//修改密码错误


	public static final int EC_SERVER_PASSWORD_MODIFY = 200109;//密码与原密码一致
	public static final int EC_SERVER_PASSWORD_NULL = 200110;//输入的密码为空串
	

	
	public static final int EC_SERVER_DATA_NULL = 200111;//数据返回为空串！或者数据丢失,请重新获取！
	public static final int EC_SERVER_PARAMETER_NULL = 200112;//输入参数为空
	public static final int EC_SERVER_USER_NOTEXIST = 200113;//用户不存在
	public static final int EC_SERVER_NET_EXCEPTION = 200114;//网络异常
	public static final int EC_SERVER_DATA_OPERATION_FAILTURE = 200115;//数据操作失败，请重新操作
	public static final int EC_SERVER_TIME_OUT = 200116;//网络请求超时
	
	
	public static final int GJChatType_USER_BLOCKED = 11304;//该账号被封

  
	/**
	 * Both fields are public and mutable, so callers may overwrite the code or text after
	 * construction.
	 */
	public int errCode;
	public String description;

	/**
	 * Success state, with an empty rather than null description.
	 */
	public ErrorCode() {
		this.errCode = EC_OK;
		description = "";
	}

	/**
	 * Package-private, so only classes in this package build errors this way. Eleven codes have
	 * their own text. Every other value, including EC_OK and all 2001xx server codes, falls to the
	 * default case: new ErrorCode(200101) gets 未知错误！
	 */
	ErrorCode(int code) {
		this.errCode = code;
		switch (code) {
		case EC_CLIENT_INPUT_OVERSIZE:
			description = "发送内容过大！";
			break;
		case EC_CLIENT_EMPTY_NAME_PASS:
			description = "用户名和密码不能为空！";
			break;
		case EC_CLIENT_PARAMS:
			description = "输入参数有误！";
			break;
		case EC_CLIENT_PICTURE_OVERSIZE:
			description = "上传图片过大！";
			break;
		case EC_SERVER_NETWORK:
			description = "网络传输错误，请重试！";
			break;
		case EC_SERVER_RESPONSE_OVERSIZE:
			description = "返回数据过大！";
			break;
		case EC_SERVER_INVALID_SESSION:
			description = "连接已失效，请重新登录！";
			break;
		case EC_SERVER_AIRPLANE_ON:
			description = "网络不可用！";
			break;
		case EC_SERVER_PROGRAMS:
			description = "程序代码异常！";
			break;
	    case EC_SERVER_NODATA:
	    	description = "没有该数据！";
	    	break;
	    case EC_SERVER_SAMEVERSION:
	    	description = "有数据，因为版本号相同不需要更新！";
	    	break;
			
		default:
			description = "未知错误！";
			break;
		}
	}
	
	/**
	 * Stores the given text as is, with no lookup, so a null description stays null.
	 */
	ErrorCode(int code, String description) {
		this.errCode = code;
		this.description = description;
	}
	/**
	 * Converts a server code string to an int, returning EC_SERVER_PROGRAMS when the text is not a
	 * decimal int.
	 */
	public static int parseInt(String infoCode) {
		// This default is kept when parsing fails. For example, "abc" or null throws
		// NumberFormatException and yields 100001, while "200101" yields 200101.
		int code = ErrorCode.EC_SERVER_PROGRAMS;
		try {
			code = Integer.parseInt(infoCode);
		} catch (NumberFormatException e) {
			// Prefixing "" turns a null exception message into the text "null" before it is
			// logged.
			LOGGER.e(TAG, "" + e.getMessage());
		}
		return code;
	}
	
	
}
