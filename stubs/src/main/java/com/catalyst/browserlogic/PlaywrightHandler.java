// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.browserlogic;

import com.microsoft.playwright.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PlaywrightHandler {

	void runner(HttpServletRequest request, HttpServletResponse response, Page page) throws Exception;
}
