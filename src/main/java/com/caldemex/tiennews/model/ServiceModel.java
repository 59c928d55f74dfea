package com.caldemex.tiennews.model;

/**
 * One service icon on the service tab.
 */
public class ServiceModel {
	private int serviceId;
	private String serviceUrl;//图标地址 imgurl
	private String linkto = "";//点击打开的地址 linkurl

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getLinkto() {
		return linkto;
	}

	public void setLinkto(String linkto) {
		this.linkto = linkto;
	}
}
