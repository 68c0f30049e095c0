/*
 * Carries command state rows bound from a DocumentElement XML root or a commandStateList JSON
 * property, plus the inherited error fields. getCommandStates hands out the list the response
 * keeps, while getCommandStatesMapping builds a new HashMap from transaction id to row on each
 * call. Each CommandState row keeps its values as strings and converts the state only when it is
 * read.
 */
package com.dortavik.chronos.utility.euroscan.dto.response;

import com.google.gson.annotations.SerializedName;
import com.dortavik.chronos.common.enums.euroscan.EuroscanCommandStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "commandStates" })
@XmlRootElement(name = "DocumentElement")
public class CommandStateResponse extends ErrorResponse {

    @SerializedName("commandStateList")
    @XmlElement(name = "Command_x0020_state")
    protected List<CommandState> commandStates;

    // A null list is replaced by an empty ArrayList that is stored, so later calls, and any rows a
    // caller adds, share that same list.
    public List<CommandState> getCommandStates() {
        if (commandStates == null) {
            commandStates = new ArrayList<>();
        }
        return commandStates;
    }
    
    // Does not create the list, so with no rows bound it returns an empty map. Ids go through
    // Long.valueOf, so a null or non-numeric transaction id throws NumberFormatException, and when
    // two rows share an id the later row replaces the earlier one.
    public HashMap<Long, CommandState> getCommandStatesMapping() {
        HashMap<Long, CommandState> transactionIdCommandStateMapping = new HashMap<>();
        if(commandStates != null) {
	        for(CommandState commandState : commandStates) {
	        	transactionIdCommandStateMapping.put(Long.valueOf(commandState.getTransactionId()), commandState);
	        }
        }
        return transactionIdCommandStateMapping;
    }


    // Every propOrder entry must match a field name, so renaming a field means editing this list
    // or JAXB rejects the class.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "transactionId", "executeDateTime",
            "commandState", "command" })
    public static class CommandState {

        @SerializedName("transactionId")
        @XmlElement(name = "TransactionId")
        protected String transactionId;
        @SerializedName("executedDateTime")
        @XmlElement(name = "ExecuteDateTime")
        protected String executeDateTime;
        @SerializedName("commandState")
        @XmlElement(name = "CommandState")
        protected String commandState;
        @SerializedName("command")
        @XmlElement(name = "Command")
        protected String command;

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String value) {
            transactionId = value;
        }

        public String getExecuteDateTime() {
            return executeDateTime;
        }

        public void setExecuteDateTime(String value) {
            executeDateTime = value;
        }

        // Converts the stored string through EuroscanCommandStatus.fromString on every call, while
        // the setter takes and stores the raw string.
        public EuroscanCommandStatus getCommandState() {
            return EuroscanCommandStatus.fromString(commandState);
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

    }

}
