/*
 * Declares hooks for finding a method on a service class, checking a servlet request, invoking
 * that method with the request and response, handling an exception, and closing; only the close
 * hook has a default, which does nothing.
 */
package com.torvilia.main.server.interfaces;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface FunctionFlavour {
  Method getExecutionMethod(Class serviceClass) throws Exception;

  void validateParameters(HttpServletRequest req) throws Exception;

  void invokeMethod(Method executionMethod, Object service, HttpServletRequest req, HttpServletResponse resp) throws Exception;

  void handleException(Exception e, HttpServletRequest req, HttpServletResponse resp) throws Exception;

  default void handleClose() throws Exception {
    //can be overridden to override the default behavior.
  }
}
