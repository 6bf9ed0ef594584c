// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.event;

/**
 * Marks a function class; the runtime looks up its public EVENT_STATUS handleEvent(EventRequest, Context) by reflection.
 */
public interface CatalystEventHandler {
}
