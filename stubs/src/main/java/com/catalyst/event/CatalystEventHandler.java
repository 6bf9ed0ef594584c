// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.event;

import com.catalyst.Context;

public interface CatalystEventHandler {

	EVENT_STATUS handleEvent(EventRequest request, Context context) throws Exception;
}
