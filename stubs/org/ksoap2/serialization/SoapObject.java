// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject, written for this project:
// an element with an ordered list of named properties (repeated names allowed) and attributes.
// Parsed reply elements are named "anyType", so an empty one prints as "anyType{}".
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();
    final List<PropertyInfo> attributes = new ArrayList<>();

    public SoapObject() {
        this("", "anyType");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace == null ? "" : namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    public SoapObject addAttribute(String name, String value) {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        attributes.add(info);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** Throws IndexOutOfBoundsException for a bad index. */
    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** The value of the first property with this name; throws RuntimeException when there is none. */
    public Object getProperty(String name) {
        for (PropertyInfo info : properties) {
            if (info.name != null && info.name.equals(name)) {
                return info.value;
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    /** toString() of the property's value; throws RuntimeException when it is absent or null. */
    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        if (value == null) {
            throw new RuntimeException("property has no value: " + name);
        }
        return value.toString();
    }

    String getPropertyName(int index) {
        return properties.get(index).name;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            sb.append(info.name).append('=').append(info.value).append("; ");
        }
        return sb.append('}').toString();
    }
}
