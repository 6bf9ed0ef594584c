/*
 * Implements the FunctionFlavour steps for CatalystAdvancedIOHandler classes: getExecutionMethod
 * checks the class type and finds its runner, invokeMethod wraps the servlet request and response
 * and calls it, and handleException answers a failure with status 500 and the stack trace as the
 * body. validateParameters does nothing, so no input is rejected before the function runs.
 */
package com.torvilia.main.server;

import com.catalyst.advanced.AdvancedIOHttpServletRequest;
import com.catalyst.advanced.AdvancedIOHttpServletResponse;
import com.catalyst.advanced.CatalystAdvancedIOHandler;
import com.torvilia.main.server.interfaces.FunctionFlavour;
import com.torvilia.main.util.CommonProperties;

import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs advanced IO and app logic functions, which get the wrapped request and response and write
 * their own answer.
 */
class AdvancedIOFlavour implements FunctionFlavour {

	@Override
	public Method getExecutionMethod(Class classObj) throws Exception {
		// Runs before the lookup, so a class of the wrong type fails on its type rather than on a
		// missing runner.
		ServerUtil.checkIfChildClass(classObj, CatalystAdvancedIOHandler.class);
		// The class must declare a public runner(HttpServletRequest, HttpServletResponse).
		return classObj.getMethod("runner", HttpServletRequest.class, HttpServletResponse.class);
	}

	@Override
	public void validateParameters(HttpServletRequest req) throws Exception {
	}

	@Override
	public void invokeMethod(Method method, Object mainClassInstance, HttpServletRequest req, HttpServletResponse res) throws Exception {
		AdvancedIOHttpServletRequest request = new AdvancedIOHttpServletRequest(req);
		AdvancedIOHttpServletResponse response = new AdvancedIOHttpServletResponse(res);
		// Reflection wraps whatever runner throws in InvocationTargetException, so the function's
		// own exception arrives here as a cause.
		method.invoke(mainClassInstance, request, response);
	}

	@Override
	public void handleException(Exception e, HttpServletRequest req, HttpServletResponse res) throws Exception {
		ServerUtil.USER_LOGGER.log(Level.SEVERE, "Function execution error", e);
		String exceptionTrace = CommonProperties.getStackTraceAsString(e);
		// The status is set before getWriter writes, because once the body commits the response a
		// later status change has no effect.
		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		// The trace text, causes included, is the whole body.
		res.getWriter().write(exceptionTrace);
	}

}
