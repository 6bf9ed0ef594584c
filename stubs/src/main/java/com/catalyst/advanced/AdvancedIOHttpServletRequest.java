// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.advanced;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request handed to a function; the servlet API's wrapper passes every call on.
 */
public class AdvancedIOHttpServletRequest extends HttpServletRequestWrapper {

	public AdvancedIOHttpServletRequest(HttpServletRequest request) {
		super(request);
	}
}
