/*
 * Defines one constant holding the package's custom permission name string.
 */
package com.caldemex.tiennews.taizhou;

public final class Manifest
{
  public static final class permission
  {
    public static final String JPUSH_MESSAGE = "com.caldemex.tiennews.taizhou.permission.JPUSH_MESSAGE";
  }
}
