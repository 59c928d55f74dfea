// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (library not served):
// POSTs the envelope to the URL (SOAP 1.1 headers) and parses the answer, also a HTTP 500 one.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		XmlSerializer w = new KXmlSerializer();
		w.setOutput(body, "UTF-8");
		envelope.write(w);
		w.flush();

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(20000);
		con.setReadTimeout(20000);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
		con.setRequestProperty("SOAPAction", soapAction);
		con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		con.setFixedLengthStreamingMode(body.size());
		try {
			OutputStream os = con.getOutputStream();
			body.writeTo(os);
			os.close();
			InputStream is = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
			if (is == null) {
				throw new IOException("HTTP " + con.getResponseCode());
			}
			try {
				XmlPullParser p = new KXmlParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(is, null);
				envelope.parse(p);
			} finally {
				is.close();
			}
		} finally {
			con.disconnect();
		}
	}
}
