/*
 * Lists the command states and maps a status string to its constant by an exact, case-sensitive
 * name match, returning unknown when nothing matches.
 */
package com.dortavik.chronos.common.enums.euroscan;

public enum EuroscanCommandStatus {
    waiting, completed, aborted, failed, replaced, issued, unsupported, unknown;

    public static EuroscanCommandStatus fromString(String commandStatus) {
        for (EuroscanCommandStatus status : EuroscanCommandStatus.values()) {
            if(status.name().equals(commandStatus))
                return status;
        }
        return unknown;
    }
}
