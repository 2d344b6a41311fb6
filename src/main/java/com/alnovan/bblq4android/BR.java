/*
 * Ids of bindable variables; each equals its name's index in the mapper's key table.
 */
package com.alnovan.bblq4android;

public class BR {
  public static final int _all = 0;

  public static final int data = 1;
}
