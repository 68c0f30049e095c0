package com.dortavik.chronos.common.repository.mysql;

import com.dortavik.chronos.common.model.RevGeoLocationData;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface RevGeoLocationDataMySqlRepository extends CrudRepository<RevGeoLocationData, Long> {

  List<RevGeoLocationData> findByIsActiveTrue();
}
