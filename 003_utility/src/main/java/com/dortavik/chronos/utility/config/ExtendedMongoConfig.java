package com.dortavik.chronos.utility.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * Enables the mongo repositories and scans the utility and euroscan services.
 */

@Configuration
@EnableMongoRepositories(basePackages = {"com.dortavik.chronos.utility.repository.mongo"})
@ComponentScan({"com.dortavik.chronos.utility.service", "com.dortavik.chronos.utility.euroscan.service"})
public class ExtendedMongoConfig {

}
