/*
 * Plain holder with package-private accessors. A new instance has a null bssid and version and a
 * model code of 0 until the setters run.
 */
package com.weltera.wifiled;

/**
 * What readCardInfo learned about the card behind one access point (kept in ProtocolConfig.cache
 * by BSSID): its model code and the version text shown in the settings screen.
 */
class CardInfo {
	private String bssid;
	private byte modelCode;
	private String version;

	String getBssid() {
		return bssid;
	}

	void setBssid(String bssid) {
		this.bssid = bssid;
	}

	void setModelCode(byte modelCode) {
		this.modelCode = modelCode;
	}

	String getVersion() {
		return version;
	}

	void setVersion(String version) {
		this.version = version;
	}
}
