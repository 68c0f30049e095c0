/*
 * Holds an entry point that does no work when run.
 */
package com.dortavik.chronos.utility;

public class Test {

  public static void main(String[] args) {
  }
}
