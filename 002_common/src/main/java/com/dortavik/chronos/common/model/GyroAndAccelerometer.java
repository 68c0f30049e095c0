/*
 * Pairs a raw gyroscope reading with a raw accelerometer reading and a Joda timestamp. Jackson
 * ignores unknown JSON fields when binding it.
 */
package com.dortavik.chronos.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joda.time.DateTime;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class GyroAndAccelerometer {

    private Gyrometer rawGyrometer;

    private Accelerometer rawAccelerometer;

    private DateTime date;
}
