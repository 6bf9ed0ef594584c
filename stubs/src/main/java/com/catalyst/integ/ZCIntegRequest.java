// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.integ;

import org.json.JSONObject;

public class ZCIntegRequest {

	private JSONObject requestBody;

	public JSONObject getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(JSONObject requestBody) {
		this.requestBody = requestBody;
	}
}
