// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.integ;

/**
 * What an integration function answers; by default status 200, JSON content type and no body.
 */
public class ZCIntegResponse {

	private String contentType = "application/json";
	private int status = 200;
	private Object responseBody;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Object getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(Object responseBody) {
		this.responseBody = responseBody;
	}
}
