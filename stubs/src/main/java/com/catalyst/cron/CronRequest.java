// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.cron;

import java.util.Map;

import org.json.JSONObject;

public interface CronRequest {

	JSONObject getProjectDetails();

	JSONObject getCronDetails();

	Map<String, Object> getCronParam();

	Integer getRemainingExecutionCount();
}
