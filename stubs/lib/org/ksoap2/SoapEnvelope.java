// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (library not served): SOAP 1.1 envelope,
// written with the prefixes v/i/d/c and the kxml2 header elements; the Body is left to the subclass.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}

	public void write(XmlSerializer w) throws IOException {
		w.setPrefix("i", XSI);
		w.setPrefix("d", XSD);
		w.setPrefix("c", ENC);
		w.setPrefix("v", ENV);
		w.startTag(ENV, "Envelope");
		w.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element e : headerOut) {
				e.write(w);
			}
		}
		w.endTag(ENV, "Header");
		w.startTag(ENV, "Body");
		writeBody(w);
		w.endTag(ENV, "Body");
		w.endTag(ENV, "Envelope");
	}

	// 找到 Body 的第一个元素；Fault 抛出异常
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName())) {
			skip(p);
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		if (p.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
			String fault = "SOAP Fault";
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if ("faultstring".equals(p.getName())) {
					fault = p.nextText();
				} else {
					skip(p);
				}
			}
			throw new IOException(fault);
		}
		parseBody(p);
	}

	protected static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
		int depth = p.getDepth();
		while (p.next() != XmlPullParser.END_TAG || p.getDepth() > depth) {
		}
	}

	protected abstract void writeBody(XmlSerializer w) throws IOException;

	protected abstract void parseBody(XmlPullParser p) throws IOException, XmlPullParserException;
}
