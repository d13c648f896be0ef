// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo, written for this project:
// a named value of a SoapObject, with the optional type given by the caller.
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;
    Object type;

    public PropertyInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The type (usually a Class) used for xsi:type when the envelope writes explicit types. */
    public void setType(Object type) {
        this.type = type;
    }
}
