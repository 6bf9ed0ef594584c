package com.torvilia.main.util;

import com.torvilia.main.server.CoreLogHandler;

public class CommonProperties {

  /**
   * The throwable's printed stack trace, causes included.
   */
  public static String getStackTraceAsString(Throwable throwable) {
    return CoreLogHandler.getStackTraceAsString(throwable);
  }
}
