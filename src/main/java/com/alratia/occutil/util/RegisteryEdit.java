/*
 * Stores string values in the java.util.prefs system and user trees, one node per given path.
 */
package com.alratia.occutil.util;

import java.util.prefs.Preferences;

/**
 * Reads and writes values in the system and user preference trees
 */
public class RegisteryEdit 
{
  public static Object readValueOfMachine(String node, String key) 
  {
    // A "/" is prepended so node resolves from the root, and a missing key returns null.
    return Preferences.systemRoot().node("/" + node).get(key, null);
  }

  public static void writeValueOfMachine(String node, String key,String value)
  {
    Preferences pre = Preferences.systemRoot().node("/" + node);
    // put rejects a null key or value with NullPointerException.
    pre.put(key, value);
  }

  public static Object readValueOfUser(String node, String key) {
    return Preferences.userRoot().node("/" + node).get(key, null);
  }

  public static void writeValueOfUser(String node, String key,String value) {
    Preferences pre = Preferences.userRoot().node("/" + node);
    pre.put(key, value);
  }
}
