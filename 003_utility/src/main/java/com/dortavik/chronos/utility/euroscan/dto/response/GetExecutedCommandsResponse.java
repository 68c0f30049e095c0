/*
 * Carries executed command rows bound from a DocumentElement XML root or a commands JSON property,
 * plus the inherited error fields. getExecutedCommandsList hands out the list the response keeps,
 * creating an empty one when none was bound. Each ExecutedCommands row is a plain holder, and
 * every value in it, including the transaction id, time and state, stays the string it was read
 * as. Unlike CommandStateResponse, nothing here converts the state or indexes the rows.
 */
package com.dortavik.chronos.utility.euroscan.dto.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Other response classes use the same root name, so the element name alone does not pick this
 * type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "executedCommandsList" })
@XmlRootElement(name = "DocumentElement")
public class GetExecutedCommandsResponse extends ErrorResponse {

    @SerializedName("commands")
    @XmlElement(name = "Executed_x0020_Commands")
    protected List<ExecutedCommands> executedCommandsList;

    // Stores the new empty list, so rows a caller adds stay in the response.
    public List<ExecutedCommands> getExecutedCommandsList() {
        if (executedCommandsList == null) {
            executedCommandsList = new ArrayList<>();
        }
        return executedCommandsList;
    }

    // Each propOrder entry must match a field name, so renaming a field means editing this list or
    // JAXB refuses the class.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "transactionid", "executeDateTime",
            "commandState", "command", "parameter1", "parameter2",
            "excuterName", "excuterIP" })
    public static class ExecutedCommands {

        @SerializedName("transactionId")
        @XmlElement(name = "TRANSACTIONID")
        protected String transactionid;
        @SerializedName("executeDateTime")
        @XmlElement(name = "ExecuteDateTime")
        protected String executeDateTime;
        @SerializedName("commandState")
        @XmlElement(name = "CommandState")
        protected String commandState;
        @SerializedName("command")
        @XmlElement(name = "Command")
        protected String command;
        @SerializedName("parameter1")
        @XmlElement(name = "PARAMETER1")
        protected String parameter1;
        @SerializedName("parameter2")
        @XmlElement(name = "PARAMETER2")
        protected String parameter2;
        // Gson reads executerName and executerIp while JAXB reads ExcuterName and ExcuterIP, so
        // the two spellings have to be kept apart when these fields change.
        @SerializedName("executerName")
        @XmlElement(name = "ExcuterName")
        protected String excuterName;
        @SerializedName("executerIp")
        @XmlElement(name = "ExcuterIP")
        protected String excuterIP;

        public String getTRANSACTIONID() {
            return transactionid;
        }

        public void setTRANSACTIONID(String value) {
            transactionid = value;
        }

        public String getExecuteDateTime() {
            return executeDateTime;
        }

        public void setExecuteDateTime(String value) {
            executeDateTime = value;
        }

        public String getCommandState() {
            return commandState;
        }

        public void setCommandState(String value) {
            commandState = value;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String value) {
            command = value;
        }

        public String getPARAMETER1() {
            return parameter1;
        }

        public void setPARAMETER1(String value) {
            parameter1 = value;
        }

        public String getPARAMETER2() {
            return parameter2;
        }

        public void setPARAMETER2(String value) {
            parameter2 = value;
        }

        public String getExcuterName() {
            return excuterName;
        }

        public void setExcuterName(String value) {
            excuterName = value;
        }

        public String getExcuterIP() {
            return excuterIP;
        }

        public void setExcuterIP(String value) {
            excuterIP = value;
        }

    }

}
