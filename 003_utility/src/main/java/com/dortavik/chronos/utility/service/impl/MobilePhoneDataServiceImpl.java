/*
 * Persists a device's phone book contacts and call log entries to Mongo. Each method stamps the
 * given source id and data client onto every incoming DTO, converts the DTO into a stored entity
 * through its converter, saves the batch in one repository call and logs how many entries were
 * saved. The two methods share no state and can be called in any order.
 */
package com.dortavik.chronos.utility.service.impl;

import com.dortavik.chronos.utility.converter.CallLogEntryConverter;
import com.dortavik.chronos.utility.converter.PhoneBookEntryConverter;
import com.dortavik.chronos.utility.dto.CallLogEntryDto;
import com.dortavik.chronos.utility.dto.PhoneBookEntryDto;
import com.dortavik.chronos.utility.model.CallLogEntryData;
import com.dortavik.chronos.utility.model.PhoneBookEntryData;
import com.dortavik.chronos.utility.repository.mongo.CallLogEntryDataMongoRepository;
import com.dortavik.chronos.utility.repository.mongo.PhoneBookEntryDataMongoRepository;
import com.dortavik.chronos.utility.service.MobilePhoneDataService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Stores a device's phone book and call log, each entry tagged with its source and data client.
 */
@Service
public class MobilePhoneDataServiceImpl implements MobilePhoneDataService {

  private static final Logger log = LoggerFactory.getLogger(MobilePhoneDataServiceImpl.class);

  @Autowired
  private PhoneBookEntryDataMongoRepository phoneBookEntryDataMongoRepository;

  @Autowired
  private CallLogEntryDataMongoRepository callLogEntryDataMongoRepository;

  @Override
  public ResponseEntity<Boolean> savePhoneBookContacts(List<PhoneBookEntryDto> phoneBookEntryDtos,
      String sourceId, String dataClient) {
    List<PhoneBookEntryData> phoneBookEntryDataList = new ArrayList<>();
    // A null or empty list skips the save, but the method still logs a count of 0 and answers
    // TRUE.
    if (!CollectionUtils.isEmpty(phoneBookEntryDtos)) {
      for (PhoneBookEntryDto phoneBookEntryDto : phoneBookEntryDtos) {
        // The caller's DTOs are changed in place, so afterwards they carry this source id and data
        // client.
        phoneBookEntryDto.setSourceId(sourceId);
        phoneBookEntryDto.setDataClient(dataClient);
        phoneBookEntryDataList.add(PhoneBookEntryConverter.convert(phoneBookEntryDto));
      }
      // The whole batch goes to the repository in a single save call rather than one call per
      // entry.
      phoneBookEntryDataMongoRepository.save(phoneBookEntryDataList);
    }
    log.info("Phone book entries saved {} {}", sourceId, phoneBookEntryDataList.size());
    // Returns TRUE with 200 OK whenever it returns; a failing conversion or save ends in an
    // exception instead.
    return new ResponseEntity<>(Boolean.TRUE, HttpStatus.OK);
  }

  @Override
  public ResponseEntity<Boolean> saveCallLogEntrys(List<CallLogEntryDto> callLogEntryDtos,
      String sourceId, String dataClient) {
    List<CallLogEntryData> callLogEntryDataList = new ArrayList<>();
    if (!CollectionUtils.isEmpty(callLogEntryDtos)) {
      for (CallLogEntryDto callLogEntryDto : callLogEntryDtos) {
        // Stamps and converts the same way as the phone book path, but with CallLogEntryConverter.
        callLogEntryDto.setSourceId(sourceId);
        callLogEntryDto.setDataClient(dataClient);
        callLogEntryDataList.add(CallLogEntryConverter.convert(callLogEntryDto));
      }
      callLogEntryDataMongoRepository.save(callLogEntryDataList);
    }
    log.info("Call log entries saved {} {}", sourceId, callLogEntryDataList.size());
    return new ResponseEntity<>(Boolean.TRUE, HttpStatus.OK);
  }
}
