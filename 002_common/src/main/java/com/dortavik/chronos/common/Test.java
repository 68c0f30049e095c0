/*
 * Declares a class whose main method accepts arguments and does nothing.
 */
package com.dortavik.chronos.common;

public class Test {

  public static void main(String[] args) {}
}
