// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.advanced;

/**
 * Marks a function class; the runtime looks up its public void runner(HttpServletRequest, HttpServletResponse) by reflection.
 */
public interface CatalystAdvancedIOHandler {
}
