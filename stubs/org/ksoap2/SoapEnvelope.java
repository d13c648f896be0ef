// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, written for this project: only the
// members the app uses (the SOAP version constant and the namespaces of a SOAP 1.1 envelope).
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in writes and reads. */
    public static final int VER11 = 110;

    protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String XSD = "http://www.w3.org/2001/XMLSchema";

    protected final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
