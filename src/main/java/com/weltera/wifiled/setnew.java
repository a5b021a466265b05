/*
 * Screen settings page that turns spinner choices into byte frames for a control card and sends
 * them over Wi-Fi. Every frame shares one envelope: AA 55 AA 55, two zero bytes, a payload, then
 * 0x04. wrapFrame adds that envelope to a payload, and buildLoginPacket and sendDisplayConfig
 * write it inline. sendWithRetry transmits a frame only when the current SSID contains "XB-". It
 * reads the reply and may follow up with a login frame. onCreate must assign prefs and the size
 * limits before fillSpinners and restoreSelections run, because both read them. The options menu
 * checks Wi-Fi and the SSID before it starts RomSendThread.
 */
package com.weltera.wifiled;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.xb2jianyi.wifiled.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen settings page. It reads and writes the "WelteRa" prefs and sends configuration frames to
 * the card over the network connection made by sendWithRetry.
 */
public class setnew extends Activity {

	Spinner oeSpinner;
	Spinner dataOESpinner;
	Spinner colorSpinner;
	Spinner scanSpinner;
	private Spinner widthSpinner, heightSpinner;
	Spinner fastSetSpinner;
	/**
	 * Allocated as eight ints in onCreate and returned by finishWithResult under the "HelloWorld"
	 * extra.
	 */
	int[] resultData;
	SharedPreferences.Editor prefsEditor;

	List widthOptions, heightOptions;
	ArrayAdapter widthAdapter, heightAdapter;
	SharedPreferences prefs;
	WifiHelper wifiHelper;
	Socket socket;

	ProgressDialog progressDialog;
	PasswordDialogHandler messageHandler;

	byte[] commandPacket70;
	byte[] commandPacket79;
	byte[] commandPacket78;
	FileInputStream romFileStream;
	LinearLayout groupLayout;
	int area;

	TextView controllerNameView;
	String cardVersion;
	Button fastSetButton;
	final String romPath = "/ROM.bin";
	boolean fastFlag = true;
	/**
	 * These defaults are only starting values. onCreate sets maxHeight to 512 and maxWidth to
	 * 10000 before any method that reads them runs.
	 */
	int maxWidth = 320;
	int maxHeight = 256;
	private String pointSuffix;
	private int timeFlag, clockFlag;
	private int controlType, controlVersion;
	boolean fastSetEnabled = true;
	boolean busy = false;

	/**
	 * Counts the sendDisplayConfig calls that sent nothing. Once it reaches 5 it stops growing,
	 * and every later call sends.
	 */
	int skippedCalls = 0;

	/**
	 * 解析控制卡应答：0 普通应答，1 通知对话框处理，2 需要发送登录数据，3 其他0x51应答
	 */
	private int responseStatus(byte[] data) {
		// Any reply that is not exactly 9 bytes with 0x51 at index 6, including null, counts as
		// status 0. The caller then returns it unchanged.
		int status = 0;
		if (data != null) {
			if (data.length == 9) {
				if ((data[6] & 0xFF) == 0x51) {
					// The 0xFF mask makes the byte compare as 0..255, because 0xA0 as a signed
					// byte is -96 and would never match. For example, a reply with 0x51 at index 6
					// and 0xA0 at index 7 gives status 2.
					switch (data[7] & 0xFF) {
					case 0xA0:
						status = 2;
						break;
					case 0xA3:
						status = 1;
						break;
					default:
						status = 3;
						break;
					}
				}
			}
		}
		return status;
	}

	/**
	 * Selects the stored width and height in their spinners. Each spinner index is the size
	 * divided by 16, minus 1. A size above the current maximum is clamped, and the clamped value
	 * is written back to prefs at once with commit().
	 */
	private void restoreSelections() {

		// 显示屏宽度，高度!
		int height = prefs.getInt("height", 32);
		// When the stored fast-set choice is 10, the stored height is doubled before the range
		// check. For example, 32 becomes 64, which selects index 3.
		if (prefs.getInt("fastsetspinner", 2) == 10) {
			height = height * 2;
		}
		if (height > maxHeight) {
			prefsEditor.putInt("height", maxHeight);
			prefsEditor.commit();
			height = maxHeight;
			// Example: the default height 32 gives 32/16-1 = 1, the second entry, "32 ...". A size
			// that is not a multiple of 16 is rounded down by the integer division.
			heightSpinner.setSelection(height / 16 - 1);
		} else {
			heightSpinner.setSelection(height / 16 - 1);
		}

		int width = prefs.getInt("width", 320);
		if (prefs.getInt("fastsetspinner", 2) == 10) {
			width = width * 2;
		}
		if (width > maxWidth) {
			prefsEditor.putInt("width", maxWidth);
			prefsEditor.commit();
			width = maxWidth;
			widthSpinner.setSelection(width / 16 - 1);
		} else {
			widthSpinner.setSelection(width / 16 - 1);
		}

	}

	/**
	 * An interruption ends the sleep early, and the exception is only printed.
	 */
	private void sleepQuietly(long mSecond) {
		try {
			Thread.sleep(mSecond);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the payload 0x81, then a length byte, then the string's bytes, and wraps it. For
	 * example, "abc" makes a 5-byte payload and a 12-byte frame. The length byte holds only the
	 * low 8 bits of string.length().
	 */
	void sendText(String string) {

		byte text[] = new byte[string.length() + 2];
		text[0] = (byte) 0x81;
		text[1] = (byte) string.length();
		byte[] temp = string.getBytes();
		for (int i = 0; i < temp.length; i++) {
			text[i + 2] = temp[i];
		}
		sendWithRetry(wrapFrame(text));
	}

	// 填充显示屏幕的宽度、高度！
	private void fillSpinners() {

		// Options run in steps of 16 up to the limit. With maxWidth 10000 there are 625 widths,
		// from 16 to 10000. With maxHeight 512 there are 32 heights. Entry i stands for (i+1)*16,
		// and restoreSelections and sendDisplayConfig rely on that.
		widthOptions = new ArrayList();
		for (int i = 0; i < maxWidth / 16; i++)
			widthOptions.add((i + 1) * 16 + " " + pointSuffix);
		heightOptions = new ArrayList();
		for (int i = 0; i < maxHeight / 16; i++)
			heightOptions.add((i + 1) * 16 + " " + pointSuffix);
		widthAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_myspinner, widthOptions);
		widthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		widthSpinner.setAdapter(widthAdapter);

		heightAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_myspinner, heightOptions);
		heightAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		heightSpinner.setAdapter(heightAdapter);

	}

	/**
	 * Returns the card's reply when the exchange ends with status 0, and returns null in every
	 * other case. That includes a wrong network, a status 1 reply, a repeated status 3 reply, or
	 * an IOException. Callers in this file ignore the return value.
	 */
	private byte[] sendWithRetry(byte[] data) {
		String ssid = wifiHelper.getConnectionInfo().getSSID();
		ssid = ssid.replace("\"", "");
		// Surrounding quotes are stripped first. An empty or "<unknown ssid>" name falls back to
		// ProtocolConfig.ssid, or to "" so that contains() below never sees null.
		if (ssid == null || ssid.length() == 0 || ssid.equals("<unknown ssid>"))
			if (ProtocolConfig.ssid != null)
				ssid = ProtocolConfig.ssid.replace("\"", "");
			else
				ssid = ""; // 确保了SSID不会为null

		// When the network is not a matching card network, nothing is sent and the method returns
		// null.
		if (ssid.contains("XB-")) {

			try {
				byte nextData[] = data;
				// Loops until the card gives a reply that ends the exchange. A status 2 reply sends
				// the login packet next; a status 1 reply hands off to the dialog handler and
				// returns null.
				while (true) {
					byte[] replyFrame = ProtocolConfig.protocol.exchange(nextData);
					switch (responseStatus(replyFrame)) {
					case 0:
						return replyFrame;
					case 1:
						messageHandler.sendMessage(messageHandler.obtainMessage(1));
						return null;
					case 2:
						nextData = buildLoginPacket();
						break;
					case 3:
						// 原始数据只重发一次
						if (nextData.equals(data)) {
							return null;
						}
						nextData = data;
						break;
					}

				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;
	}
    
	
	/**
	 * 密码登录控制卡的数据帧
	 */
	
	private byte[] buildLoginPacket() {
		// The password is stored in prefs under the current ProtocolConfig.ssid as the key, and
		// defaults to "12345678". With that default the frame is 17 bytes: 6 header bytes, 0x81,
		// the length 8, the 8 password bytes, and 0x04 at index 16.
		String password = prefs.getString(ProtocolConfig.ssid, "12345678");
		byte sendData[] = new byte[password.length() + 9];
		sendData[0] = (byte) 0xAA;
		sendData[1] = 0x55;
		sendData[2] = (byte) 0xAA;
		sendData[3] = 0x55;
		sendData[4] = 0;
		sendData[5] = 0;
		sendData[6] = (byte) 0x81;
		sendData[7] = (byte) password.length();

		byte[] temp = password.getBytes();
		for (int i = 0; i < temp.length; i++) {
			sendData[i + 8] = temp[i];
		}
		sendData[sendData.length - 1] = 0x04;
		return sendData;
	}

	/**
	 * Adds 7 bytes around the payload: a 6-byte header in front and the 0x04 trailer at the end.
	 * For example, the payload {0x08} becomes AA 55 AA 55 00 00 08 04.
	 */
	private byte[] wrapFrame(byte[] payload) {
		byte[] out = new byte[payload.length + 7];
		out[0] = (byte) 0xAA;
		out[1] = 0x55;
		out[2] = (byte) 0xAA;
		out[3] = 0x55;
		out[4] = 0;
		out[5] = 0;
		for (int i = 0; i < payload.length; i++) {
			out[i + 6] = payload[i];
		}
		out[out.length - 1] = 0x04;
		return out;
	}

	/**
	 * Builds a fixed 136-byte parameter frame from the spinner positions and sends it through
	 * sendWithRetry. The frame has the command byte and 8 at indices 6-7, a type code at index 8,
	 * and width and height as big-endian 16-bit values at 9-12. The OE positions go at 13-14, and
	 * scan fields and mapping tables come from index 15 onward.
	 */
	final void sendDisplayConfig() {

		// The first five calls only increment skippedCalls. From the sixth call on, every call
		// builds and sends a frame.
		if (skippedCalls >= 5) {

			int fastSetIndex = fastSetSpinner.getSelectedItemPosition();
			byte sendData[] = new byte[136];
			// Any byte that the chosen case does not set stays 0xFF, including everything after
			// the table's closing zero.
			Arrays.fill(sendData, (byte) 0xff);
			sendData[0] = (byte) 0xAA;
			sendData[1] = 0x55;
			sendData[2] = (byte) 0xAA;
			sendData[3] = 0x55;
			sendData[4] = 0;
			sendData[5] = 0;
			sendData[6] = (byte) 0x97;
			sendData[7] = 8;

			// Positions 0-9 send position+1. For example, position 3 sends 4. Positions 10-14 map
			// to 16, 18, 19, 21 and 22.
			switch (fastSetIndex) {
			case 10:
				sendData[8] = 16;
				break;
			case 11:
				sendData[8] = 18;
				break;
			case 12:
				sendData[8] = 19;
				break;
			case 13:
				sendData[8] = 21;
				break;
			case 14:
				sendData[8] = 22;
				break;
			default:
				sendData[8] = (byte) (fastSetIndex + 1);
			}

			// Example: width position 19 gives 320, so byte 9 is 320/256 = 1 and byte 10 is
			// 320%256 = 64. Values above 65535 cannot appear, since the widest entry is 10000.
			int temp = (widthSpinner.getSelectedItemPosition() + 1) * 16;
			sendData[9] = (byte) (temp / 256);
			sendData[10] = (byte) (temp % 256);
			temp = (heightSpinner.getSelectedItemPosition() + 1) * 16;
			sendData[11] = (byte) (temp / 256);
			sendData[12] = (byte) (temp % 256);
			sendData[13] = (byte) oeSpinner.getSelectedItemPosition();// oe
			sendData[14] = (byte) dataOESpinner.getSelectedItemPosition();// dataoe

			sendData[16] = 0;
			// Byte 17 repeats the type code written to byte 8.
			sendData[17] = sendData[8];
			sendData[18] = 1;

			// 按快速设置类型填写扫描参数
			switch (fastSetSpinner.getSelectedItemPosition()) {

			case 0:

				sendData[15] = 0x00;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x10;
				sendData[22] = 0x08;
				sendData[23] = 0x01;
				sendData[24] = 0x00;
				sendData[25] = 0x40;
				sendData[26] = 0x00;
				sendData[27] = 0x10;
				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}
				for (byte i = 0; i < 16; i++) {
					sendData[i + 36] = i;
				}
				for (byte i = 0; i < 8; i++) {
					sendData[i + 52] = (byte) (7 - i);
				}
				sendData[60] = 0;
				break;

			case 8:

				sendData[15] = 0x01;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x04;
				sendData[22] = 0x04;
				sendData[23] = 0x04;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x10;
				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}
				for (byte i = 0; i < 4; i++) {
					sendData[i + 36] = i;
				}
				sendData[40] = 10;
				sendData[41] = 8;
				sendData[42] = 2;
				sendData[43] = 0;
				sendData[44] = 11;
				sendData[45] = 9;
				sendData[46] = 3;
				sendData[47] = 1;
				sendData[48] = 14;
				sendData[49] = 12;
				sendData[50] = 6;
				sendData[51] = 4;
				sendData[52] = 15;
				sendData[53] = 13;
				sendData[54] = 7;
				sendData[55] = 5;
				sendData[56] = 0;

				break;

			case 1:

				sendData[15] = 0x00;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x04;
				sendData[22] = 0x04;
				sendData[23] = 0x04;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x10;
				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}
				for (byte i = 0; i < 4; i++) {
					sendData[i + 36] = i;
				}
				sendData[40] = 12;
				sendData[41] = 8;
				sendData[42] = 4;
				sendData[43] = 0;
				sendData[44] = 13;
				sendData[45] = 9;
				sendData[46] = 5;
				sendData[47] = 1;
				sendData[48] = 14;
				sendData[49] = 10;
				sendData[50] = 6;
				sendData[51] = 2;
				sendData[52] = 15;
				sendData[53] = 11;
				sendData[54] = 7;
				sendData[55] = 3;
				sendData[56] = 0;
				break;

			case 2:

				sendData[15] = 0x00;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x08;
				sendData[22] = 0x08;
				sendData[23] = 0x01;
				sendData[24] = 0x00;
				sendData[25] = 0x40;
				sendData[26] = 0x00;
				sendData[27] = 0x08;
				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}
				for (byte i = 0; i < 8; i++) {
					sendData[i + 36] = i;
				}
				for (byte i = 0; i < 8; i++) {
					sendData[i + 44] = (byte) (7 - i);
				}
				sendData[52] = 0;
				break;

			case 3:

				sendData[15] = 0x01;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x10;
				sendData[22] = 0x08;
				sendData[23] = 0x01;
				sendData[24] = 0x00;
				sendData[25] = 0x40;
				sendData[26] = 0x00;
				sendData[27] = 0x10;
				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}

				for (byte i = 0; i < 16; i++) {
					sendData[i + 36] = i;
				}

				for (byte i = 0; i < 8; i++) {
					sendData[i + 52] = (byte) (7 - i);
				}

				sendData[60] = 0;

				break;

			case 4:

				sendData[15] = 0x01;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x04;
				sendData[22] = 0x04;
				sendData[23] = 0x02;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x08;
				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}
				for (byte i = 0; i < 4; i++) {
					// Math.pow yields 1, 2, 4 and 8 here, not 0-3, so bytes 36-39 differ from the
					// other cases.
					sendData[i + 36] = (byte) Math.pow(2, i);
				}
				sendData[40] = 6;
				sendData[41] = 4;
				sendData[42] = 2;
				sendData[43] = 0;
				sendData[44] = 7;
				sendData[45] = 5;
				sendData[46] = 3;
				sendData[47] = 1;
				sendData[48] = 0;
				break;

			case 5:

				sendData[15] = 0x01;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x04;
				sendData[22] = 0x02;
				sendData[23] = 0x02;
				sendData[24] = 0x00;
				sendData[25] = 0x10;
				sendData[26] = 0x00;
				sendData[27] = 0x08;

				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}

				for (byte i = 0; i < 4; i++) {
					sendData[i + 36] = i;
				}

				sendData[40] = 2;
				sendData[41] = 0;
				sendData[42] = 3;
				sendData[43] = 1;

				sendData[44] = 0;

				break;

			case 6:

				sendData[15] = 0x00;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x08;
				sendData[22] = 0x04;
				sendData[23] = 0x02;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x10;
				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}

				for (byte i = 0; i < 8; i++) {
					sendData[i + 36] = i;
				}

				sendData[44] = 6;
				sendData[45] = 4;
				sendData[46] = 2;
				sendData[47] = 0;
				sendData[48] = 7;
				sendData[49] = 5;
				sendData[50] = 3;
				sendData[51] = 1;
				sendData[52] = 0;

				break;

			case 7:
				sendData[15] = 0x01;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x04;
				sendData[22] = 0x04;
				sendData[23] = 0x04;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x10;
				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}
				for (byte i = 0; i < 4; i++) {
					sendData[i + 36] = i;
				}

				byte writeBuff[] = { 0x0C, 8, 4, 0, 0x0D, 9, 5, 1, 0x0E, 10, 6,
						2, 0x0F, 11, 7, 3 };
				for (byte i = 0; i < writeBuff.length; i++) {
					sendData[i + 40] = writeBuff[i];
				}
				sendData[56] = 0;

				break;

			case 9:
				sendData[15] = 0x00;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x04;
				sendData[22] = 0x04;
				sendData[23] = 0x04;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x10;
				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}

				for (byte i = 0; i < 4; i++) {
					sendData[i + 36] = i;
				}

				byte writeBuff4[] = { 0x0A, 8, 2, 0, 0x0B, 9, 3, 1, 0x0E, 12, 6,
						4, 0x0F, 13, 7, 5 };
				for (byte i = 0; i < writeBuff4.length; i++) {
					sendData[i + 40] = writeBuff4[i];
				}

				sendData[56] = 0;

				break;

			case 10:
				sendData[15] = 0x00;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x04;
				sendData[22] = 0x04;
				sendData[23] = 0x04;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x10;

				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}

				for (byte i = 0; i < 4; i++) {
					sendData[i + 36] = i;
				}

				byte writeBuff5[] = { 0x0C, 8, 4, 0, 0x0D, 9, 5, 1, 0x0E, 10, 6,
						2, 0x0F, 11, 7, 3 };
				for (byte i = 0; i < writeBuff5.length; i++) {
					sendData[i + 40] = writeBuff5[i];
				}

				sendData[56] = 0;

				break;

			case 11:
				sendData[15] = 0;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x01;
				sendData[22] = 0x04;
				sendData[23] = 0x04;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x10;

				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}

				for (byte i = 0; i < 4; i++) {
					sendData[i + 36] = i;
				}
				byte writeBuff6[] = { 6, 4, 2, 0, 7, 5, 3, 1, 14, 12, 10, 8, 15,
						13, 11, 9 };
				for (byte i = 0; i < writeBuff6.length; i++) {
					sendData[i + 40] = writeBuff6[i];
				}
				sendData[56] = 0;

				break;

			case 12:
				sendData[15] = 0x00;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x01;
				sendData[22] = 0x04;
				sendData[23] = 0x04;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x10;

				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}

				for (byte i = 0; i < 4; i++) {
					sendData[i + 36] = i;
				}

				byte writeBuff7[] = { 6, 4, 2, 0, 7, 5, 3, 1, 14, 12, 10, 8, 15,
						13, 11, 9 };
				for (byte i = 0; i < writeBuff7.length; i++) {
					sendData[i + 40] = writeBuff7[i];
				}

				sendData[56] = 0;

				break;

			case 13:
				sendData[15] = 0;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x04;
				sendData[22] = 0x04;
				sendData[23] = 0x04;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x10;

				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}

				for (byte i = 0; i < 4; i++) {
					sendData[i + 36] = i;
				}

				byte writeBuff8[] = { 0x0C, 8, 4, 0, 0x0D, 9, 5, 1, 0x0E, 10, 6,
						2, 0x0F, 11, 7, 3 };
				for (byte i = 0; i < writeBuff8.length; i++) {
					sendData[i + 40] = writeBuff8[i];
				}

				sendData[56] = 0;

				break;

			case 14:
				sendData[15] = 1;
				sendData[19] = 0x00;
				sendData[20] = 0x27;
				sendData[21] = 0x04;
				sendData[22] = 0x04;
				sendData[23] = 0x04;
				sendData[24] = 0x00;
				sendData[25] = 0x20;
				sendData[26] = 0x00;
				sendData[27] = 0x10;

				for (byte i = 0; i < 8; i++) {
					sendData[i + 28] = i;
				}
				for (byte i = 0; i < 4; i++) {
					sendData[i + 36] = i;
				}
				byte writeBuff9[] = { 9, 8, 1, 0, 11, 10, 3, 2, 13, 12, 5, 4,
						15, 14, 7, 6 };
				for (byte i = 0; i < writeBuff9.length; i++) {
					sendData[i + 40] = writeBuff9[i];
				}
				sendData[56] = 0;

				break;
			default:
				break;

			}

			// The reply is discarded. On a wrong network or a failed exchange the frame is
			// silently not delivered.
			sendWithRetry(sendData);

		} else {

			skippedCalls++;
		}
	}

	

	/**
	 * Always reports RESULT_CANCELED, with resultData attached as an extra, and then closes the
	 * activity.
	 */
	private void finishWithResult() {
		Intent data = new Intent();
		data.putExtra("HelloWorld", resultData);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new);
		// Created first so that sendWithRetry can post status 1 replies to it from any later step.
		messageHandler = new PasswordDialogHandler(this);

		cardVersion = getIntent().getStringExtra("cardVersion");

		pointSuffix = getResources().getString(R.string.Point);
		oeSpinner = (Spinner) findViewById(R.id.OE);
		fastSetButton = (Button) findViewById(R.id.fastsetbutton);

		controllerNameView = (TextView) findViewById(R.id.controllername);
		controllerNameView.setText(cardVersion);

		dataOESpinner = (Spinner) findViewById(R.id.dataOE);
		colorSpinner = (Spinner) findViewById(R.id.color);
		scanSpinner = (Spinner) findViewById(R.id.scan);

		widthSpinner = (Spinner) findViewById(R.id.width1);
		heightSpinner = (Spinner) findViewById(R.id.height1);
		fastSetSpinner = (Spinner) findViewById(R.id.fastsetspinner);

		groupLayout = (LinearLayout) findViewById(R.id.groupLayout);

		resultData = new int[8];

		wifiHelper = new WifiHelper(this);

		// Fixed 8-byte frames: the AA 55 AA 55 header, two zero bytes, a command byte, and the
		// 0x04 trailer.
		commandPacket70 = new byte[8];
		commandPacket70[0] = (byte) 0xAA;
		commandPacket70[1] = 0x55;
		commandPacket70[2] = (byte) 0xAA;
		commandPacket70[3] = 0x55;
		commandPacket70[6] = 0x70;
		commandPacket70[7] = 0x04;

		commandPacket79 = new byte[8];
		commandPacket79[0] = (byte) 0xAA;
		commandPacket79[1] = 0x55;
		commandPacket79[2] = (byte) 0xAA;
		commandPacket79[3] = 0x55;
		commandPacket79[6] = 0x79;
		commandPacket79[7] = 0x04;

		commandPacket78 = new byte[8];
		commandPacket78[0] = (byte) 0xAA;
		commandPacket78[1] = 0x55;
		commandPacket78[2] = (byte) 0xAA;
		commandPacket78[3] = 0x55;
		commandPacket78[6] = 0x78;
		commandPacket78[7] = 0x04;

		oeSpinner.setOnItemSelectedListener(new OeSelectListener(this));
		dataOESpinner
				.setOnItemSelectedListener(new DataOeSelectListener(this));
		colorSpinner.setOnItemSelectedListener(new ColorSelectListener(this));
		scanSpinner.setOnItemSelectedListener(new ScanSelectListener(this));

		fastSetButton.setOnClickListener(new FastFlagToggleListener(this));

		fastSetSpinner
				.setOnItemSelectedListener(new FastSetSelectListener(this));

		// 设置屏参数都以prefs.getInt("数据字段名",默认值); 进行获取！
		prefs = getSharedPreferences("WelteRa", MODE_PRIVATE);

		// prefs and prefsEditor must be assigned before restoreSelections runs, because it reads
		// sizes through one and writes clamped values through the other.
		prefsEditor = prefs.edit();

		area = prefs.getInt("area", 0x10000);
		maxHeight = prefs.getInt("maxHeight", 320);

		// These limits replace the values read above, and fillSpinners and restoreSelections use
		// them.
		maxHeight = 512;
		maxWidth = 10000;

		clockFlag = prefs.getInt("clockFlag", 0);
		timeFlag = prefs.getInt("timeFlag", 0);

		fillSpinners();

		widthSpinner.setOnItemSelectedListener(new WidthSelectListener(this));
		heightSpinner.setOnItemSelectedListener(new HeightSelectListener(this));

		restoreSelections();

		// A stored choice outside the spinner's range falls back to position 1. The same fallback
		// is the default when nothing is stored.
		int fastSetOption = prefs.getInt("fastsetspinner", 1);
		fastSetOption = fastSetOption >= fastSetSpinner.getCount() ? 1
				: fastSetOption;
		fastSetSpinner.setSelection(fastSetOption);

		controlType = prefs.getInt("controlType", 100);
		controlVersion = prefs.getInt("controlversion", 0);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the result first and then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
		// Home is handled before the Wi-Fi and SSID checks, so it works even when no card is
		// connected.
		case android.R.id.home:
			finishWithResult();
			break;

		default:
			// With Wi-Fi off, this shows a warning, asks WifiHelper to turn Wi-Fi on, and returns
			// false without handling the item.
			if (wifiHelper.getWifiManager().isWifiEnabled() == false) {
				// 自动打开wifi功能
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setIcon(R.drawable.ic_action_warning)
						.setTitle(
								getResources().getString(R.string.Warning)
										+ "!")
						.setMessage(
								getResources().getString(
										R.string.Turning_WIFI_on)
										+ "...");
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				wifiHelper.openWifi();
				return false;
			} else {
				String ssid = wifiHelper.getConnectionInfo().getSSID();
				// getSSID usually returns the name in quotes, so the prefix is also checked after
				// one leading character. The comparison with "XB-" can only match when
				// ProtocolConfig.prefixLength is 3.
				if (ssid == null
						|| ssid.length() < ProtocolConfig.prefixLength + 1
						|| !(ssid.substring(0, ProtocolConfig.prefixLength).equals("XB-") || ssid
								.substring(1, ProtocolConfig.prefixLength + 1).equals("XB-"))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							setnew.this);
					builder.setIcon(R.drawable.ic_action_warning)
							.setTitle(
									getResources()
											.getString(R.string.Warning) + "!")
							.setMessage(
									getResources()
											.getString(
													R.string.Please_select_the_control_card)
											+ "!");
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					return false;
				}
				switch (item.getItemId()) {
				case android.R.id.home:
					finishWithResult();
					break;

				case R.id.upcard:
					// The dialog is kept in a field so that it outlives this method while
					// RomSendThread runs.
					progressDialog = ProgressDialog.show(
							setnew.this, getResources()
									.getString(R.string.sending),
							getResources().getString(R.string.sending_1)
									+ "...");
					// The upload runs off the UI thread, and the dialog shown just above stays
					// open while it runs.
					new RomSendThread(this).start();
					break;

				default:
					// Items other than upcard go to the superclass, but only after the Wi-Fi and
					// SSID checks above have passed.
					return super.onOptionsItemSelected(item);
				}
				return true;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onStopClick(View view) {
		// Sends the one-byte payload 0x08, which wrapFrame makes into the 8-byte frame AA 55 AA 55
		// 00 00 08 04.
		byte data[] = { 0x08 };
		sendWithRetry(wrapFrame(data));
	}

	/**
	 * 测试屏按钮：显示文本框控件并发送测试命令
	 * 
	 * @param view
	 */
	public void onTestClick(View view) {
		TextView textView = (TextView) findViewById(R.id.tmdesc);
		textView.setVisibility(View.VISIBLE);
		// The two-byte payload becomes a 9-byte frame. The text view is shown even when
		// sendWithRetry sends nothing.
		byte[] data = { (byte) 0x97, 0x05 };
		sendWithRetry(wrapFrame(data));
	}

}
