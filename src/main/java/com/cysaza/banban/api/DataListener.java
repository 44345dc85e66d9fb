package com.cysaza.banban.api;

/**
 * Result of an Api call, delivered on the UI thread: onData with the answer, or onError.
 */
public interface DataListener<T>
{
	/**
	 * For each Api request exactly one of onData and onError is called.
	 */
	void onData(T data);

	void onError(ErrorCode code);
}
