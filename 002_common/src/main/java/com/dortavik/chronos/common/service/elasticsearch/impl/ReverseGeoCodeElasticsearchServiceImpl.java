/*
 * Keeps a geospatial index of described locations in Elasticsearch over HTTP and answers
 * reverse-geocode lookups from it. Writes (bulk initialize, create, update, delete) go through the
 * injected RestTemplate to URL templates taken from properties, with JSON bodies made by filling
 * bracketed placeholders in classpath templates loaded once at class initialization. Lookups POST
 * a filled search template through a lazily built, shared Apache HttpClient, parse the hits with
 * Gson into GeospatialDocument objects and hand the first hit's description and distance to the
 * inherited getLocationDescriptionByDistance. Write methods report failure by logging and
 * returning false instead of throwing, and search returns null when no pass finds a hit.
 */
package com.dortavik.chronos.common.service.elasticsearch.impl;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortavik.chronos.common.constants.Constants;
import com.dortavik.chronos.common.dto.GeospatialDocument;
import com.dortavik.chronos.common.model.ElasticsearchSearchHit;
import com.dortavik.chronos.common.model.ElasticsearchSearchResult;
import com.dortavik.chronos.common.model.RevGeoLocationData;
import com.dortavik.chronos.common.service.reversegeocode.ReverseGeoCodeService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@Qualifier("reverseGeoCodeElasticsearch")
public class ReverseGeoCodeElasticsearchServiceImpl extends ReverseGeoCodeService {
    private static final Logger log = LoggerFactory
            .getLogger(ReverseGeoCodeElasticsearchServiceImpl.class);
    /**
     * Shared Gson used both to escape description text for the templates and to parse search
     * responses; Gson reads JSON numbers inside Object maps as Double, which the casts in
     * getDocumentFromResult depend on.
     */
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Each template is read from the classpath once when the class initializes; an IOException is
     * rethrown unchecked, so the class fails to load rather than running with no template.
     */
    private static final String CREATE_QUERY = getCreateQuery();
    private static final String SEARCH_QUERY = getNearBySearchQuery();
    private static final String UPDATE_QUERY = getUpdateQuery();
    ParameterizedTypeReference<Map<String, Object>> typeRef =
            new ParameterizedTypeReference<Map<String, Object>>() {};
    /**
     * Built on first use by getClient and then reused; only searches go through it, while all
     * writes use restTemplate.
     */
    private CloseableHttpClient client;
    /**
     * The create, update and delete URLs are String.format templates that receive the document id;
     * the search URL is used as it stands.
     */
    @Value("${elasticsearch.create.index.type.url}")
    private String DOCUMENT_CREATE_INDEX;
    @Value("${elasticsearch.search.index.type.url}")
    private String DOCUMENT_SEARCH_URL;
    @Value("${elasticsearch.update.index.type.url}")
    private String DOCUMENT_UPDATE_URL;
    @Value("${elasticsearch.delete.index.type.url}")
    private String DOCUMENT_DELETE_URL;
    @Autowired
    @Qualifier("restTemplateOneSecondTimeout")
    private RestTemplate restTemplate;

    /**
     * Example: 500 becomes "500m", the metre-suffixed form that fills the search template's
     * distance placeholder.
     */
    private static String getElasticsearchDistanceStringInMeter(int distance) {
        return String.valueOf(distance) + "m";
    }

    /**
     * Gson turns the string into a quoted JSON literal with its escapes, and cutting the first and
     * last character drops the outer quotes; for example, He said "hi" serialises to "He said
     * \"hi\"" and comes back as He said \"hi\".
     */
    private static String toJsonStringContent(String value) {
        // A null passes through as null; String.replace then throws NullPointerException in the
        // caller, which its catch block turns into a failed write.
        if (value == null) {
            return null;
        }
        String quoted = GSON.toJson(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    private static String getCreateQuery() {
        try (InputStream stream =
                ReverseGeoCodeElasticsearchServiceImpl.class
                        .getResourceAsStream("/ElasticSearchRevGeoCodeIndexInsertQuery.json")) {
            return IOUtils.toString(stream, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String getNearBySearchQuery() {
        try (InputStream stream =
                ReverseGeoCodeElasticsearchServiceImpl.class
                        .getResourceAsStream("/ElasticsearchNearByQuery.json")) {
            return IOUtils.toString(stream, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String getUpdateQuery() {
        try (InputStream stream = ReverseGeoCodeElasticsearchServiceImpl.class
                .getResourceAsStream("/ElasticsearchUpdate.json")) {
            return IOUtils.toString(stream, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects the hit's source map to hold pin.location with lat and lon plus
     * pin.location_description; a missing key, a wrong type or a non-numeric id ends in an
     * exception, because the casts and Integer.valueOf do not guard.
     */
    private GeospatialDocument getDocumentFromResult(
            ElasticsearchSearchHit<Map<String, Object>> result) {
        Map<String, Object> data = result.getSource();
        Map<String, Object> pin = (Map<String, Object>) data.get("pin");
        Map<String, Object> location = (Map<String, Object>) pin.get("location");
        // The first sort value is taken as the distance; when the list is empty the distance is
        // left unset on the document.
        List<Double> distanceList = result.getSort();
        String locationDescription = (String) pin.get("location_description");
        double longitude = (Double) location.get("lon");
        double latitude = (Double) location.get("lat");

        GeospatialDocument document = new GeospatialDocument();
        document.setId(Integer.valueOf(result.getId()));
        document.setLocationDescription(locationDescription);
        document.setLongitude(longitude);
        document.setLatitude(latitude);
        if (distanceList.size() > 0) {
            document.setDistance(distanceList.get(0));
        }

        return document;
    }

    /**
     * Fills the longitude, latitude and distance placeholders, POSTs the query and returns the
     * hits in response order, so the caller's first element is the first hit returned. Network
     * errors, timeouts and unparsable responses all propagate to the caller.
     */
    private List<GeospatialDocument> getNearByPoints(double lat, double lng, int radiusInMeter)
            throws Exception {
        String query = SEARCH_QUERY.replace("[longitude]", String.valueOf(lng))
                .replace("[latitude]", String.valueOf(lat)).replace("[distance_in_meter]",
                        getElasticsearchDistanceStringInMeter(radiusInMeter));

        HttpPost request = new HttpPost(DOCUMENT_SEARCH_URL);
        HttpClient client = getClient();
        request.setEntity(new StringEntity(query));
        HttpResponse response = client.execute(request);

        HttpEntity entity = response.getEntity();
        final String responseString = EntityUtils.toString(entity);
        ElasticsearchSearchResult<Map<String, Object>> result =
                GSON.fromJson(responseString, new TypeToken<ElasticsearchSearchResult<Map<String, Object>>>() {}.getType());

        return result.getHits().getHits().stream().map(this::getDocumentFromResult)
                .collect(Collectors.toList());
    }

    /**
     * Synchronized so that concurrent first searches build a single client; each timeout is 1000
     * ms, and the pool allows 200 connections in all and 50 per route.
     */
    private synchronized CloseableHttpClient getClient() {
        if (client == null) {
            RequestConfig requestConfig =
                    RequestConfig.custom().setConnectTimeout(1000).setSocketTimeout(1000)
                            .setConnectionRequestTimeout(1000).build();
            client = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig)
                    .setMaxConnTotal(200).setMaxConnPerRoute(50).build();
        }

        return client;
    }

    /**
     * Builds one document and PUTs it to the create URL with its id filled in; any failure
     * propagates so that initialize can retry and createGeoIndex can report false.
     */
    private void createGeoIndexUnsafe(RevGeoLocationData revGeoLocationData) throws Exception {
        String documentCreateIndexUrl =
                String.format(DOCUMENT_CREATE_INDEX, revGeoLocationData.getId());
        String json = CREATE_QUERY
                .replace("[longitude]", String.valueOf(revGeoLocationData.getLongitude()))
                .replace("[id]", String.valueOf(revGeoLocationData.getId()))
                .replace("[latitude]", String.valueOf(revGeoLocationData.getLatitude()))
                .replace("[location_description]",
                        toJsonStringContent(revGeoLocationData.getLocationDescription()));
        org.springframework.http.HttpEntity<String> httpEntity =
                new org.springframework.http.HttpEntity<String>(json);
        restTemplate.exchange(documentCreateIndexUrl, HttpMethod.PUT, httpEntity,
                typeRef);
    }

    /**
     * Indexes each record on its own: a failure waits one second and retries once, and a second
     * failure is counted and logged while the loop moves on. For example, 10 records with 2
     * failing twice log total 10 failed 2.
     */
    @Override
    public void initialize(List<RevGeoLocationData> revGeoLocationDataList) {
        log.info("Reverse geo code data {}", revGeoLocationDataList.size());
        int failedCount = 0;
        for (RevGeoLocationData revGeoLocationData : revGeoLocationDataList) {
            try {
                createGeoIndexUnsafe(revGeoLocationData);
            } catch (Exception ex) {
                log.info("retrying");
                try {
                    // An interrupt during this sleep lands in the inner catch and counts as a
                    // failure for this record.
                    Thread.sleep(1000);
                    createGeoIndexUnsafe(revGeoLocationData);
                } catch (Exception ex2) {
                    failedCount++;
                    log.error("Error initialize", ex2);
                }
            }
        }
        log.info("[INIT]: total {} failed {}", revGeoLocationDataList.size(), failedCount);
    }

    @Override
    public Boolean createGeoIndex(Long id, double lat, double lng, String locationDescription) {
        // A null id is refused before any request, since both the create URL and the document need
        // it.
        if (null == id) {
            log.error("[CREATE] id cannot be null");
            return false;
        }
        RevGeoLocationData revGeoLocationData = RevGeoLocationData.builder().id(id)
                .latitude(lat).longitude(lng).locationDescription(locationDescription).build();
        try {
            createGeoIndexUnsafe(revGeoLocationData);
            log.info("[CREATE ES] id {}", id);
            return true;
        } catch (Exception ex) {
            log.error("Error createGeoIndex", ex);
            return false;
        }
    }

    /**
     * The radius starts at Constants.MAX_DEFAULT_RADIUS; after each pass step is incremented, then
     * the radius grows by step times Constants.BUFFER_RADIUS, and the loop ends once the radius
     * exceeds the maximum. The first non-empty result wins, and null means no pass found a hit.
     */
    @Override
    public String searchGeoIndex(double lat, double lng) {
        String locationDescription = null;
        int radiusInMeter = Constants.MAX_DEFAULT_RADIUS;
        for (int step = 0; radiusInMeter <= Constants.MAX_DEFAULT_RADIUS; radiusInMeter += step
                * Constants.BUFFER_RADIUS) {
            try {
                List<GeospatialDocument> nearByPoints =
                        getNearByPoints(lat, lng, radiusInMeter);
                if (!nearByPoints.isEmpty()) {
                    GeospatialDocument nearestGeoLocation = nearByPoints.get(0);
                    return getLocationDescriptionByDistance(nearestGeoLocation.getLocationDescription(),
                            nearestGeoLocation.getDistance());
                }
            } catch (Exception ex) {
                // A failed query is logged and the loop goes on to the next radius instead of
                // failing the lookup.
                log.error("Error searchGeoIndex", ex);
            }
            step++;
        }

        return null;
    }

    /**
     * Returns true whenever the POST throws nothing; a null description makes replace throw, so
     * the method logs and returns false.
     */
    @Override
    public Boolean updateGeoIndex(Long id, double lat, double lng, String locationDescription) {
        try {
            String url = String.format(DOCUMENT_UPDATE_URL, id);
            String query = UPDATE_QUERY.replace("[longitude]", String.valueOf(lng))
                    .replace("[latitude]", String.valueOf(lat))
                    .replace("[location_description]", toJsonStringContent(locationDescription));
            org.springframework.http.HttpEntity<String>
                    httpEntity = new org.springframework.http.HttpEntity<String>(query);
            restTemplate.postForEntity(url, httpEntity, null, typeRef);
            log.info("[UPDATE] {}", id);
            return true;
        } catch (Exception ex) {
            log.error("Error updateGeoIndex", ex);
            return false;
        }
    }

    @Override
    public Boolean deleteGeoIndex(Long id) {
        try {
            String url = String.format(DOCUMENT_DELETE_URL, id);
            restTemplate.delete(url);
            log.info("[DELETE] {}", id);
            return true;
        } catch (Exception ex) {
            log.error("Error deleteGeoIndex", ex);
            return false;
        }
    }
}
