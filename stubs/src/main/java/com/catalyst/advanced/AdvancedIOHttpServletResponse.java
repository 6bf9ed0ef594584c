// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.advanced;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response handed to a function; the servlet API's wrapper passes every call on.
 */
public class AdvancedIOHttpServletResponse extends HttpServletResponseWrapper {

	public AdvancedIOHttpServletResponse(HttpServletResponse response) {
		super(response);
	}
}
