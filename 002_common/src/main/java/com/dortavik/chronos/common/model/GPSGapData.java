/*
 * JPA entity mapped to gps_gap_data that stores, for a source id, a start and end coordinate pair
 * and a start and end time. Lombok supplies the builder, both constructors and the accessors, and
 * @FieldDefaults makes unmarked fields private. The two date fields keep their explicit protected
 * access and are converted by a custom Hibernate type.
 */
package com.dortavik.chronos.common.model;

import com.dortavik.chronos.common.pojo.AbstractCreateUpdateDeleteEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@NoArgsConstructor
@Getter
@Setter
@Builder
@ToString
@Entity
@Table(name = "gps_gap_data")
public class GPSGapData extends AbstractCreateUpdateDeleteEntity {

    /**
     * IDENTITY lets the database assign the id on insert, so new instances should leave it null.
     * Hibernate cannot batch JDBC inserts under this strategy.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Long id;

    @Column(name = "source_id")
    String sourceId;

    @Column(name = "start_latitude")
    Double startLatitude;

    @Column(name = "start_longitude")
    Double startLongitude;

    @Column(name = "end_latitude")
    Double endLatitude;

    @Column(name = "end_longitude")
    Double endLongitude;

    /**
     * Nullable, and read and written through the named custom Hibernate user type, as is
     * gapEndDate below.
     */
    @Column(nullable = true, name = "gap_start_at")
    @Type(type = "com.dortavik.chronos.common.hibernate.usertype.JodaDateTimeAsMillis")
    protected DateTime gapStartDate;

    @Column(nullable = true, name = "gap_end_at")
    @Type(type = "com.dortavik.chronos.common.hibernate.usertype.JodaDateTimeAsMillis")
    protected DateTime gapEndDate;
}
