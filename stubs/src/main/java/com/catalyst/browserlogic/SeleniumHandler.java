// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.browserlogic;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openqa.selenium.chrome.ChromeDriver;

public interface SeleniumHandler {

	void runner(HttpServletRequest request, HttpServletResponse response, ChromeDriver driver) throws Exception;
}
