/*
 * Pairs each of two profile constants with a fixed int that getNumVal returns.
 */
package com.dortavik.chronos.utility.euroscan.enums;

public enum EuroscanDataProfile {
  MOST_RECENT_STATE(829),
  DOOR_HISTORY(832);

  private int numVal;

  private EuroscanDataProfile(int numVal) {
    this.numVal = numVal;
  }

  public int getNumVal() {
    return numVal;
  }
}
