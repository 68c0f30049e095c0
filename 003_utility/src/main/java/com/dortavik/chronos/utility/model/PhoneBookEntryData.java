/*
 * One phone book contact, stored in the phone_book_data collection and read from JSON with unknown
 * properties ignored. A contact holds a list of mobile numbers but a single email. Lombok supplies
 * accessors, toString, a builder and both constructors.
 */
package com.dortavik.chronos.utility.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "phone_book_data")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneBookEntryData implements Serializable {
    @Id
    private String id;

    @Field
    private String sourceId;

    @Field
    private String name;

    /**
     * May be null or empty; duplicates are neither removed nor checked here.
     */
    @Field
    private List<String> mobile;

    @Field
    private String email;

    /**
     * Has no default, so it stays null unless set.
     */
    @Field
    private DateTime receivedTimeStamp;

    @Field
    private String dataClient;
}
