package com.torvilia.main.util;

/**
 * A String key with its String value, such as one header or one query parameter.
 */
public class Pair {
  private final String key;
  private final String value;

  public Pair(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }
}
