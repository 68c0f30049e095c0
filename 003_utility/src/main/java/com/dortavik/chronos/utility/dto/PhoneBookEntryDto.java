/*
 * Carries one phone book contact as received in a request, with Lombok-generated accessors,
 * builder and constructors.
 */
package com.dortavik.chronos.utility.dto;

import java.util.List;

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
public class PhoneBookEntryDto {

    private String id;

    private String name;

    /**
     * A contact may hold several numbers; PhoneBookEntryConverter moves this list into the data
     * record's mobile field.
     */
    private List<String> phoneNumber;

    private String email;

    private String sourceId;

    private String dataClient;
}
