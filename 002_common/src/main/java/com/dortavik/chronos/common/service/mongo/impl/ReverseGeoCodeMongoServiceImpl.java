/*
 * Stores named points as geospatial documents and answers reverse-geocoding lookups by finding the
 * closest stored point to a coordinate. Records come in through a bulk load or single create,
 * update and delete calls, all written through one repository. A lookup queries points within a
 * radius that keeps growing until a match appears, picks the closest one, and turns its
 * description and distance into the returned text.
 */
package com.dortavik.chronos.common.service.mongo.impl;

import com.dortavik.chronos.common.constants.Constants;
import com.dortavik.chronos.common.model.RevGeoLocationData;
import com.dortavik.chronos.common.model.ReverseGeoCodeData;
import com.dortavik.chronos.common.repository.mongo.ReverseGeoCodeDataMongoRepository;
import com.dortavik.chronos.common.service.reversegeocode.ReverseGeoCodeService;
import com.dortavik.chronos.common.util.ChronosUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Qualifier("reverseGeoCodeMongo")
public class ReverseGeoCodeMongoServiceImpl extends ReverseGeoCodeService {

	private static final Logger log = LoggerFactory.getLogger(ReverseGeoCodeMongoServiceImpl.class);

	@Autowired
	private ReverseGeoCodeDataMongoRepository reverseGeoCodeDataMongoRepository;

	@Override
	public void initialize(List<RevGeoLocationData> revGeoLocationDataList) {
		log.info("Reverse geo code data {}", revGeoLocationDataList.size());
		List<ReverseGeoCodeData> reverseGeoCodeDataList = new ArrayList<>();
		for (RevGeoLocationData revGeoLocationData : revGeoLocationDataList) {

			ReverseGeoCodeData reverseGeoCodeData = ReverseGeoCodeData.builder()
					.id(revGeoLocationData.getId())
					.dataClient("ACMECO")
					.locationDescription(revGeoLocationData.getLocationDescription())
					.location(new GeoJsonPoint(revGeoLocationData.getLongitude(), revGeoLocationData.getLatitude()))
					.timestamp(DateTime.now())
					.build();

			reverseGeoCodeDataList.add(reverseGeoCodeData);
		}
		reverseGeoCodeDataMongoRepository.save(reverseGeoCodeDataList);
	}

	@Override
	public String searchGeoIndex(double lat, double lon) {
		// The radius grows by i times BUFFER_RADIUS after each empty pass, so it runs
		// DEFAULT_RADIUS, then +1, +3, +6 buffers (triangular steps). It stops before a pass whose
		// radius would reach MAX_DEFAULT_RADIUS.
		Integer radius = Constants.DEFAULT_RADIUS;
		try {
			// Widen the search radius step by step until a nearby location is found
			for (int i=1; radius < Constants.MAX_DEFAULT_RADIUS; ++i){
				List<ReverseGeoCodeData> nearByLocation = reverseGeoCodeDataMongoRepository.findByLocation(new GeoJsonPoint(lon,lat), radius);
				if (!CollectionUtils.isEmpty(nearByLocation)){
					ReverseGeoCodeData nearestGeoLocation = getNearestGeoLocation(lat, lon, nearByLocation);
					if (null != nearestGeoLocation){
						// Stored Y is latitude and X is longitude, matching the lat, lon order of
						// the query point.
						double currentDistance = ChronosUtils.getDistanceInMeters(nearestGeoLocation.getLocation().getY(), nearestGeoLocation.getLocation().getX(), lat, lon);
						return getLocationDescriptionByDistance(nearestGeoLocation.getLocationDescription(), currentDistance);
					}
				}
				radius += i * Constants.BUFFER_RADIUS;
			}
		}catch (Exception ex){
			log.error("Exception while rev geo code ", ex);
		}
		return null;
	}

	/**
	 * Returns null only for an empty list, and a single entry comes back without a distance check.
	 * Otherwise it scans every entry, and the strict less-than keeps the earlier entry on a tie.
	 */
	private static ReverseGeoCodeData getNearestGeoLocation(Double lat, Double lon, List<ReverseGeoCodeData> nearByLocation) {
		ReverseGeoCodeData reverseGeoCodeData = null;
		if (!CollectionUtils.isEmpty(nearByLocation)){

			reverseGeoCodeData = nearByLocation.get(0);

			if (nearByLocation.size() > 1){
				double nearestDistance = Double.MAX_VALUE;
				for (ReverseGeoCodeData currentReverseGeoCodeData : nearByLocation){
					double currentDistance = ChronosUtils.getDistanceInMeters(currentReverseGeoCodeData.getLocation().getY(), currentReverseGeoCodeData.getLocation().getX(), lat, lon);
					if (currentDistance < nearestDistance){
						nearestDistance = currentDistance;
						reverseGeoCodeData = currentReverseGeoCodeData;
					}
				}
			}
		}
		return reverseGeoCodeData;
	}

	@Override
	public Boolean createGeoIndex(Long id, double lat, double lng, String locationDescription) {
		// The id is the record key, so a missing id is rejected before anything is built or saved.
		if (null == id){
			log.error("No Id provided in revGeoLocationData");
			return false;
		}

		try {
			ReverseGeoCodeData reverseGeoCodeData = ReverseGeoCodeData.builder()
					.id(id)
					.dataClient("ACMECO")
					.locationDescription(locationDescription)
					.location(new GeoJsonPoint(lng, lat))
					.timestamp(DateTime.now())
					.build();

			reverseGeoCodeDataMongoRepository.save(reverseGeoCodeData);
			log.info("[CREATE GEO INDEX MONGO] id {}", id);
			return true;
		} catch (Exception ex){
			log.error("Error createMongoGeoIndex", ex);
			return false;
		}
	}

	@Override
	public Boolean updateGeoIndex(Long id, double lat, double lng, String locationDescription) {
		// Only the point and the description change, so the stored client tag and timestamp stay
		// as they were. Unlike create and delete, repository exceptions here are not caught.
		ReverseGeoCodeData reverseGeoCodeData = reverseGeoCodeDataMongoRepository.findById(id);
		if (null == reverseGeoCodeData){
			return false;
		}
		reverseGeoCodeData.setLocation(new GeoJsonPoint(lng, lat));
		reverseGeoCodeData.setLocationDescription(locationDescription);
		reverseGeoCodeDataMongoRepository.save(reverseGeoCodeData);
		return true;
	}

	@Override
	public Boolean deleteGeoIndex(Long id) {
		// A failure from the repository is logged and reported as false rather than thrown.
		try {
			reverseGeoCodeDataMongoRepository.deleteById(id);
			return true;
		} catch (Exception ex){
			log.error("Error deleteGeoIndex", ex);
			return false;
		}
	}

}
