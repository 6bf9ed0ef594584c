// Stand-in for the APM agent API, a monitoring service that is not rebuilt here: the annotation only names a transaction.
package com.manageengine.apminsight.agent.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApmRootTracker {

	String txnName();
}
