/*
 * Builds the MySQL JPA stack as Spring beans: a c3p0 pooled data source, a Hibernate entity
 * manager factory over it, and a JPA transaction manager over that factory. Connection settings
 * come from the three injected chronos.mysql properties, and repositories in the mysql repository
 * package are bound by bean name to entityManagerFactory and transactionManager. Each bean method
 * calls the one before it directly; inside a Configuration class those calls return the
 * container's single bean, so one pool backs both.
 */
package com.dortavik.chronos.common.config;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mysql.jdbc.Driver;

import java.beans.PropertyVetoException;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.spatial.dialect.mysql.MySQLSpatialDialect;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(
    basePackages = "com.dortavik.chronos.common.repository.mysql",
    entityManagerFactoryRef = "entityManagerFactory",
    transactionManagerRef = "transactionManager")
public class MySQLConfig {
  @Value("${chronos.mysql.jdbc.url}")
  public String jdbcUrl;

  @Value("${chronos.mysql.user}")
  public String mysqlUsername;

  @Value("${chronos.mysql.password}")
  public String mySqlPassword;

  @Bean
  DataSource dataSource() throws PropertyVetoException {
    // The pool keeps between 10 and 50 connections, caches 20 statements, and validates each
    // connection when it is checked out, which costs a round trip per checkout.
    ComboPooledDataSource dataSource = new ComboPooledDataSource();
    dataSource.setDriverClass(Driver.class.getName());
    dataSource.setJdbcUrl(jdbcUrl);
    dataSource.setUser(mysqlUsername);
    dataSource.setPassword(mySqlPassword);
    dataSource.setMaxPoolSize(50);
    dataSource.setMinPoolSize(10);
    dataSource.setMaxStatements(20);
    dataSource.setTestConnectionOnCheckout(true);
    return dataSource;
  }

  @Bean
  EntityManagerFactory entityManagerFactory() throws PropertyVetoException {
    HibernateJpaVendorAdapter vendorAdapter = new HibernateJpaVendorAdapter();
    // The spatial dialect lets Hibernate map geometry columns in the scanned model package.
    vendorAdapter.setDatabasePlatform(MySQLSpatialDialect.class.getName());
    LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
    factory.setJpaVendorAdapter(vendorAdapter);
    factory.setPackagesToScan("com.dortavik.chronos.common.model");
    factory.setDataSource(dataSource());
    // getObject only returns a factory once afterPropertiesSet has built it, so this call must
    // come first.
    factory.afterPropertiesSet();
    return factory.getObject();
  }

  @Bean
  PlatformTransactionManager transactionManager() throws PropertyVetoException {
    JpaTransactionManager txManager = new JpaTransactionManager();
    txManager.setEntityManagerFactory(entityManagerFactory());
    return txManager;
  }
}
