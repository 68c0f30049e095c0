/*
 * One gyroscope reading: rotation about the x, y and z axes plus an accuracy value. It has Lombok
 * accessors and constructors, and Jackson ignores unknown JSON fields.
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
public class Gyrometer {

    private Double xRotation;

    private Double yRotation;

    private Double zRotation;

    private Integer accuracy;
}
