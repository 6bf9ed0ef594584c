// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.job;

/**
 * Marks a function class; the runtime looks up its public JOB_STATUS handleJobExecute(JobRequest, Context) by reflection.
 */
public interface CatalystJobHandler {
}
