/*
 * Enumerates the command kinds, each holding a fixed numeric code from 0 to 18 in declaration
 * order. getCode exposes that number, and fromString turns an exact name back into its constant.
 */
package com.dortavik.chronos.common.enums.euroscan;

/**
 * RequestDataTransfer =0, CreateEntryAndRequestDataTransfer =1, ParameterReset =2, MemoryReset=3, GetDateTime =4, SetDateTime =5,
 * ForceActualStore =6, ForceParameterStore =7, ChangeSetpoint =8, CompartmentOnOff =9, ChangeRunMode=10, ForceDefrost =11, StartPreTrip =12,
 * ChangeFridgeSettings=13, FridgeOnOff=14, ForceIntelliSetStore=15, DoorLockArmDisArm=16, DoorLockEmergencyUnlock=17, WriteParameter=18
 */
public enum EuroscanCommandType {
    /**
     * The codes follow the numbering in the comment above and equal each constant's ordinal, but
     * getCode reads the stored field, so reordering the constants leaves the codes unchanged.
     */
    RequestDataTransfer(0), CreateEntryAndRequestDataTransfer(1), ParameterReset(2), MemoryReset(3), GetDateTime(4), SetDateTime(5),
    ForceActualStore(6), ForceParameterStore(7), ChangeSetpoint(8), CompartmentOnOff(9), ChangeRunMode(10), ForceDefrost(11), StartPreTrip(12),
    ChangeFridgeSettings(13), FridgeOnOff(14), ForceIntelliSetStore(15), DoorLockArmDisArm(16), DoorLockEmergencyUnlock(17), WriteParameter(18);

    /**
     * Set once by the constructor and only read through getCode.
     */
    private int code;

    EuroscanCommandType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Each branch compares the argument with one constant's name using case-sensitive equals, so
     * "ChangeSetpoint" yields ChangeSetpoint while "changesetpoint" falls through. A null argument
     * throws NullPointerException at the first equals call.
     */
    public static EuroscanCommandType fromString(String commandType) {
        if(commandType.equals("RequestDataTransfer"))
            return RequestDataTransfer;
        else if (commandType.equals("CreateEntryAndRequestDataTransfer"))
            return CreateEntryAndRequestDataTransfer;
        else if (commandType.equals("ParameterReset"))
            return ParameterReset;
        else if (commandType.equals("MemoryReset"))
            return MemoryReset;
        else if (commandType.equals("GetDateTime"))
            return GetDateTime;
        else if (commandType.equals("SetDateTime"))
            return SetDateTime;
        else if (commandType.equals("ForceActualStore"))
            return ForceActualStore;
        else if (commandType.equals("ForceParameterStore"))
            return ForceParameterStore;
        else if (commandType.equals("ChangeSetpoint"))
            return ChangeSetpoint;
        else if (commandType.equals("CompartmentOnOff"))
            return CompartmentOnOff;
        else if (commandType.equals("ChangeRunMode"))
            return ChangeRunMode;
        else if (commandType.equals("ForceDefrost"))
            return ForceDefrost;
        else if (commandType.equals("StartPreTrip"))
            return StartPreTrip;
        else if (commandType.equals("ChangeFridgeSettings"))
            return ChangeFridgeSettings;
        else if (commandType.equals("FridgeOnOff"))
            return FridgeOnOff;
        else if (commandType.equals("ForceIntelliSetStore"))
            return ForceIntelliSetStore;
        else if (commandType.equals("DoorLockArmDisArm"))
            return DoorLockArmDisArm;
        else if (commandType.equals("DoorLockEmergencyUnlock"))
            return DoorLockEmergencyUnlock;
        else if (commandType.equals("WriteParameter"))
            return WriteParameter;
        // Any unmatched string ends here, so callers get null, where Enum.valueOf would throw
        // IllegalArgumentException.
        return null;
    }
}
