// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (library not served).
// Writes the .NET style body <Op xmlns=ns id="o0" c:root="1"><p i:type="d:int">1</p>...</Op> and reads
// the first child of the answer's first Body element: plain text → SoapPrimitive, xsi:type'd text → String,
// empty or nested → SoapObject.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}

	@Override
	protected void writeBody(XmlSerializer w) throws IOException {
		SoapObject op = (SoapObject) bodyOut;
		w.setPrefix("", op.namespace);
		w.startTag(op.namespace, op.name);
		w.attribute(null, "id", "o0");
		w.attribute(ENC, "root", "1");
		for (PropertyInfo p : op.properties) {
			w.startTag(op.namespace, p.name);
			if (p.value == null) {
				w.attribute(XSI, "null", "true");
			} else {
				w.attribute(XSI, "type", p.value instanceof Integer ? "d:int" : "d:string");
				w.text(p.value.toString());
			}
			w.endTag(op.namespace, p.name);
		}
		w.endTag(op.namespace, op.name);
	}

	@Override
	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		if (p.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		String type = p.getAttributeValue(XSI, "type");
		String ns = p.getNamespace(), name = p.getName();
		StringBuilder text = new StringBuilder();
		boolean nested = false;
		int depth = p.getDepth();
		for (int ev = p.next(); ev != XmlPullParser.END_TAG || p.getDepth() > depth; ev = p.next()) {
			if (ev == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (ev == XmlPullParser.START_TAG) {
				nested = true;
			}
		}
		if (nested || text.length() == 0) {
			bodyIn = new SoapObject(ns, name);
		} else if (type != null) {
			bodyIn = text.toString();
		} else {
			bodyIn = new SoapPrimitive(ns, name, text.toString());
		}
	}
}
