/*
 * Contract for storing a device's phone-book contacts and call-log entries for a source id and
 * data client. Each call answers with a Boolean success flag wrapped in an HTTP response entity.
 */
package com.dortavik.chronos.utility.service;

import com.dortavik.chronos.utility.dto.CallLogEntryDto;
import com.dortavik.chronos.utility.dto.PhoneBookEntryDto;

import java.util.List;

import org.springframework.http.ResponseEntity;

public interface MobilePhoneDataService
{
   ResponseEntity<Boolean> savePhoneBookContacts(List<PhoneBookEntryDto> phoneBookEntryDtos, String sourceId, String dataClient);

   ResponseEntity<Boolean> saveCallLogEntrys(List<CallLogEntryDto> callLogEntryDtos, String sourceId, String dataClient);
}
