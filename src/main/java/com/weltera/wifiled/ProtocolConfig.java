/*
 * Holds connection settings for the card, the shared protocol sender and cache, and fixed command
 * frames. Every field is static, and all but prefixLength and the frames can be reassigned, so a
 * value set by one screen is seen by all.
 */
package com.weltera.wifiled;

import com.weltera.protocol.ProtocolSender;

import java.util.HashMap;

public class ProtocolConfig {

	public static String ssid = null;

	// the card's address on its own Wi-Fi; runs and tests point it elsewhere
	public static String cardHost = System.getProperty("wifiled.card.host", "192.168.47.1");
	/**
	 * Both defaults apply unless the system properties are set before this class first loads,
	 * since they are read only once.
	 */
	public static int cardPort = Integer.getInteger("wifiled.card.port", 25622);

	/**
	 * Three, the length of the XB- prefix that Dskgj.checkWifiAndCard looks for in the SSID.
	 */
	public static final int prefixLength = "XB-".length();
	public static ProtocolSender protocol = ProtocolSender
			.getInstance();
	public static HashMap cache = new HashMap();
	// frames, each named after its command byte: header AA 55 AA 55, two zero bytes, command byte,
	// optional payload, end byte 04
	public static final byte[] command78 = { -86, 85, -86, 85, 0x00,
			0x00, 120, 4 };
	public static final byte[] command08 = { -86, 85, -86, 85, 0x00,
			0x00, 8, 4 };
	public static final byte[] command09 = { -86, 85, -86, 85, 0x00,
			0x00, 9, 4 };
	public static final byte[] command86 = { -86, 85, -86, 85, 0x00,
			0x00, -122, 0x00, 4 };
	public static final byte[] command0A = { -86, 85, -86, 85, 0x00,
			0x00, 10, 0x00, 4 };
	public static final byte[] command82 = { -86, 85, -86, 85, 0x00,
			0x00, -126, 4 };
	public static final byte[] command83 = { -86, 85, -86, 85, 0x00,
			0x00, -125, 4 };
	public static final byte[] command84 = { -86, 85, -86, 85, 0x00,
			0x00, -124, 4 };
	public static final byte[] command0D = { -86, 85, -86, 85, 0x00,
			0x00, 13, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 4 };
	public static final byte[] command70 = { -86, 85, -86, 85,
			0x00, 0x00, 112, 4 };

}
