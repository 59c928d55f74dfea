// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (library not served): an untyped text result.
package org.ksoap2.serialization;

public class SoapPrimitive {

	final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
