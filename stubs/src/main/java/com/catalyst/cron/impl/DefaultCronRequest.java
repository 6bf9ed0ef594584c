// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.cron.impl;

import com.catalyst.cron.CronRequest;

import java.util.Map;

import org.json.JSONObject;

public class DefaultCronRequest implements CronRequest {

	private JSONObject projectDetails;
	private JSONObject cronDetails;
	private Map<String, Object> cronParam;
	private Integer remainingExecutionCount;

	public JSONObject getProjectDetails() {
		return projectDetails;
	}

	public void setProjectDetails(JSONObject projectDetails) {
		this.projectDetails = projectDetails;
	}

	public JSONObject getCronDetails() {
		return cronDetails;
	}

	public void setCronDetails(JSONObject cronDetails) {
		this.cronDetails = cronDetails;
	}

	public Map<String, Object> getCronParam() {
		return cronParam;
	}

	public void setCronParam(Map<String, Object> cronParam) {
		this.cronParam = cronParam;
	}

	public Integer getRemainingExecutionCount() {
		return remainingExecutionCount;
	}

	public void setRemainingExecutionCount(Integer remainingExecutionCount) {
		this.remainingExecutionCount = remainingExecutionCount;
	}
}
