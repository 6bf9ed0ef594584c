// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.job;

import java.util.Map;

import org.json.JSONObject;

public interface JobRequest {

	JSONObject getProjectDetails();

	JSONObject getJobDetails();

	JSONObject getJobMetaDetails();

	JSONObject getJobpoolDetails();

	CapacityAttributes getJobCapacity();

	Map<String, Object> getJobParams();
}
