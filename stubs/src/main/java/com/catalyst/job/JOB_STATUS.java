// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.job;

public enum JOB_STATUS {
	SUCCESS(200), FAILURE(500);

	private final int status;

	JOB_STATUS(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
