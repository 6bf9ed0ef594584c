/*
 * Dispatches one request to the flavour that matches the configured FUNCTION_FLAVOUR and drives it
 * through a fixed sequence: resolve the method, read the request, create the handler instance,
 * invoke, then close. APP_LOGIC and ADVANCED_IO_FUNCTION share AdvancedIOFlavour.
 */
package com.torvilia.main.server;

import com.torvilia.main.server.interfaces.FunctionFlavour;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class FunctionFlavourHandler {
		
	private ServerConstants.FUNCTION_FLAVOUR flavour;
	private Class mainClass;
	private HttpServletRequest req;
	private HttpServletResponse res; 
	
	HttpServletRequest getReq() {
		return req;
	}
	void setReq(HttpServletRequest req) {
		this.req = req;
	}
	public HttpServletResponse getRes() {
		return res;
	}
	public void setRes(HttpServletResponse res) {
		this.res = res;
	}
	ServerConstants.FUNCTION_FLAVOUR getFlavour() {
		return flavour;
	}
	void setFlavour(ServerConstants.FUNCTION_FLAVOUR flavour) {
		this.flavour = flavour;
	}
	Class getMainClass() {
		return mainClass;
	}
	void setMainClass(Class mainClass) {
		this.mainClass = mainClass;
	}
	
	FunctionFlavourHandler(HttpServletRequest req,HttpServletResponse res,ServerConstants.FUNCTION_FLAVOUR flavour, Class mainClass) {
		setReq(req);
		setRes(res);
		setFlavour(flavour);
		setMainClass(mainClass);
	}
	
	public void executeFunction() throws Exception {
		FunctionFlavour flavour = null;

		switch(getFlavour()) {
			case APP_LOGIC:
			case ADVANCED_IO_FUNCTION:
				flavour = new AdvancedIOFlavour();
				break;
			case BASIC_IO_FUNCTION:
				flavour = new BasicIOFlavour();
				break;
			case CRON_FUNCTION:
				flavour = new CronFlavour();
				break;
			case EVENT_FUNCTION:
				flavour = new EventFlavour();
				break;
			case INTEGRATION_FUNCTION:
				flavour = new IntegrationFlavour();
				break;
			case BROWSERLOGIC_SELENIUM_FUNCTION:
				flavour = new SeleniumFlavour(); 
				break;
			case BROWSERLOGIC_PLAYWRIGHT_FUNCTION:
				flavour = new PlaywrightFlavour(); 
				break;
			default:
				break;
		}

		Method method = null;
		try {
		 // This must run before invokeMethod, because the basic I/O, cron and event flavours
		 // record the main class name here for their Context. A missing method is rethrown as
		 // METHOD_NOT_FOUND.
		 method = flavour.getExecutionMethod(getMainClass());
		}catch(NoSuchMethodException e) {
			throw new ServerException(ServerException.EXCEPTION_MESSAGE.METHOD_NOT_FOUND);
		}
		 // Errors from validateParameters do not go through handleException; they propagate to the
		 // caller of executeFunction.
		 flavour.validateParameters(getReq());
		 // A new instance of the user class is created on every call, through its no-argument
		 // constructor.
		 Object mainClassInstance = mainClass.newInstance();
		 try {
		 flavour.invokeMethod(method, mainClassInstance, getReq(),getRes());
		 }catch(Exception e) {
			 flavour.handleException(e, getReq(), getRes());
		 }
		 try {
		 // handleClose runs after both a normal and a failed invocation, and any exception it
		 // throws is dropped.
		 flavour.handleClose();
		 }catch (Exception e) {
		 // failures while closing are ignored
		 }
	}
}
