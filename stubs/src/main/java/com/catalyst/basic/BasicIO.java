// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.basic;

public interface BasicIO {

	Object getParameter(String name);

	void write(String output);

	void setStatus(int status);
}
