/*
 * Sets up the MongoDB connection and publishes it as a factory bean and a template bean. It also
 * enables repositories and component scanning in the mongo packages. A boolean property picks the
 * connection style: a replica-set connection string, or one host with explicit credentials.
 */
package com.dortavik.chronos.common.config;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

@Configuration
@EnableMongoRepositories (basePackages = "com.dortavik.chronos.common.repository.mongo")
@ComponentScan ("com.dortavik.chronos.common.service.mongo")
public class MongoConfig {

  @Value ("${chronos.mongo.host}")
  public String hostName;

  @Value ("${chronos.mongo.user}")
  public String userName;

  @Value ("${chronos.mongo.password}")
  public String password;

  @Value ("${chronos.mongo.db}")
  public String dbName;

  // Spring fills the placeholders to build a connection string: credentials, a host list from
  // chronos.mongo.hosts rather than the single host field, the database as path, and the replica
  // set name as an option.
  @Value ("mongodb://${chronos.mongo.user}:${chronos.mongo.password}"
      + "@${chronos.mongo.hosts}/"
      + "${chronos.mongo.db}?replicaSet=${chronos.mongo.replicaset}")
  private String mongoURL;

  @Value ("${chronos.mongo.replica.enable}")
  private Boolean isReplicaEnabled;

  @Bean
  MongoDbFactory mongoDbFactory() throws Exception {

    if (isReplicaEnabled) {
      return new SimpleMongoDbFactory(new MongoClientURI(mongoURL,
          MongoClientOptions.builder()
              .connectionsPerHost(200)));
    } else {
      // Single-server path: the port is fixed at 27017, and dbName is both the credential's
      // authentication database and the database the factory serves.
      return new SimpleMongoDbFactory(new MongoClient(new ServerAddress(hostName, 27017),
          Arrays.asList(MongoCredential.createCredential(userName, dbName, password.toCharArray())),
          MongoClientOptions.builder()
              .connectionsPerHost(200)
              .build()), dbName);
    }
  }

  @Bean
  MongoTemplate mongoTemplate() throws Exception {
    // Because the class is a @Configuration, Spring routes this call through the container and
    // returns the existing factory bean, so no second client is opened.
    return new MongoTemplate(mongoDbFactory());
  }
}
