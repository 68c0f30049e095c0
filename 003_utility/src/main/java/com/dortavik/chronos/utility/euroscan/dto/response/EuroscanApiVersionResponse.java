/*
 * Holds the service version string, bound from the GetEuroscanXMLSoapServiceVersionResult element
 * or the euroscanApiVersion JSON property, next to the inherited error fields.
 */
package com.dortavik.chronos.utility.euroscan.dto.response;

import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GetEuroscanXMLSoapServiceVersionResponse", namespace = "http://www.euroscangroup.com/")
public class EuroscanApiVersionResponse extends ErrorResponse {

    @SerializedName("euroscanApiVersion")
    @XmlElement(name = "GetEuroscanXMLSoapServiceVersionResult")
    protected String version;

    public String getVersion() {
        return version;
    }
    

}
