/*
 * Holds the accepted HTTP method names and answers, per method, whether SyncHttpClient sends a
 * request body and reads a response body. Matching is case-sensitive, so "get" is not supported.
 */
package jp.co.weltalin.android.saloon.defrag.http;

import java.util.ArrayList;
import java.util.List;

/**
 * All constants of the supported HTTP method.
 */
public class Method {

  public static final String HEAD = "HEAD";
  public static final String GET = "GET";
  public static final String POST = "POST";
  public static final String PUT = "PUT";
  public static final String DELETE = "DELETE";

  private static final List<String> SUPPORTED_METHODS = new ArrayList<String>();

  static {
    SUPPORTED_METHODS.add(HEAD);
    SUPPORTED_METHODS.add(GET);
    SUPPORTED_METHODS.add(POST);
    SUPPORTED_METHODS.add(PUT);
    SUPPORTED_METHODS.add(DELETE);
  }

  private Method() {}

  public static boolean isSupported(String method) {
    return SUPPORTED_METHODS.contains(method);
  }

  /**
   * True only for POST, PUT and DELETE. An unsupported or null method gives false.
   */
  public static boolean getDoOutput(String method) {
    return isSupported(method) && ! HEAD.equals(method) && ! GET.equals(method);
  }


  /**
   * True for every supported method except HEAD, whose response carries no body to read.
   */
  public static boolean getDoInput(String method) {
    return isSupported(method) && ! HEAD.equals(method);
  }
}
