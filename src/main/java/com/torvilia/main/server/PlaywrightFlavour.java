/*
 * Runs a user Playwright handler per request. The class must extend PlaywrightHandler and expose
 * runner(request, response, page). The handler is invoked with wrapped servlet objects and a new
 * page in a fresh context of the shared browser. handleClose then closes that context, and
 * failures are answered with status 500 and the stack trace.
 */
package com.torvilia.main.server;

import com.catalyst.advanced.AdvancedIOHttpServletRequest;
import com.catalyst.advanced.AdvancedIOHttpServletResponse;
import com.catalyst.browserlogic.PlaywrightHandler;
import com.torvilia.main.server.interfaces.FunctionFlavour;
import com.torvilia.main.util.CommonProperties;
import com.microsoft.playwright.BrowserContext;
import com.microsoft.playwright.Page;

import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class PlaywrightFlavour implements FunctionFlavour {

	/**
	 * Holds the context from this instance's latest invokeMethod; overlapping calls on one
	 * instance overwrite it.
	 */
	BrowserContext context;
	
	@Override
	public Method getExecutionMethod(Class classObj) throws Exception {

		ServerUtil.checkIfChildClass(classObj, PlaywrightHandler.class);
		return classObj.getMethod("runner", HttpServletRequest.class, HttpServletResponse.class, Page.class);
	}

	/**
	 * The request is accepted without checks.
	 */
	@Override
	public void validateParameters(HttpServletRequest req) throws Exception{
	}

	@Override
	public void invokeMethod(Method method, Object mainClassInstance, HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		AdvancedIOHttpServletRequest request = new AdvancedIOHttpServletRequest(req);
		AdvancedIOHttpServletResponse response = new AdvancedIOHttpServletResponse(res);

		BrowserContext context = PlaywrightBrowserHandler.getPlaywrightBrowser();
		// Kept so handleClose can close the context, and the page with it, after the call, even
		// when the page cannot be opened.
		this.context = context;
		Page page = context.newPage();
		method.invoke(mainClassInstance, request, response, page);
	}

	@Override
	public void handleException(Exception e, HttpServletRequest req, HttpServletResponse res) throws Exception {
		ServerUtil.USER_LOGGER.log(Level.SEVERE, "Function execution error", e);
        String exceptionTrace = CommonProperties.getStackTraceAsString(e);
        // The stack trace becomes the body of the 500 response, written after the status is set.
        res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        res.getWriter().write(exceptionTrace);
	}

	@Override
	public void handleClose() throws Exception {
		// null when invokeMethod never obtained a context, such as when getPlaywrightBrowser
		// threw.
		if(context != null){
			context.close();
		}
	}
	
}
