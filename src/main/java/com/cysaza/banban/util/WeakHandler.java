/*
 * A Handler that holds its target object only weakly and passes each message, along with that
 * object, to an overridable two-argument handleMessage.
 */
package com.cysaza.banban.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
	private final WeakReference<T> mObject;

	public WeakHandler(T object) {
		this.mObject = new WeakReference<T>(object);
	}

	@Override
	public void handleMessage(Message msg) {
		// The object is null once it has been garbage collected, so overrides must check it before
		// use.
		this.handleMessage(mObject.get(), msg);
	}

	public void handleMessage(T object, Message msg) {
	}
}
