// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.job.impl;

import com.catalyst.job.CapacityAttributes;
import com.catalyst.job.JobRequest;

import java.util.Map;

import org.json.JSONObject;

public class DefaultJobRequest implements JobRequest {

	private JSONObject projectDetails;
	private JSONObject jobDetails;
	private JSONObject jobMetaDetails;
	private JSONObject jobpoolDetails;
	private CapacityAttributes jobCapacity;
	private Map<String, Object> jobParams;

	public JSONObject getProjectDetails() {
		return projectDetails;
	}

	public void setProjectDetails(JSONObject projectDetails) {
		this.projectDetails = projectDetails;
	}

	public JSONObject getJobDetails() {
		return jobDetails;
	}

	public void setJobDetails(JSONObject jobDetails) {
		this.jobDetails = jobDetails;
	}

	public JSONObject getJobMetaDetails() {
		return jobMetaDetails;
	}

	public void setJobMetaDetails(JSONObject jobMetaDetails) {
		this.jobMetaDetails = jobMetaDetails;
	}

	public JSONObject getJobpoolDetails() {
		return jobpoolDetails;
	}

	public void setJobpoolDetails(JSONObject jobpoolDetails) {
		this.jobpoolDetails = jobpoolDetails;
	}

	public CapacityAttributes getJobCapacity() {
		return jobCapacity;
	}

	public void setJobCapacity(CapacityAttributes jobCapacity) {
		this.jobCapacity = jobCapacity;
	}

	public Map<String, Object> getJobParams() {
		return jobParams;
	}

	public void setJobParams(Map<String, Object> jobParams) {
		this.jobParams = jobParams;
	}
}
