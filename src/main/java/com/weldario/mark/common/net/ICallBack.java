package com.weldario.mark.common.net;

/**
 * Result of an operation: what it passes depends on the operation.
 */
public interface ICallBack {
	void onSuccess(Object... objects);

	void onFailed(Object... objects);
}
