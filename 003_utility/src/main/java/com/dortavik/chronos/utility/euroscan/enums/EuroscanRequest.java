/*
 * Lists request names and builds each one's action string by appending the constant's name to the
 * shared namespace constant, so renaming a constant changes its string.
 */
package com.dortavik.chronos.utility.euroscan.enums;

public enum EuroscanRequest {

  GetEuroscanXMLSoapServiceVersion, Authenticate, GetDeviceList, ExecuteCommand, GetCommandState,

  GetMostRecentState, GetDataBetween, GetExecutedCommands;

  public static final String TNS = "http://www.euroscangroup.com/";

  public static final String ERROR_TAG = "ErrorType";

  public String getRequestUrl() {
    return TNS + name();
  }

}
