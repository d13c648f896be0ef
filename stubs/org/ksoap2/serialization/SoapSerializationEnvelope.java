// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, written for
// this project: writes a SOAP 1.1 request from a SoapObject and reads the reply's Body back into
// SoapObjects (elements with children) and Strings (text-only elements).
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** When false every simple argument carries xsi:type (e.g. "d:string"). */
    public boolean implicitTypes;
    /** .NET style: the method element declares its namespace as the default one for its children. */
    public boolean dotNet;

    private Object bodyOut;
    private Object bodyIn;
    private String faultString;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child element of the Body's first element (the METHODResponse): a SoapObject, or a
     * String for a text-only element. Null when there is no such child. Throws IOException carrying
     * the faultstring when the reply was a SOAP Fault.
     */
    public Object getResponse() throws IOException {
        if (faultString != null) {
            // A fault comes out as a plain IOException, unlike ksoap2, which throws SoapFault.
            throw new IOException(faultString);
        }
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            // Only the first child is returned, while ksoap2 returns a Vector of all of them when
            // there are several.
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    /** Writes the whole envelope; the Header and Body contents come from writeHeader/writeBody. */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writeHeader(writer);
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.flush();
    }

    /**
     * This writes nothing, while ksoap2 writes its headerOut elements here.
     */
    public void writeHeader(XmlSerializer writer) throws IOException {
    }

    public void writeBody(XmlSerializer writer) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject method = (SoapObject) bodyOut;
        writer.setPrefix(dotNet ? "" : "n0", method.namespace);
        writer.startTag(method.namespace, method.name);
        writeContent(writer, method, dotNet ? method.namespace : "");
        writer.endTag(method.namespace, method.name);
    }

    private void writeContent(XmlSerializer writer, SoapObject object, String childNamespace)
            throws IOException {
        for (PropertyInfo attribute : object.attributes) {
            writer.attribute("", attribute.name, String.valueOf(attribute.value));
        }
        for (PropertyInfo property : object.properties) {
            writer.startTag(childNamespace, property.name);
            Object value = property.value;
            if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else if (value instanceof SoapObject) {
                writeContent(writer, (SoapObject) value, childNamespace);
            } else {
                if (!implicitTypes) {
                    writer.attribute(XSI, "type", "d:" + xsdType(property.type != null ? property.type : value.getClass()));
                }
                writer.text(String.valueOf(value));
            }
            writer.endTag(childNamespace, property.name);
        }
    }

    private static String xsdType(Object type) {
        if (type == Integer.class || type == int.class) return "int";
        if (type == Long.class || type == long.class) return "long";
        if (type == Boolean.class || type == boolean.class) return "boolean";
        if (type == Double.class || type == double.class) return "double";
        if (type == Float.class || type == float.class) return "float";
        return "string";
    }

    /**
     * Reads a reply envelope from a namespace-aware parser positioned before its root element.
     * Throws IOException carrying the faultstring when the Body holds a SOAP Fault.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        faultString = null;
        parser.nextTag();
        Object envelope = readElement(parser);
        Object body = envelope instanceof SoapObject ? property((SoapObject) envelope, "Body") : null;
        if (!(body instanceof SoapObject)) {
            throw new XmlPullParserException("SOAP reply without a Body element");
        }
        SoapObject bodyObject = (SoapObject) body;
        if (bodyObject.getPropertyCount() == 0) {
            return;
        }
        Object first = bodyObject.getProperty(0);
        if ("Fault".equals(bodyObject.getPropertyName(0))) {
            Object message = first instanceof SoapObject ? property((SoapObject) first, "faultstring") : null;
            faultString = message != null ? message.toString() : "SOAP fault";
            throw new IOException(faultString);
        }
        bodyIn = first;
    }

    private static Object property(SoapObject object, String name) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            if (name.equals(object.getPropertyName(i))) {
                return object.getProperty(i);
            }
        }
        return null;
    }

    /**
     * Reads the element at the parser's START_TAG up to its END_TAG: a SoapObject "anyType" of its
     * child elements (text between them ignored), else its text as a String, else (no content at
     * all) an empty SoapObject.
     */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject();
                }
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        if (object != null) {
            return object;
        }
        // The text comes back as a String, where ksoap2 gives a SoapPrimitive whose toString is
        // the same text.
        return text.length() > 0 ? text.toString() : new SoapObject();
    }
}
