/*
 * Names three command kinds; no codes are attached beyond their ordinals.
 */
package com.dortavik.chronos.utility.euroscan.enums;

public enum Command {
  FridgeOnOff,
  ChangeSetpoint,
  ChangeRunMode
}
