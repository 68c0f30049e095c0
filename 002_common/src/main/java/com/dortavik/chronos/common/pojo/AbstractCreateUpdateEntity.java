/*
 * Mapped superclass giving audited entities creation and last-update timestamps plus an active
 * flag. JPA lifecycle callbacks fill them. On first persist, both timestamps get the same instant
 * and the flag becomes true. Each later update refreshes only the last-update time.
 */
package com.dortavik.chronos.common.pojo;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;
import org.hibernate.envers.Audited;
import org.joda.time.DateTime;

@Audited
@MappedSuperclass
@SuppressWarnings("unused")
public abstract class AbstractCreateUpdateEntity {

  @Temporal(TemporalType.TIMESTAMP)
  @Column(nullable = false, name = "created_at")
  @Type(type = "com.dortavik.chronos.common.hibernate.usertype.JodaDateTimeAsMillis")
  protected DateTime createdDate;

  @Temporal(TemporalType.TIMESTAMP)
  @Column(nullable = false, name = "last_updated_at")
  @Type(type = "com.dortavik.chronos.common.hibernate.usertype.JodaDateTimeAsMillis")
  protected DateTime lastUpdatedDate;

  /**
   * The DDL default only applies when an insert omits the column; onCreate already sets TRUE
   * before every JPA persist.
   */
  @Column(name = "is_active",
      columnDefinition = " BOOLEAN NOT NULL DEFAULT 1")
  protected Boolean isActive;

  @PrePersist
  protected void onCreate() {
    // The chained assignment stores one DateTime in both fields, so they are equal right after
    // insert, and any createdDate set beforehand is overwritten.
    lastUpdatedDate = createdDate = DateTime.now();
    isActive = Boolean.TRUE;
  }

  @PreUpdate
  protected void onUpdate() {
    lastUpdatedDate = DateTime.now();
  }

  public DateTime getCreatedDate() {
    return createdDate;
  }

  public DateTime getLastUpdatedDate() {
    return lastUpdatedDate;
  }

  public Boolean getIsActive() {
    return isActive;
  }

  public void setCreatedDate(DateTime createdDate) {
    this.createdDate = createdDate;
  }

  public void setLastUpdatedDate(DateTime lastUpdatedDate) {
    this.lastUpdatedDate = lastUpdatedDate;
  }

  public void setIsActive(Boolean isActive) {
    this.isActive = isActive;
  }
}
