// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo (library not served): a named parameter.
package org.ksoap2.serialization;

public class PropertyInfo {

	public String name;
	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
