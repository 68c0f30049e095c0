/*
 * Binds one SingleRow state record, plus the inherited error fields, through JAXB field access or
 * Gson. Unlike the rows in GetMostRecentStateAll, the time is an XMLGregorianCalendar that JAXB
 * fills straight from the dateTime text, FRIDGEON is an Integer rather than a Boolean, and
 * SETPOINT1 is a BigDecimal, so moving values between the two shapes needs conversion. The
 * accessors only get and set the fields.
 */
package com.dortavik.chronos.utility.euroscan.dto.response;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Each propOrder entry must match a field name, so a renamed field needs the same change here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "datetime", "deviceid", "fridgeon", "fridgerunmode",
        "fridgepowermode", "fridgespeedmode", "fridgeconnectionstate", "setpoint1" })
@XmlRootElement(name = "SingleRow")
public class GetMostRecentStateResponse extends ErrorResponse {

    @SerializedName("datetime")
    @XmlElement(name = "DATETIME")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar datetime;
    @SerializedName("deviceId")
    @XmlElement(name = "DEVICEID")
    protected Long deviceid;
    // Only datetime and deviceId carry JSON names, so Gson matches this field and the ones after
    // it by their own field names.
    @XmlElement(name = "FRIDGEON")
    protected Integer fridgeon;
    @XmlElement(name = "FRIDGERUNMODE")
    protected Integer fridgerunmode;
    @XmlElement(name = "FRIDGEPOWERMODE")
    protected Integer fridgepowermode;
    @XmlElement(name = "FRIDGESPEEDMODE")
    protected Integer fridgespeedmode;
    @XmlElement(name = "FRIDGECONNECTIONSTATE")
    protected Integer fridgeconnectionstate;
    // BigDecimal keeps the decimal text exactly as it was read, without the rounding a Double can
    // bring.
    @XmlElement(name = "SETPOINT1")
    protected BigDecimal setpoint1;

    public XMLGregorianCalendar getDATETIME() {
        return datetime;
    }

    public void setDATETIME(XMLGregorianCalendar value) {
        datetime = value;
    }

    public Long getDEVICEID() {
        return deviceid;
    }

    public void setDEVICEID(Long value) {
        deviceid = value;
    }

    public Integer getFRIDGEON() {
        return fridgeon;
    }

    public void setFRIDGEON(Integer value) {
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

    public BigDecimal getSETPOINT1() {
        return setpoint1;
    }

    public void setSETPOINT1(BigDecimal value) {
        setpoint1 = value;
    }

}
