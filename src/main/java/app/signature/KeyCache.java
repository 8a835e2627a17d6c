/*
 * A static concurrent map from string to Key; ConcurrentHashMap rejects null keys and values.
 */
package app.signature;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import option.Key;

public final class KeyCache
{
  public static final ConcurrentMap<String, Key> cache = new ConcurrentHashMap();
}
