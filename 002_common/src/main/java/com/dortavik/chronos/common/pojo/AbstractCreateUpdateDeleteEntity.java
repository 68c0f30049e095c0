/*
 * Adds a nullable deletion timestamp to the inherited creation, update and active fields, stored
 * in deleted_at through the JodaDateTimeAsMillis Hibernate type.
 */
package com.dortavik.chronos.common.pojo;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;
import org.hibernate.envers.Audited;
import org.joda.time.DateTime;

@Audited
@MappedSuperclass
public abstract class AbstractCreateUpdateDeleteEntity extends AbstractCreateUpdateEntity {

  /**
   * Unlike the inherited timestamps, no lifecycle callback fills this field, so it stays null
   * until setDeleteDate is called.
   */
  @Temporal(TemporalType.TIMESTAMP)
  @Column(nullable = true, name = "deleted_at")
  @Type(type = "com.dortavik.chronos.common.hibernate.usertype.JodaDateTimeAsMillis")
  protected DateTime deleteDate;

  public DateTime getDeleteDate() {
    return deleteDate;
  }

  public void setDeleteDate(DateTime deleteDate) {
    this.deleteDate = deleteDate;
  }
}
