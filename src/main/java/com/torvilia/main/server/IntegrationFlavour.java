/*
 * Runs an integration function whose class extends CatalystIntegFunctionHandler and exposes
 * runner(ZCIntegRequest). Nothing happens at the validation step; invokeMethod itself reads the
 * body as a JSON object, puts the server config into thread-local state, calls runner, and copies
 * the returned content type, status and body into the HTTP response.
 */
package com.torvilia.main.server;

import com.catalyst.config.ZCThreadLocal;
import com.catalyst.integ.CatalystIntegFunctionHandler;
import com.catalyst.integ.ZCIntegRequest;
import com.catalyst.integ.ZCIntegResponse;
import com.torvilia.main.server.interfaces.FunctionFlavour;
import com.torvilia.main.util.CommonProperties;

import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class IntegrationFlavour implements FunctionFlavour{
	
	@Override
	public Method getExecutionMethod(Class classObj) throws Exception {
		ServerUtil.checkIfChildClass(classObj, CatalystIntegFunctionHandler.class);
		return classObj.getMethod("runner", new Class[] {ZCIntegRequest.class});
	}

	@Override
	public void validateParameters(HttpServletRequest req) throws Exception {
		//validation not required as function body will contain the request
	}

	@Override
	public void invokeMethod(Method method, Object mainClassInstance, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// The config is placed in ZCThreadLocal under CONFIG_JSON before runner is called, on the
		// same thread that runs it.
		ZCThreadLocal.putValue("CONFIG_JSON", ServerUtil.configJson);
		ZCIntegRequest integRequest=new ZCIntegRequest();
		integRequest.setRequestBody(new JSONObject(ServerUtil.convertInputStreamToString(req.getInputStream())));
		ZCIntegResponse integResponse=(ZCIntegResponse)(method.invoke(mainClassInstance,integRequest));
		// A null return is replaced by a default ZCIntegResponse, and its content type, status and
		// body are then sent as they are.
		integResponse = integResponse == null?new ZCIntegResponse():integResponse;
		res.setContentType(integResponse.getContentType());
		res.setStatus(integResponse.getStatus());
		// String.valueOf writes a null body as the text "null".
		res.getOutputStream().write(String.valueOf(integResponse.getResponseBody()).getBytes());
		res.getOutputStream().close();
	}

	@Override
	public void handleException(Exception e, HttpServletRequest req, HttpServletResponse res) throws Exception {
		ServerUtil.USER_LOGGER.log(Level.SEVERE, "Function execution error",(e.getCause()!=null?e.getCause():e));
		// A failure answers with status 500 and, as the body, the stack trace of the unwrapped
		// cause.
		String exceptionTrace=CommonProperties.getStackTraceAsString((e.getCause()!=null?e.getCause():e));
		res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		res.getWriter().write(exceptionTrace);
	}

}
