package com.weltera.wifiled;

import com.weltera.protocol.ProtocolSender;

import java.util.HashMap;

public class ProtocolConfig {

	public static String ssid = null;

	// the card's address on its own Wi-Fi; runs and tests point it elsewhere
	public static String cardHost = System.getProperty("wifiled.card.host", "192.168.47.1");
	public static int cardPort = Integer.getInteger("wifiled.card.port", 25622);

	public static final int prefixLength = "XB-".length();
	public static ProtocolSender protocol = ProtocolSender
			.getInstance();
	public static HashMap cache = new HashMap();
	// frames: header AA 55 AA 55, two zero bytes, command byte, optional payload, end byte 04
	public static final byte[] commandSet1 = { -86, 85, -86, 85, 0x00,
			0x00, 120, 4 };
	public static final byte[] commandSet2 = { -86, 85, -86, 85, 0x00,
			0x00, 8, 4 };
	public static final byte[] commandSet3 = { -86, 85, -86, 85, 0x00,
			0x00, 9, 4 };
	public static final byte[] commandSet4 = { -86, 85, -86, 85, 0x00,
			0x00, -122, 0x00, 4 };
	public static final byte[] commandSet5 = { -86, 85, -86, 85, 0x00,
			0x00, 10, 0x00, 4 };
	public static final byte[] commandSet6 = { -86, 85, -86, 85, 0x00,
			0x00, -126, 4 };
	public static final byte[] commandSet7 = { -86, 85, -86, 85, 0x00,
			0x00, -125, 4 };
	public static final byte[] commandSet8 = { -86, 85, -86, 85, 0x00,
			0x00, -124, 4 };
	public static final byte[] commandSet9 = { -86, 85, -86, 85, 0x00,
			0x00, 13, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 4 };
	public static final byte[] commandSet10 = { -86, 85, -86, 85,
			0x00, 0x00, 112, 4 };

}
