/*
 * Copies phone book entries between the request DTO and the stored data form in both directions.
 * convert renames phoneNumber to mobile and adds a receipt time, and convertDto maps mobile back
 * to phoneNumber.
 */
package com.dortavik.chronos.utility.converter;

import com.dortavik.chronos.utility.dto.PhoneBookEntryDto;
import com.dortavik.chronos.utility.model.PhoneBookEntryData;

import org.joda.time.DateTime;

/**
 * Class to convert PhoneBookEntryDto to PhoneBookEntryData and vice-versa
 */
public class PhoneBookEntryConverter {

    /**
     * The DTO's id is not copied, and receivedTimeStamp is the current time rather than a value
     * from the request.
     */
    public static PhoneBookEntryData convert(PhoneBookEntryDto phoneBookEntryDto){
        return PhoneBookEntryData.builder().email(phoneBookEntryDto.getEmail())
                .name(phoneBookEntryDto.getName())
                .mobile(phoneBookEntryDto.getPhoneNumber())
                .sourceId(phoneBookEntryDto.getSourceId())
                .dataClient(phoneBookEntryDto.getDataClient())
                .receivedTimeStamp(DateTime.now())
                .build();
    }

    /**
     * The receipt time and id are not copied into the DTO, so a round trip through convert and
     * convertDto drops them.
     */
    public static PhoneBookEntryDto convertDto(PhoneBookEntryData phoneBookEntryData){
        return PhoneBookEntryDto.builder().email(phoneBookEntryData.getEmail())
                .phoneNumber(phoneBookEntryData.getMobile())
                .name(phoneBookEntryData.getName())
                .sourceId(phoneBookEntryData.getSourceId())
                .dataClient(phoneBookEntryData.getDataClient())
                .build();
    }
}
