/*
 * Holds the transaction id read under an ExecuteCommand root, plus the inherited error fields; the
 * id binds into a Long, so its text must be numeric.
 */
package com.dortavik.chronos.utility.euroscan.dto.response;

import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ExecuteCommand")
public class ExecuteCommandResponse extends ErrorResponse {

    @SerializedName("transactionId")
    @XmlElement(name = "TransactionId")
    protected Long tid;

    public Long getTransactionId() {
        return tid;
    }


}
