/*
 * Turns a process-wide mode, MAIN_PRE by default, into a key=value flag string, with a quoted form
 * for web views; the setters switch the mode used by later one-argument calls.
 */
package com.solnodor.sellersbussiness.platform.util.network;

public class PreLaunchFactory {
	public static final int NORMAL = 0;
	public static final int MAIN_PRE = 1;
	public static final int OTHER_PRE = 2;
	public static final int USP_PRE = 3;
	private static int STATE = MAIN_PRE;
	
	public static synchronized String getPreParameter(boolean isWebView) {
		return getPreParameter(isWebView, STATE);
	}
	
	/**
	 * NORMAL and any unknown state give null; with isWebView the value is wrapped in double
	 * quotes, so MAIN_PRE yields "1" in quotes instead of a bare 1.
	 */
	public static synchronized String getPreParameter(boolean isWebView, int state) {
		String preConfig = null;
		switch (state) {
		case MAIN_PRE:
			preConfig = "test-104202=1";
			if(isWebView) {
				preConfig = "test-104202=\"1\"";
			}
			break;
		case USP_PRE:
			preConfig = "sandbox=1";
			if(isWebView) {
				preConfig = "sandbox=\"1\"";
			}
			break;
		case OTHER_PRE:
			preConfig = "test-19216812032=1";
			if(isWebView) {
				preConfig = "test-19216812032=\"1\"";
			}
			break;
		default:
			break;
		}
		return preConfig;
	}
	
	public static void setNormalState() {
		STATE = NORMAL;
	}
	
	public static void setMainPreState() {
		STATE = MAIN_PRE;
	}
	
	public static void setOtherPpreState() {
		STATE = OTHER_PRE;
	}
	
	public static void setSandboxPreState() {
		STATE = USP_PRE;
	}

	public static int getSTATE() {
		return STATE;
	}
}
