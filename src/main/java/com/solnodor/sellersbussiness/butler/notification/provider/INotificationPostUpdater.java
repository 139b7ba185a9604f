/*
 * Generic callback that reports either a success result or a failure value.
 */
package com.solnodor.sellersbussiness.butler.notification.provider;

public interface INotificationPostUpdater<Result, Failure> {
	public void succeed(Result ret);

	public void fail(Failure ret);
}
