// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.basic;

import com.catalyst.Context;

public interface ZCFunction {

	void runner(Context context, BasicIO basicIO) throws Exception;
}
