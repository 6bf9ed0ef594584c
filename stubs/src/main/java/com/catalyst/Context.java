// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst;

public interface Context {

	String getMainClassName();

	Long getMaxExecutionTimeMs();

	String getOrigin();
}
