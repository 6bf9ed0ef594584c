/*
 * Runs a basic I/O function whose class must extend ZCFunction and expose runner(Context,
 * BasicIO). validateParameters merges the JSON request body and the request parameters into one
 * map kept on the instance. invokeMethod hands that map to a fresh DefaultBasicIO, calls runner,
 * and writes whatever runner produced as a JSON response. getExecutionMethod must run before
 * invokeMethod, because it records the class name that the Context is built with.
 */
package com.torvilia.main.server;

import com.catalyst.Context;
import com.catalyst.basic.BasicIO;
import com.catalyst.basic.ZCFunction;
import com.catalyst.basic.impl.DefaultBasicIO;
import com.catalyst.impl.DefaultContext;
import com.torvilia.main.server.interfaces.FunctionFlavour;
import com.torvilia.main.util.CommonProperties;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class BasicIOFlavour
 * 
 * Handles operations to execute and exit a basic io function
 */

class BasicIOFlavour implements FunctionFlavour{
	
	/**
	 * Holds the merged input built by validateParameters; it starts as an empty map, so
	 * invokeMethod still has a map if validation never ran.
	 */
	private Map<String, Object> parameterMap=new HashMap<String, Object>();
	private String mainClassName;
	
	private Map<String, Object> getParameterMap(){
		return this.parameterMap;
	}
	
	private String getMainClassName() {
		return mainClassName;
	}
	private void setMainClassName(String mainClassName) {
		this.mainClassName = mainClassName;
	}
	private void setParameterMap(Map<String, Object> parameterMap) {
		this.parameterMap = parameterMap;
	}
	
	@Override
	public Method getExecutionMethod(Class classObj) throws Exception {
		ServerUtil.checkIfChildClass(classObj, ZCFunction.class);
		setMainClassName(classObj.getName());
		return classObj.getMethod("runner", new Class[] {Context.class,BasicIO.class});
	}

	@Override
	public void validateParameters(HttpServletRequest request)
			throws Exception {
		
		String requestBody=ServerUtil.convertInputStreamToString(request.getInputStream());
		Map<String, Object> parameterMap=new HashMap<String, Object>();
		// A missing or whitespace-only body adds nothing; any other body must parse as a JSON
		// object, or the request fails with INVALID_FUNCTION_INPUT.
		if(requestBody!=null && !requestBody.trim().isEmpty()) {
			try {
				JSONObject requestJSON=new JSONObject(requestBody);
				Iterator requestJSONIter=requestJSON.keys();
				while(requestJSONIter.hasNext()) {
					String key= requestJSONIter.next().toString();
					parameterMap.put(key, requestJSON.get(key));
				}
			}catch(JSONException e) {
				throw new ServerException(ServerException.EXCEPTION_MESSAGE.INVALID_FUNCTION_INPUT);
			}
		}
		// Request parameters are added after the body keys, so a name present in both keeps the
		// parameter value; for example, body {"a":1} with ?a=2 gives a="2".
		Iterator requestParameterMapIterator= request.getParameterMap().entrySet().iterator();

		while(requestParameterMapIterator.hasNext()) {
			Map.Entry<String, String[]> entrySet=(Map.Entry)requestParameterMapIterator.next();
			String key=entrySet.getKey();
			// multi-valued parameters are kept as arrays, single values are unwrapped
			if(entrySet.getValue()!=null && entrySet.getValue().length>1) {
				parameterMap.put(key, entrySet.getValue());
			}
			else {
				parameterMap.put(key, entrySet.getValue()[0]);
			}
		}
		
		setParameterMap(parameterMap);
	}

	@Override
	public void invokeMethod(Method method, Object mainClassInstance,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		DefaultBasicIO	basicIO=new DefaultBasicIO();
		basicIO.setParameterMap(parameterMap);
		// The Context for this flavour gets a 15000 ms limit.
		Long maxBasicIOFunctionExecutionTime=15000L;
		DefaultContext basicIOContext=new DefaultContext(getMainClassName(), maxBasicIOFunctionExecutionTime);
		method.invoke(mainClassInstance,basicIOContext,basicIO);
		JSONObject outputJson =  new JSONObject();
		// Everything runner appended to the BasicIO builder becomes the single "output" string
		// field, and the status runner set on BasicIO becomes the HTTP status.
		outputJson.put("output", basicIO.getBuilder().toString());
		res.setStatus(basicIO.getStatus());
		res.setContentType("application/json");
		res.getOutputStream().write(outputJson.toString().getBytes());
		res.getOutputStream().close();
	}

	@Override
	public void handleException(Exception e, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// Reflection wraps the function's own errors in an InvocationTargetException, so the cause
		// is logged and returned as a stack-trace body with status 500.
		ServerUtil.USER_LOGGER.log(Level.SEVERE, "Function execution error",(e.getCause()!=null?e.getCause():e));
		ServerUtil.sendErrorResponse(CommonProperties.getStackTraceAsString((e.getCause()!=null?e.getCause():e)), HttpServletResponse.SC_INTERNAL_SERVER_ERROR, res);
	}
}
