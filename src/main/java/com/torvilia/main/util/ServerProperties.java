package com.torvilia.main.util;

public class ServerProperties {

  /**
   * The root logger's name, so that what a function logs through java.util.logging reaches the
   * same handlers as the runtime's own records.
   */
  protected static final String USER_LOGGER_NAME = "";

  protected static final String USER_HOME_LOCATION = System.getProperty("user.home");
}
