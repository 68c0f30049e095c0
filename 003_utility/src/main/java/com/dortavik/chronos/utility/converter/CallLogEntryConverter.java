/*
 * Turns an incoming call-log DTO into the stored CallLogEntryData record, mapping its integer call
 * type to a text label and stamping the time of receipt. convert is the public entry point and
 * relies on convertToString for the label, which falls back to "NA" for codes it does not know.
 */
package com.dortavik.chronos.utility.converter;

import com.dortavik.chronos.utility.dto.CallLogEntryDto;
import com.dortavik.chronos.utility.model.CallLogEntryData;

import org.joda.time.DateTime;

/**
 * Class to convert CallLogEntryDto to CallLogEntryData
 */
public class CallLogEntryConverter {
    /**
     * Numeric call-type codes that convertToString matches against the DTO's callType.
     */
    public  static final int INCOMING_TYPE = 1;
    public static final int OUTGOING_TYPE = 2;
    public static final int MISSED_TYPE = 3;
    public static final int VOICEMAIL_TYPE = 4;
    public static final int REJECTED_TYPE = 5;
    public static final int BLOCKED_TYPE = 6;
    public static final int ANSWERED_EXTERNALLY_TYPE = 7;


    /**
     * The DTO's long timestamp becomes a Joda DateTime read as epoch milliseconds, while
     * receivedTimeStamp comes from the clock at conversion, so converting the same DTO twice gives
     * different receipt times. A null DTO throws NullPointerException.
     */
    public static CallLogEntryData convert(CallLogEntryDto callLogEntryDto){
        return CallLogEntryData.builder().number(callLogEntryDto.getNumber())
                .callType(convertToString(callLogEntryDto.getCallType()))
                .duration(callLogEntryDto.getDuration())
                .timestamp(new DateTime(callLogEntryDto.getTimestamp()))
                .sourceId(callLogEntryDto.getSourceId())
                .receivedTimeStamp(DateTime.now())
                .dataClient(callLogEntryDto.getDataClient()).build();
    }

    /**
     * Returns the matching constant's own name, for example 3 becomes "MISSED_TYPE"; any code
     * outside 1 to 7, including the 0 an unset DTO field holds, yields "NA".
     */
    private static String convertToString(int type){
        String typeString = "";
        switch (type){
            case INCOMING_TYPE:
                typeString = "INCOMING_TYPE";
                break;
            case OUTGOING_TYPE:
                typeString = "OUTGOING_TYPE";
                break;
            case MISSED_TYPE:
                typeString = "MISSED_TYPE";
                break;
            case VOICEMAIL_TYPE:
                typeString = "VOICEMAIL_TYPE";
                break;
            case REJECTED_TYPE:
                typeString = "REJECTED_TYPE";
                break;
            case BLOCKED_TYPE:
                typeString = "BLOCKED_TYPE";
                break;
            case ANSWERED_EXTERNALLY_TYPE:
                typeString = "ANSWERED_EXTERNALLY_TYPE";
                break;
            default:
                typeString = "NA";
        }
        return typeString;
    }


}
