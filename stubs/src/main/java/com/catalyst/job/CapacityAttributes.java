// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.job;

/**
 * The capacity a job runs with; memory as the platform gives it.
 */
public class CapacityAttributes {

	private long memory;

	public static CapacityAttributes getInstance() {
		return new CapacityAttributes();
	}

	public long getMemory() {
		return memory;
	}

	public void setMemory(long memory) {
		this.memory = memory;
	}
}
