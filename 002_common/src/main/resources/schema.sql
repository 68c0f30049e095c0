-- MySQL schema of the JPA entities; dates are epoch milliseconds (JodaDateTimeAsMillis).
CREATE TABLE IF NOT EXISTS registered_client (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  client_name VARCHAR(255),
  history_point BOOLEAN
);

CREATE TABLE IF NOT EXISTS registered_source (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  registered_source_id VARCHAR(255),
  client_id BIGINT,
  source_name VARCHAR(255),
  data_source_mechanism VARCHAR(32),
  registered_source_type VARCHAR(32),
  created_at BIGINT NOT NULL,
  last_updated_at BIGINT NOT NULL,
  is_active BOOLEAN NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS source_sensor_mapping (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  source_id BIGINT,
  sensor_device_id VARCHAR(255),
  data_source_type VARCHAR(32),
  persistent_sensor_identifier VARCHAR(255),
  priority INT,
  created_at BIGINT NOT NULL,
  last_updated_at BIGINT NOT NULL,
  is_active BOOLEAN NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS rev_geo_location_data (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  latitude DOUBLE,
  longitude DOUBLE,
  location_description VARCHAR(1024),
  client_name VARCHAR(255),
  created_at BIGINT NOT NULL,
  last_updated_at BIGINT NOT NULL,
  is_active BOOLEAN NOT NULL DEFAULT 1,
  deleted_at BIGINT
);

CREATE TABLE IF NOT EXISTS vehicle_distance_covered_data (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  client_id BIGINT,
  source_id VARCHAR(255),
  distance_covered DOUBLE,
  odometer DOUBLE,
  is_gps_working BOOLEAN,
  date BIGINT,
  created_at BIGINT NOT NULL,
  last_updated_at BIGINT NOT NULL,
  is_active BOOLEAN NOT NULL DEFAULT 1,
  deleted_at BIGINT
);

CREATE TABLE IF NOT EXISTS gps_gap_data (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  source_id VARCHAR(255),
  start_latitude DOUBLE,
  start_longitude DOUBLE,
  end_latitude DOUBLE,
  end_longitude DOUBLE,
  gap_start_at BIGINT,
  gap_end_at BIGINT,
  created_at BIGINT NOT NULL,
  last_updated_at BIGINT NOT NULL,
  is_active BOOLEAN NOT NULL DEFAULT 1,
  deleted_at BIGINT
);

CREATE TABLE IF NOT EXISTS trimble_continuous_sensor_data (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  vehicle_number VARCHAR(255),
  latitude DOUBLE,
  longitude DOUBLE,
  fuel_value DOUBLE,
  speed DOUBLE,
  gps_fix VARCHAR(32),
  date BIGINT
);

CREATE TABLE IF NOT EXISTS euroscan_device (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  device_id BIGINT,
  serial VARCHAR(255),
  vehicle_number VARCHAR(255),
  device_type INT,
  firmware_version INT,
  is_alive BOOLEAN,
  last_alive_at BIGINT,
  created_at BIGINT NOT NULL,
  last_updated_at BIGINT NOT NULL,
  is_active BOOLEAN NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS euroscan_change_log (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  vehicle_number VARCHAR(255),
  command_type VARCHAR(64),
  param_name VARCHAR(255),
  param_value VARCHAR(255),
  command_status VARCHAR(32),
  euroscan_transaction_id BIGINT,
  updated_by VARCHAR(255),
  created_at BIGINT NOT NULL,
  last_updated_at BIGINT NOT NULL,
  is_active BOOLEAN NOT NULL DEFAULT 1
);
