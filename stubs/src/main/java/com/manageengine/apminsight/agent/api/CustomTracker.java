// Stand-in for the APM agent API, a monitoring service that is not rebuilt here: it records nothing.
package com.manageengine.apminsight.agent.api;

public class CustomTracker {

	public static void setTransactionName(String transactionName) {
	}

	public static void addParameter(String name, String value) {
	}

	public static void markTransactionAsError(Throwable throwable) {
	}
}
