/*
 * JPA entity for a client row; its database-generated id is what sources reference through
 * client_id.
 */
package com.dortavik.chronos.common.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "registered_client")
public class RegisteredClient {

  /**
   * IDENTITY leaves it null until the insert, so the all-arguments constructor, taking id,
   * clientName, historyPoint in field order, is given null.
   */
  @Id
  @Column(name = "id")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "client_name")
  private String clientName;

  /**
   * Whether the client's points are also kept in the Redis history.
   */
  @Column(name = "history_point")
  private Boolean historyPoint;
}
