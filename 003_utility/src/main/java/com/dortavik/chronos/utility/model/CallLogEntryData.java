/*
 * One call log record, stored in the call_log_data MongoDB collection and read from JSON with
 * unknown properties ignored. Lombok generates accessors, toString, a builder and both
 * constructors, so no field has a default value.
 */
package com.dortavik.chronos.utility.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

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
@Document(collection = "call_log_data")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CallLogEntryData implements Serializable {

  /**
   * MongoDB document id; it stays null until set or assigned on save.
   */
  @Id private String id;

  @Field private String sourceId;

  @Field private String number;

  @Field private String callType;

  /**
   * Kept as text exactly as received; nothing here parses or checks it.
   */
  @Field private String duration;

  /**
   * Joda DateTime fields; both stay null unless the builder or a setter fills them.
   */
  @Field private DateTime timestamp;

  @Field private DateTime receivedTimeStamp;

  @Field private String dataClient;
}
