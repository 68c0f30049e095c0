/*
 * Carries the latest state row for each device, bound from a DocumentElement root in the SOAP
 * envelope namespace or from a recentStates JSON property, plus the inherited error fields.
 * getmostRecentState hands out the list the response keeps, creating it on first use, and the
 * protected getDeviceMostRecentStateMapping indexes the rows by device id. Each
 * DeviceMostRecentState keeps its time as text and parses it with Joda only when it is read.
 * Several of its accessors have names that differ from the fields they serve.
 */
package com.dortavik.chronos.utility.euroscan.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "recentStates" })
@XmlRootElement(name = "DocumentElement", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
public class GetMostRecentStateAll extends ErrorResponse {

	// Private, unlike the list fields of the other responses, so subclasses reach it only through
	// the two methods below.
	@SerializedName("recentStates")
	@XmlElement(name = "SingleRow")
	private List<DeviceMostRecentState> recentStates;

	public List<DeviceMostRecentState> getmostRecentState() {
		if (recentStates == null) {
			recentStates = new ArrayList<>();
		}
		return recentStates;
	}

	// With no list bound the map is empty. A row with a null device id sits under the null key,
	// and for a repeated id the last row wins.
	protected HashMap<Long, DeviceMostRecentState> getDeviceMostRecentStateMapping() {
		HashMap<Long, DeviceMostRecentState> deviceStateMapping = new HashMap<>();
		if (recentStates != null) {
			for (DeviceMostRecentState deviceState : recentStates) {
				deviceStateMapping.put(deviceState.getDeviceId(), deviceState);
			}
		}
		return deviceStateMapping;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "datetime", "deviceid", "fridgeon", "fridgerunmode",
			"fridgepowermode", "fridgespeedmode", "fridgeconnectionstate", "setpoint1", "digital8on" })
	public static class DeviceMostRecentState implements Serializable {

		@SerializedName("datetime")
		@XmlElement(name = "DATETIME")
		@XmlSchemaType(name = "dateTime")
		protected String datetime;

		@SerializedName("deviceId")
		@XmlElement(name = "DEVICEID")
		protected Long deviceid;

		// This field and the ones after it have no SerializedName, so Gson matches them by their
		// field names, such as fridgeon, while JAXB uses the upper-case elements.
		@XmlElement(name = "FRIDGEON")
		protected Boolean fridgeon;

		@XmlElement(name = "FRIDGERUNMODE")
		protected Integer fridgerunmode;

		@XmlElement(name = "FRIDGEPOWERMODE")
		protected Integer fridgepowermode;

		@XmlElement(name = "FRIDGESPEEDMODE")
		protected Integer fridgespeedmode;

		@XmlElement(name = "FRIDGECONNECTIONSTATE")
		protected Integer fridgeconnectionstate;

		@XmlElement(name = "SETPOINT1")
		protected Double setpoint1;

		@XmlElement(name = "DIGITAL8ON")
		private Boolean digital8on;

		// Parses on every call with a pattern of whole seconds and no offset, so a fraction or
		// zone suffix fails to parse, and the time is read in the default zone.
		public DateTime getDATETIME() {
			return DateTime.parse(datetime, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss"));
		}

		public void setDATETIME(String value) {
			datetime = value;
		}

		public Long getDeviceId() {
			return deviceid;
		}

		public void setDEVICEID(Long value) {
			deviceid = value;
		}

		public Boolean getReeferOn() {
			return fridgeon;
		}

		public void setFRIDGEON(Boolean value) {
			fridgeon = value;
		}

		public Integer getFRIDGERUNMODE() {
			return fridgerunmode;
		}

		public void setFRIDGERUNMODE(Integer value) {
			fridgerunmode = value;
		}

		public Integer getFRIDGEPOWERMODE() {
			return fridgepowermode;
		}

		public void setFRIDGEPOWERMODE(Integer value) {
			fridgepowermode = value;
		}

		public Integer getFRIDGESPEEDMODE() {
			return fridgespeedmode;
		}

		public void setFRIDGESPEEDMODE(Integer value) {
			fridgespeedmode = value;
		}

		public Integer getFRIDGECONNECTIONSTATE() {
			return fridgeconnectionstate;
		}

		public void setFRIDGECONNECTIONSTATE(Integer value) {
			fridgeconnectionstate = value;
		}

		public Double getSetPoint1() {
			return setpoint1;
		}

		public void setSETPOINT1(Double value) {
			setpoint1 = value;
		}

		// Reads the digital8on field, which is bound to the DIGITAL8ON element; setDoorOpen writes
		// it.
		public Boolean getDoorOpen() {
			return digital8on;
		}

		public void setDoorOpen(Boolean digital8on) {
			this.digital8on = digital8on;
		}

		// Calls getDATETIME, so building the text fails whenever datetime fails to parse, but
		// fridgeon and digital8on are printed straight from the fields.
		@Override
		public String toString() {
			return "GetMostRecentStateAll.DeviceMostRecentState("
					+ "datetime=" + getDATETIME() + ", deviceid=" + getDeviceId()
					+ ", fridgeon=" + fridgeon + ", fridgerunmode=" + getFRIDGERUNMODE()
					+ ", fridgepowermode=" + getFRIDGEPOWERMODE()
					+ ", fridgespeedmode=" + getFRIDGESPEEDMODE() + ", fridgeconnectionstate=" + getFRIDGECONNECTIONSTATE()
					+ ", setpoint1=" + getSetPoint1() + ", digital8on=" + digital8on + ")";
		}
	}

}
