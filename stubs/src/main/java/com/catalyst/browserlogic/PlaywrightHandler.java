// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.browserlogic;

/**
 * Marks a function class; the runtime looks up its public void runner(HttpServletRequest, HttpServletResponse, Page) by reflection.
 */
public interface PlaywrightHandler {
}
