// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.impl;

import com.catalyst.Context;

public class DefaultContext implements Context {

	private final String mainClassName;
	private final Long maxExecutionTimeMs;
	private String origin;

	public DefaultContext(String mainClassName, Long maxExecutionTimeMs) {
		this.mainClassName = mainClassName;
		this.maxExecutionTimeMs = maxExecutionTimeMs;
	}

	public String getMainClassName() {
		return mainClassName;
	}

	public Long getMaxExecutionTimeMs() {
		return maxExecutionTimeMs;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
