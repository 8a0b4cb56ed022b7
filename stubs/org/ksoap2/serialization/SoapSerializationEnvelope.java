/*
 * Stand-in for ksoap2-android (not served by the package registries): only the members this app
 * calls. See README, "Stand-ins".
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the response element, or null when there is none. */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
            return null;
        }
        // With several children this stub returns only the first; ksoap2-android returns them all
        // in a Vector.
        return ((SoapObject) bodyIn).getProperty(0);
    }
}
