/*
 * Holds an HTTP status code and a JSON body in a mutable pair, and offers static helpers that
 * build a query URL from key/value pairs, copy pairs onto a connection as request headers, and
 * read a stream into one string.
 */
package com.torvilia.main.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class HttpResp {
  int statusCode;
  JSONObject resp;

  public static HttpResp getInstance(int statusCode, JSONObject resp) {
    return new HttpResp(statusCode, resp);
  }

  HttpResp(int statusCode, JSONObject resp) {
    this.statusCode = statusCode;
    this.resp = resp;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public JSONObject getResp() {
    return resp;
  }

  public void setResp(JSONObject resp) {
    this.resp = resp;
  }

  public static String getParamsString(String url, List<Pair> params)
      throws UnsupportedEncodingException {
    StringBuilder result = new StringBuilder(url);
    int length = params.size();
    // Index of the last pair; every earlier pair is followed by '&', so two pairs a=1, b=2 give
    // url?a=1&b=2.
    int ands = length -1;
    // Appended even for an empty list, which yields url?.
    result.append("?");
    for (int i = 0; i < length; i++) {
      Pair param = params.get(i);
      // Keys and values are form-encoded as UTF-8, so a space becomes '+'.
      result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
      result.append("=");
      result.append(URLEncoder.encode(param.getValue(), "UTF-8"));
      if(i < ands) {
        result.append("&");
      }
    }
    return result.toString();
  }

  public static void setHeaders(HttpURLConnection con, List<Pair> headers) {
    for (Pair header : headers) {
      con.setRequestProperty(header.getKey(), header.getValue());
    }
  }

  public static String getResponse(InputStream is) throws Exception {
    try (InputStreamReader isr = new InputStreamReader(is)) {

      // Putting the reader in a try block will close it
      try (BufferedReader in = new BufferedReader(isr)) {

        String inputLine;
        StringBuilder content = new StringBuilder();
        // readLine drops line terminators, so lines join with no separator: "a\nb" becomes "ab".
        while ((inputLine = in.readLine()) != null) {
          content.append(inputLine);
        }
        return content.toString();
      }
    }
  }
}
