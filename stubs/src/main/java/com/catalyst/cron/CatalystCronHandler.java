// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.cron;

import com.catalyst.Context;

public interface CatalystCronHandler {

	CRON_STATUS handleCronExecute(CronRequest request, Context context) throws Exception;
}
