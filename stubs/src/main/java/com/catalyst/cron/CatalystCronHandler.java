// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.cron;

/**
 * Marks a function class; the runtime looks up its public CRON_STATUS handleCronExecute(CronRequest, Context) by reflection.
 */
public interface CatalystCronHandler {
}
