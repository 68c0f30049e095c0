/*
 * Exercises the MySQL registry services for clients, the sources each client owns and the mapping
 * of sensor devices to sources. Each test clears the three tables, then registers two clients
 * whose names end in a nanoTime value. Source lookups are checked by id, name, client id, client
 * name and data source mechanism. One by-name source list is cached until updateClientToSourceMap
 * reloads it, and client-by-name reads stay cached until evicted. The mapping test checks how
 * persistent sensor identifiers are built, and how they stay unique when a device moves between
 * sources.
 */
package com.dortavik.chronos.common.service.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dortavik.chronos.common.CommonContextTest;
import com.dortavik.chronos.common.enums.DataSourceMechanism;
import com.dortavik.chronos.common.enums.DataSourceType;
import com.dortavik.chronos.common.enums.RegisteredSourceType;
import com.dortavik.chronos.common.model.RegisteredClient;
import com.dortavik.chronos.common.model.RegisteredSource;
import com.dortavik.chronos.common.model.SourceSensorMapping;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The client and source registry and the sensor-to-source mapping.
 */
public class RegistryServicesTest extends CommonContextTest {

  @Autowired
  private RegisteredClientService registeredClientService;
  @Autowired
  private RegisteredSourceService registeredSourceService;
  @Autowired
  private SourceSensorMappingService sourceSensorMappingService;

  /**
   * Recreated before every test by registerClients. acme is built with true as its third argument
   * and other with false.
   */
  private RegisteredClient acme;
  private RegisteredClient other;

  @Before
  public void registerClients() {
    // Cleared in this order: mappings refer to sources by source_id, and sources refer to clients
    // by client_id.
    deleteRows("source_sensor_mapping", "registered_source", "registered_client");
    // The nanoTime suffix keeps client names different from one test to the next. A lookup cached
    // by name therefore cannot hand back a client from before the delete.
    long now = System.nanoTime();
    acme = registeredClientService.saveRegisteredClient(new RegisteredClient(null, "ACME" + now, true));
    other = registeredClientService.saveRegisteredClient(new RegisteredClient(null, "OTHER" + now, false));
  }

  @Test
  public void sourcesAreRegisteredFoundListedAndUpdated() {
    // A newly registered source comes back active.
    RegisteredSource truck = registeredSourceService.registerNewSource("TRUCK-1", acme.getId(),
        DataSourceMechanism.PUSH, RegisteredSourceType.VEHICLE);
    registeredSourceService.registerNewSource("TRUCK-2", acme.getId(), DataSourceMechanism.PULL,
        RegisteredSourceType.VEHICLE);
    registeredSourceService.registerNewSource("PHONE-9", other.getId(), DataSourceMechanism.PUSH,
        RegisteredSourceType.HUMAN);

    assertEquals(Boolean.TRUE, truck.getIsActive());
    assertEquals("TRUCK-1", registeredSourceService.getRegisteredSource(truck.getId()).getSourceName());
    assertEquals(truck.getId(), registeredSourceService.getRegisteredSourceBySourceId("TRUCK-1").getId());
    // The client-id lookup and the client-name lookup both see only acme's two trucks, not the
    // other client's phone.
    assertEquals(2, registeredSourceService.getRegisteredSourceByClient(acme.getId()).size());
    assertEquals(2, registeredSourceService.getRegisteredSourceListByClient(acme.getClientName()).size());
    assertEquals(new HashSet<>(Arrays.asList("TRUCK-1", "TRUCK-2")),
        new HashSet<>(registeredSourceService.getRegisteredSourceByClientFromDb(acme.getClientName())));
    assertEquals(new HashSet<>(Arrays.asList("TRUCK-1", "TRUCK-2")),
        registeredSourceService.getRegisteredSourceMap(acme.getClientName()).keySet());
    // Filtering on PUSH keeps TRUCK-1 and drops TRUCK-2, which is PULL. The list variant collects
    // PUSH sources across both clients.
    assertEquals(Collections.singleton("TRUCK-1"), registeredSourceService
        .getRegisteredSourceByClientAndDataSourceMechanism(acme.getId(), DataSourceMechanism.PUSH));
    assertEquals(new HashSet<>(Arrays.asList("TRUCK-1", "PHONE-9")), registeredSourceService
        .getRegisteredSourceByClientListAndDataSourceMechanism(Arrays.asList(acme.getId(), other.getId()),
            DataSourceMechanism.PUSH));

    // PHONE-7 belongs to the other client and has no mechanism. The acme-scoped update below must
    // leave it null.
    RegisteredSource unset = registeredSourceService.registerNewSource("PHONE-7", other.getId(), null,
        RegisteredSourceType.HUMAN);
    // Sets the mechanism only on the named sources of the given client. Afterwards both trucks are
    // PULL.
    registeredSourceService.updateDataSourceMechanism(DataSourceMechanism.PULL, acme.getId(),
        Arrays.asList("TRUCK-1", "TRUCK-2"));
    assertEquals(new HashSet<>(Arrays.asList("TRUCK-1", "TRUCK-2")), registeredSourceService
        .getRegisteredSourceByClientAndDataSourceMechanism(acme.getId(), DataSourceMechanism.PULL));
    assertNull("another client's source is not named", registeredSourceService
        .getRegisteredSource(unset.getId()).getDataSourceMechanism());

    // An unknown client name gives an empty list here, but the name lookup on the next line
    // returns null instead.
    assertTrue(registeredSourceService.getRegisteredSourceListByClient("NO-SUCH-CLIENT").isEmpty());
    assertNull(registeredSourceService.getRegisteredSourceByClient("NO-SUCH-CLIENT"));
  }

  @Test
  public void existenceIsCheckedAgainstTheOwningClient() {
    registeredSourceService.registerNewSource("TRUCK-3", acme.getId(), DataSourceMechanism.PUSH,
        RegisteredSourceType.VEHICLE);
    registeredSourceService.registerNewSource("PHONE-8", other.getId(), DataSourceMechanism.PUSH,
        RegisteredSourceType.HUMAN);

    // Existence holds only when the source belongs to the named client. Another client's source,
    // an unknown source and an unknown client all give false.
    assertTrue(registeredSourceService.getSourceExistence("TRUCK-3", acme.getClientName()));
    assertFalse("owned by another client",
        registeredSourceService.getSourceExistence("PHONE-8", acme.getClientName()));
    assertFalse(registeredSourceService.getSourceExistence("UNKNOWN", acme.getClientName()));
    assertFalse(registeredSourceService.getSourceExistence("TRUCK-3", "NO-SUCH-CLIENT"));

    // This by-name read fills the client-to-source cache with TRUCK-3 alone.
    assertEquals(Collections.singletonList("TRUCK-3"),
        registeredSourceService.getRegisteredSourceByClient(acme.getClientName()));
    registeredSourceService.registerNewSource("TRUCK-4", acme.getId(), DataSourceMechanism.PUSH,
        RegisteredSourceType.VEHICLE);
    // TRUCK-4 is saved, but the cached list still has one entry until updateClientToSourceMap
    // reloads it.
    assertEquals(1, registeredSourceService.getRegisteredSourceByClient(acme.getClientName()).size());
    registeredSourceService.updateClientToSourceMap(acme.getClientName());
    assertEquals(2, registeredSourceService.getRegisteredSourceByClient(acme.getClientName()).size());
  }

  @Test
  public void clientByNameIsCachedUntilEvicted() {
    // assertSame shows the second read came from the cache. After evictCache, keyed by method name
    // and client name, a new object is read.
    RegisteredClient cached = registeredClientService.getRegisteredClientByName(acme.getClientName());
    assertSame(cached, registeredClientService.getRegisteredClientByName(acme.getClientName()));
    registeredClientService.evictCache("getRegisteredClientByName", acme.getClientName());
    assertNotSame(cached, registeredClientService.getRegisteredClientByName(acme.getClientName()));

    // The client name serves as the code. An unknown name gives null.
    assertEquals(acme.getId(), registeredClientService.getClientIdByCode(acme.getClientName()));
    assertNull(registeredClientService.getClientIdByCode("NO-SUCH-CLIENT"));
    assertEquals(other.getClientName(), registeredClientService.getRegisteredClient(other.getId()).getClientName());
    // Only the two setup clients exist, because the delete emptied the table.
    assertEquals(2, registeredClientService.getAllRegisteredClient().size());
  }

  @Test
  public void remappingADeviceKeepsPersistentIdsUnique() {
    RegisteredSource first = registeredSourceService.registerNewSource("TRUCK-5", acme.getId(),
        DataSourceMechanism.PUSH, RegisteredSourceType.VEHICLE);
    RegisteredSource second = registeredSourceService.registerNewSource("TRUCK-6", acme.getId(),
        DataSourceMechanism.PUSH, RegisteredSourceType.VEHICLE);

    // Given an identifier, the persistent id is the data source type name, a colon, then the
    // identifier.
    SourceSensorMapping mapping = sourceSensorMappingService.insertOrUpdateMapping("VIN-1",
        DataSourceType.TATA, first.getId(), "VIN-1");
    assertEquals("TATA:VIN-1", mapping.getPersistentSensorIdentifier());
    // Moving the device to another source keeps the persistent id unique by appending ":1",
    // because the plain form is already taken.
    SourceSensorMapping moved = sourceSensorMappingService.insertOrUpdateMapping("VIN-1",
        DataSourceType.TATA, second.getId(), "VIN-1");
    assertEquals("TATA:VIN-1:1", moved.getPersistentSensorIdentifier());
    assertEquals(second.getId(),
        sourceSensorMappingService.getMappingFromDeviceId("VIN-1", DataSourceType.TATA).getSourceId());

    // Mapping back to the first source with no identifier reuses the original row and reactivates
    // it. Exactly one active mapping remains for the device.
    SourceSensorMapping back = sourceSensorMappingService.insertOrUpdateMapping("VIN-1",
        DataSourceType.TATA, first.getId(), null);
    assertEquals(mapping.getId(), back.getId());
    assertEquals(Boolean.TRUE, back.getIsActive());
    assertEquals(Integer.valueOf(1), jdbc().queryForObject(
        "SELECT COUNT(*) FROM source_sensor_mapping WHERE is_active", Integer.class));

    // With no identifier and no earlier mapping for the device, the persistent id is the type
    // name, a colon, then the source id.
    sourceSensorMappingService.insertOrUpdateMapping("VIN-2", DataSourceType.TATA, second.getId(), null);
    assertEquals("TATA:" + second.getId(),
        sourceSensorMappingService.getMappingFromDeviceId("VIN-2", DataSourceType.TATA)
            .getPersistentSensorIdentifier());

    // A source of the second client shows that identifiers are gathered for whichever client is
    // named.
    RegisteredSource phone = registeredSourceService.registerNewSource("PHONE-5", other.getId(),
        DataSourceMechanism.PUSH, RegisteredSourceType.HUMAN);
    sourceSensorMappingService.insertOrUpdateMapping("VIN-5", DataSourceType.TATA, phone.getId(), "VIN-5");
    assertEquals("a client other than client 1", Collections.singletonList("TATA:VIN-5"),
        sourceSensorMappingService.getSensorIdentifierForClientAndDataSource(other.getClientName(), DataSourceType.TATA));
  }
}
