/*
 * Binds the error fields that every response type in this package inherits, read from a diffgram
 * XML root through JAXB field access or from JSON through Gson. The names differ for methodeName,
 * which is read from the MethodeName element but from the methodName JSON property.
 * setErrorResponse copies all six fields from another instance onto this one.
 */
package com.dortavik.chronos.utility.euroscan.dto.response;

import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "diffgram", namespace = "urn:schemas-microsoft-com:xml-diffgram-v1")
public class ErrorResponse {

    /**
     * A Short rather than a short, so a missing ErrorType stays null instead of becoming zero.
     */
    @SerializedName("errorType")
    @XmlElement(name = "ErrorType")
    public Short errorType;
    @SerializedName("errorDescription")
    @XmlElement(name = "ErrorDescription")
    public String errorDescription;
    @SerializedName("parameterName")
    @XmlElement(name = "ParameterName")
    public String parameterName;
    @SerializedName("methodName")
    @XmlElement(name = "MethodeName")
    protected String methodeName;
    @SerializedName("value")
    @XmlElement(name = "Value")
    protected String value;
    @SerializedName("expectedValue")
    @XmlElement(name = "ExpectedValue")
    protected String expectedValue;
    
    /**
     * Overwrites every error field, nulls included, so an error parsed on its own can be carried
     * onto a response that is already built; a null argument throws NullPointerException.
     */
    public void setErrorResponse(ErrorResponse errorResonse) {
    	this.errorType = errorResonse.errorType;
    	this.errorDescription = errorResonse.errorDescription;
    	this.parameterName = errorResonse.parameterName;
    	this.methodeName = errorResonse.methodeName;
    	this.value = errorResonse.value;
    	this.expectedValue = errorResonse.expectedValue;

    }

    public Short getErrorType() {
        return errorType;
    }

    public void setErrorType(Short value) {
        errorType = value;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String value) {
        errorDescription = value;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String value) {
        parameterName = value;
    }

    public String getMethodeName() {
        return methodeName;
    }

    public void setMethodeName(String value) {
        methodeName = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExpectedValue() {
        return expectedValue;
    }

    public void setExpectedValue(String value) {
        expectedValue = value;
    }

}
