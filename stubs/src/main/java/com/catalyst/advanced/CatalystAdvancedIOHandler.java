// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.advanced;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface CatalystAdvancedIOHandler {

	void runner(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
