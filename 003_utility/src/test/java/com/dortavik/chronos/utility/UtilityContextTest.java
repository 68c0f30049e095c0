/*
 * Base class for the utility tests. Subclasses inherit one Spring context built from the shared
 * configs and get JDBC, Mongo and Redis helpers for resetting stores before each test.
 */
package com.dortavik.chronos.utility;

import com.dortavik.chronos.common.config.AppConfig;
import com.dortavik.chronos.common.config.CacheInitializer;
import com.dortavik.chronos.common.config.MongoConfig;
import com.dortavik.chronos.common.config.MySQLConfig;
import com.dortavik.chronos.common.config.RedisConfig;
import com.dortavik.chronos.utility.config.ExtendedMongoConfig;

import javax.sql.DataSource;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The library's context as a calling program makes it from the project's own configs, against
 * MariaDB, Redis and the stand-ins of stubs/services.sh.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(classes = {AppConfig.class, MongoConfig.class, MySQLConfig.class,
    RedisConfig.class, CacheInitializer.class, ExtendedMongoConfig.class})
public abstract class UtilityContextTest {

  @Autowired
  protected MongoTemplate mongoTemplate;

  @Autowired
  private DataSource dataSource;

  @Autowired
  private RedisConnectionFactory connectionFactory;

  // Builds a new JdbcTemplate over the shared DataSource on each call; the template holds no state
  // of its own.
  protected JdbcTemplate jdbc() {
    return new JdbcTemplate(dataSource);
  }

  // Empties each named table with a DELETE, then flushes the whole current Redis database whatever
  // tables were named, so values cached by earlier tests are gone too.
  protected void clean(String... tables) {
    for (String table : tables) {
      jdbc().update("DELETE FROM " + table);
    }
    connectionFactory.getConnection().flushDb();
  }
}
