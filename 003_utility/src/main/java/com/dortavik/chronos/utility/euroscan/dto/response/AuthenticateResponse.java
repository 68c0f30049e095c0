/*
 * Holds the result string of an authenticate call, read from XML by JAXB or from JSON by Gson,
 * next to the error fields inherited from ErrorResponse.
 */
package com.dortavik.chronos.utility.euroscan.dto.response;

import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AuthenticateResponse", namespace = "http://www.euroscangroup.com/")
public class AuthenticateResponse extends ErrorResponse {

    @SerializedName("authenticationResult")
    @XmlElement(name = "AuthenticateResult")
    protected String result;

    public String getAuthenticateResult() {
        return result;
    }
    

}
