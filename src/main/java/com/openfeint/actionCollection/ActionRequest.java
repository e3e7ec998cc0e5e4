/*
 * Uploads a batch of recorded session rows as a POST to /recorder/save.json and, only when the
 * reply code is 200, tells DataFileManager to delete the rows it sent.
 */
package com.openfeint.actionCollection;

import com.openfeint.internal.request.BaseRequest;
import com.openfeint.internal.request.OrderedArgList;

public class ActionRequest extends BaseRequest implements Symbol {
	final String path = "/recorder/save.json";
	final String TAG = "request";

	public ActionRequest(OrderedArgList args) {
		super(args);
	}

	@Override
	public String method() {
		return "POST";
	}

	@Override
	public String path() {
		return path;
	}

	@Override
	public void onResponse(int responseCode, byte[] body) {
		if (responseCode == 200) {
			DataFileManager.onResponseSucceed();
		}
	}
}
