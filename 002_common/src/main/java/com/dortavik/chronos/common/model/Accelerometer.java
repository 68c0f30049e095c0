/*
 * One accelerometer reading: acceleration on three axes plus an accuracy value. Lombok generates
 * the accessors and constructors, and Jackson skips unknown JSON fields.
 */
package com.dortavik.chronos.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Accelerometer {

    private Double accelerationX;

    private Double accelerationY;

    private Double accelerationZ;

    private Integer accuracy;
}
