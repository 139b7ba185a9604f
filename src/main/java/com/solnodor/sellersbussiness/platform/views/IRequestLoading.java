/*
 * Contract for a loading indicator that switches among loading, error and normal states,
 * optionally with a tip text, and carries a retry listener and a string tag.
 */
package com.solnodor.sellersbussiness.platform.views;

import android.view.View;

public abstract class IRequestLoading{
	
	public abstract void statuesToInLoading();
	public abstract void statuesToInLoading(String tip);
	public abstract void statuesToError();
	public abstract void statuesToError(String tip);
	public abstract void statuesToNormal();
	public abstract int getStatus();
	
	public abstract void setAgainListener(View.OnClickListener listener);
	
	/**
	 * Empty by default, so this and the cancel setter do nothing unless a subclass overrides them.
	 */
	public void setOkListener(View.OnClickListener listener) {
	}
	
	public void setCancelListener(View.OnClickListener listener) {
	}
	
	public abstract void setTag(String tag);
	public abstract String getTag();
}
