// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.job;

import com.catalyst.Context;

public interface CatalystJobHandler {

	JOB_STATUS handleJobExecute(JobRequest request, Context context) throws Exception;
}
