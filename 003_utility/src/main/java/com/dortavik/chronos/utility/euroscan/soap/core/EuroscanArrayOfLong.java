/*
 * A Vector of Long values that ksoap2 can both serialize as a SOAP array and build from a received
 * SoapObject. The two-argument constructor parses each usable response property as a Long.
 * Serialization uses getPropertyCount, getProperty and getPropertyInfo, which give every element
 * the same "long" type in the request namespace.
 */
package com.dortavik.chronos.utility.euroscan.soap.core;

import com.dortavik.chronos.utility.euroscan.enums.EuroscanRequest;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class EuroscanArrayOfLong extends Vector<Long> implements KvmSerializable {

    public EuroscanArrayOfLong() {
    }

    public EuroscanArrayOfLong(Object inObj, ExtendedSoapSerializationEnvelope envelope) {
        if (inObj == null)
            return;
        SoapObject soapObject = (SoapObject) inObj;
        int size = soapObject.getPropertyCount();

        for (int i = 0; i < size; ++i) {
            Object obj = soapObject.getProperty(i);
            // Only AttributeContainer properties are kept, so skipped entries shift positions and
            // the list can be shorter than the response; non-numeric text makes new Long throw
            // NumberFormatException.
            if (obj != null && obj instanceof AttributeContainer) {
                AttributeContainer property = (AttributeContainer) soapObject.getProperty(i);
                Long instance = new Long(property.toString());
                this.add(instance);
            }
        }

    }

    public Object getProperty(int index) {
        // A null element is handed to the serializer as the nil marker rather than as a Java null.
        return this.get(index) != null ? this.get(index) : SoapPrimitive.NullNilElement;
    }

    public int getPropertyCount() {
        return this.size();
    }

    /**
     * The index is ignored, so every element is described identically.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.name = "long";
        info.type = PropertyInfo.LONG_CLASS;
        info.namespace = EuroscanRequest.TNS;
    }

    public void setProperty(int index, Object value) {
    }
}
