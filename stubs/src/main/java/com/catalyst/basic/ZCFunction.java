// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.basic;

/**
 * Marks a function class; the runtime looks up its public void runner(Context, BasicIO) by reflection.
 */
public interface ZCFunction {
}
