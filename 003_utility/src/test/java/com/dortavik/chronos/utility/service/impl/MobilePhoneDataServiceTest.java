/*
 * Runs MobilePhoneDataService inside the Spring context and Mongo template supplied by
 * UtilityContextTest, saving a device's contacts and call log and then reading the stored
 * documents back. Each test starts from empty collections. It checks the converted fields, the
 * source id and client stamped on each record, and how numeric call types become names.
 */
package com.dortavik.chronos.utility.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortavik.chronos.utility.UtilityContextTest;
import com.dortavik.chronos.utility.dto.CallLogEntryDto;
import com.dortavik.chronos.utility.dto.PhoneBookEntryDto;
import com.dortavik.chronos.utility.model.CallLogEntryData;
import com.dortavik.chronos.utility.model.PhoneBookEntryData;
import com.dortavik.chronos.utility.service.MobilePhoneDataService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Query;

/**
 * A device's phone book and call log.
 */
public class MobilePhoneDataServiceTest extends UtilityContextTest {

  @Autowired
  private MobilePhoneDataService mobilePhoneDataService;

  @Before
  public void cleanCollections() {
    // Dropping both collections first makes the counts and the ordering below depend only on what
    // this test saves.
    mongoTemplate.dropCollection(PhoneBookEntryData.class);
    mongoTemplate.dropCollection(CallLogEntryData.class);
  }

  @Test
  public void phoneBookAndCallLogAreConvertedAndStored() {
    assertTrue(mobilePhoneDataService.savePhoneBookContacts(Arrays.asList(
        PhoneBookEntryDto.builder().name("Asha").phoneNumber(Arrays.asList("+919800000001", "+919800000002"))
            .email("asha@example.com").build(),
        PhoneBookEntryDto.builder().name("Ravi").phoneNumber(Collections.singletonList("+919800000003")).build()),
        "PHONE-1", "DORTAVIK").getBody());
    // Sorting by name puts Asha at index 0 and Ravi at index 1, so the index lookups below are
    // fixed.
    List<PhoneBookEntryData> contacts = mongoTemplate.find(new Query().with(new Sort("name")), PhoneBookEntryData.class);
    assertEquals(2, contacts.size());
    assertEquals(Arrays.asList("+919800000001", "+919800000002"), contacts.get(0).getMobile());
    assertEquals("PHONE-1", contacts.get(1).getSourceId());
    assertEquals("DORTAVIK", contacts.get(1).getDataClient());

    List<CallLogEntryDto> calls = new ArrayList<>();
    // Types 1 to 8 each get the distinct timestamp 1700000000000 plus the type, so sorting by
    // timestamp lines the stored log up with type order.
    for (int type = 1; type <= 8; type++) {
      calls.add(CallLogEntryDto.builder().number("+91980000000" + type).callType(type).duration(type + "0")
          .timestamp(1700000000000L + type).build());
    }
    assertTrue(mobilePhoneDataService.saveCallLogEntrys(calls, "PHONE-1", "DORTAVIK").getBody());
    List<CallLogEntryData> log = mongoTemplate.find(new Query().with(new Sort("timestamp")), CallLogEntryData.class);
    // Types 1 to 7 map to the names listed; type 8 has no name and is stored as NA.
    assertEquals(Arrays.asList("INCOMING_TYPE", "OUTGOING_TYPE", "MISSED_TYPE", "VOICEMAIL_TYPE",
        "REJECTED_TYPE", "BLOCKED_TYPE", "ANSWERED_EXTERNALLY_TYPE", "NA"),
        log.stream().map(CallLogEntryData::getCallType).collect(Collectors.toList()));
    assertEquals(1700000000001L, log.get(0).getTimestamp().getMillis());
    assertEquals("PHONE-1", log.get(7).getSourceId());

    // An empty list still reports success and stores nothing, leaving the count at 8.
    assertTrue(mobilePhoneDataService.saveCallLogEntrys(Collections.emptyList(), "PHONE-1", "DORTAVIK").getBody());
    assertEquals(8, mongoTemplate.count(new Query(), CallLogEntryData.class));
  }
}
