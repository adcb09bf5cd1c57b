package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption. Only the scan span changes what the
 * stand-in client does (1000 ms or more repeats the report while the client is started); it
 * always reports degrees from Android's providers, so the other settings are accepted as they are.
 */
public class LocationClientOption {
	int scanSpan;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setAddrType(String addrType) {
	}

	public void setServiceName(String serviceName) {
	}

	public void setProdName(String prodName) {
	}

	public void setOpenGps(boolean openGps) {
	}
}
