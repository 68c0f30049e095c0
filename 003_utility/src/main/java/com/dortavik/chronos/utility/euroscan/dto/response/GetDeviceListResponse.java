/*
 * Carries device rows bound from a DocumentElement root in the SOAP envelope namespace, or from a
 * deviceList JSON property, plus the inherited error fields. getDeviceList hands out the list the
 * response keeps, creating it on first use, and getDeviceListMapping indexes the rows by name in a
 * new map. Each DeviceList row keeps lastalive as text and parses it into a Joda DateTime only
 * when it is read, which toString does too.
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
@XmlType(name = "", propOrder = { "deviceList" })
@XmlRootElement(name = "DocumentElement", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
public class GetDeviceListResponse extends ErrorResponse {

    @SerializedName("deviceList")
    @XmlElement(name = "DeviceList")
    protected List<DeviceList> deviceList;

    // Creates and stores an empty list when none was bound, so the list returned is the one the
    // response keeps.
    public List<DeviceList> getDeviceList() {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        return deviceList;
    }
    
    // Keyed by name, not by device id: a later row with the same name replaces the earlier one,
    // and a null name is kept under the null key. With no list bound the map is empty.
    public HashMap<String, DeviceList> getDeviceListMapping(){
    	HashMap<String, DeviceList> devicesMapping = new HashMap<>();
    	if(deviceList != null) {
	    	for(DeviceList device : deviceList) {
	    		devicesMapping.put(device.getNAME(), device);
	    	}
    	}
    	return devicesMapping;
    }


    // JAXB requires each propOrder entry to match a field name, so renaming a field means editing
    // this list too.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "deviceid", "serial", "name",
            "devicetype", "fwversion", "isalive", "lastalive" })
    public static class DeviceList implements Serializable {

        @SerializedName("deviceId")
        @XmlElement(name = "DEVICEID")
        protected Long deviceid;
        @SerializedName("serial")
        @XmlElement(name = "SERIAL")
        protected String serial;
        @SerializedName("name")
        @XmlElement(name = "NAME")
        protected String name;
        @SerializedName("deviceType")
        @XmlElement(name = "DEVICETYPE")
        protected Integer devicetype;
        @SerializedName("firmwareVersion")
        @XmlElement(name = "FWVERSION")
        protected Integer fwversion;
        @SerializedName("isAlive")
        @XmlElement(name = "ISALIVE")
        protected Boolean isalive;
        // Kept as a string even though the schema type is dateTime, and getLASTALIVE converts it.
        @SerializedName("lastAlive")
        @XmlElement(name = "LASTALIVE")
        @XmlSchemaType(name = "dateTime")
        protected String lastalive;

        public Long getDEVICEID() {
            return deviceid;
        }

        public void setDEVICEID(Long value) {
            deviceid = value;
        }

        public String getSERIAL() {
            return serial;
        }

        public void setSERIAL(String value) {
            serial = value;
        }

        public String getNAME() {
            return name;
        }

        public void setNAME(String value) {
            name = value;
        }

        public Integer getDEVICETYPE() {
            return devicetype;
        }

        public void setDEVICETYPE(Integer value) {
            devicetype = value;
        }

        public Integer getFWVERSION() {
            return fwversion;
        }

        public void setFWVERSION(Integer value) {
            fwversion = value;
        }

        public Boolean getISALIVE() {
            return isalive;
        }

        public void setISALIVE(Boolean value) {
            isalive = value;
        }

        // Parses on each call with a pattern of whole seconds and no offset, so text with a
        // fraction or a zone suffix fails to parse, and the time is read in the default zone.
        public DateTime getLASTALIVE() {
            return DateTime.parse(lastalive, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss"));
        }
        
        public void setLASTALIVE(String value) {
        	lastalive = value;
        }

		// Builds the text through the getters, so it parses lastalive and throws whenever
		// getLASTALIVE does.
		@Override
		public String toString() {
			return "GetDeviceListResponse.DeviceList("
					+ "deviceid=" + getDEVICEID() + ", serial=" + getSERIAL() + ", name=" + getNAME() 
					+ ", devicetype=" + getDEVICETYPE() + ", fwversion=" + getFWVERSION()
					+ ", isalive=" + getISALIVE() + ", lastalive=" + getLASTALIVE() + ")";
		}
    }

}
