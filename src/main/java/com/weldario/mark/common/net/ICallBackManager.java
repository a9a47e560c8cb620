package com.weldario.mark.common.net;

import java.util.ArrayList;

/**
 * Receives a loaded list.
 */
public interface ICallBackManager {
	void onSuccess(ArrayList<?> list);
}
