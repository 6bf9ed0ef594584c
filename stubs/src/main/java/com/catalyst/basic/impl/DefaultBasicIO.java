// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.basic.impl;

import com.catalyst.basic.BasicIO;

import java.util.HashMap;
import java.util.Map;

public class DefaultBasicIO implements BasicIO {

	private Map<String, Object> parameterMap = new HashMap<>();
	private final StringBuilder builder = new StringBuilder();
	private int status = 200;

	public void setParameterMap(Map<String, Object> parameterMap) {
		this.parameterMap = parameterMap;
	}

	public Object getParameter(String name) {
		return parameterMap.get(name);
	}

	public void write(String output) {
		builder.append(output);
	}

	public StringBuilder getBuilder() {
		return builder;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
