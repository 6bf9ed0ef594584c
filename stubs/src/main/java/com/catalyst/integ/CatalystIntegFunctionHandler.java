// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.integ;

public interface CatalystIntegFunctionHandler {

	ZCIntegResponse runner(ZCIntegRequest request) throws Exception;
}
