/*
 * Carries one call-log record as received in a request, with Lombok-generated accessors, builder
 * and constructors; CallLogEntryConverter turns it into stored data.
 */
package com.dortavik.chronos.utility.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * DTO class for incoming request data.
 */
@Builder
@ToString
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class CallLogEntryDto {
    private String id;

    private String dataClient;

    private String number;

    /**
     * Code from 1 to 7 as listed in CallLogEntryConverter; 0 when unset.
     */
    private int callType;

    private String duration;

    /**
     * Read by the converter as epoch milliseconds.
     */
    private long timestamp;

    private String sourceId;

}
