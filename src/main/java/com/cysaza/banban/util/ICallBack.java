/*
 * Receives an operation's outcome: the response body on success, or an error message on failure.
 */
package com.cysaza.banban.util;

public interface ICallBack {
	public void onSuccess(String responseBody);

	public void onFailure(String exceptionMsg);
}
