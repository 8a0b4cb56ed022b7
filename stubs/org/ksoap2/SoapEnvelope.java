/*
 * Stand-in for ksoap2-android (not served by the package registries): only the members this app
 * calls. See README, "Stand-ins".
 */
package org.ksoap2;

/** A SOAP envelope: the object sent and the object received. */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
