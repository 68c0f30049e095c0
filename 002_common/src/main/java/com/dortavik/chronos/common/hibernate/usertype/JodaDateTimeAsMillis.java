/*
 * Hibernate UserType that maps DateTime to BIGINT milliseconds. Only the instant is stored: values
 * read back are built with new DateTime(millis) in the JVM default zone. A +05:30 value written on
 * a UTC host therefore returns as the same instant expressed in UTC.
 */
package com.dortavik.chronos.common.hibernate.usertype;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;
import org.joda.time.DateTime;

/**
 * Stores a Joda DateTime as epoch milliseconds in a BIGINT column; null stays null.
 */
public class JodaDateTimeAsMillis implements UserType {

  @Override
  public int[] sqlTypes() {
    return new int[] {Types.BIGINT};
  }

  @Override
  public Class returnedClass() {
    return DateTime.class;
  }

  @Override
  public boolean equals(Object x, Object y) {
    return Objects.equals(x, y);
  }

  @Override
  public int hashCode(Object x) {
    return Objects.hashCode(x);
  }

  @Override
  public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner)
      throws SQLException {
    // getLong yields 0 for SQL NULL, so wasNull must be checked after it; without the check a NULL
    // column would read as epoch zero.
    long millis = rs.getLong(names[0]);
    return rs.wasNull() ? null : new DateTime(millis);
  }

  @Override
  public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session)
      throws SQLException {
    if (null == value) {
      st.setNull(index, Types.BIGINT);
    } else {
      st.setLong(index, ((DateTime) value).getMillis());
    }
  }

  @Override
  public Object deepCopy(Object value) {
    return value;
  }

  @Override
  public boolean isMutable() {
    return false;
  }

  @Override
  public Serializable disassemble(Object value) {
    return (Serializable) value;
  }

  @Override
  public Object assemble(Serializable cached, Object owner) {
    return cached;
  }

  @Override
  public Object replace(Object original, Object target, Object owner) {
    return original;
  }
}
