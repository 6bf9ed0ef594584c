// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.integ;

/**
 * Marks a function class; the runtime looks up its public ZCIntegResponse runner(ZCIntegRequest) by reflection.
 */
public interface CatalystIntegFunctionHandler {
}
