/*
 * Holds the constant service namespace, endpoint and SOAP header settings that JsonHttp reads.
 */
package com.caldemex.tiennews.common;

public class Configs {
	
	public static final String NAMESPACE = "http://soap.newsportal.example/";
	public static final String METHOD_URL = "http://service.newsportal.example/json.asmx";
	public static final String UPGRADEE_URL = "http://service.newsportal.example/upgrade/android.xml";
	public static final String GetUserIP = "http://iplookup.example/ip.ashx";
	
	/**
	 * SoapHeader nests an element named SOAP_TOKEN, holding SOAP_KEY as text, inside an element
	 * named SOAP_HEADER.
	 */
	public static final String SOAP_HEADER = "SoapHeaders";
	public static final String SOAP_TOKEN = "Key";
	public static final String SOAP_KEY = "YOUR_SOAP_KEY";

}
