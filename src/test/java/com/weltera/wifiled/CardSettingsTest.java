/*
 * Tests the menu dialogs that change the card module's Wi-Fi password and network name, and the
 * login-password prompt, against a local CardStub. Each test fakes a joined Wi-Fi connection with
 * mainOn and opens a menu item. It fills dialog fields with type and presses buttons with press,
 * then checks four things: the latest toast, whether the dialog still shows, the frames the stub
 * recorded (compared against frame), and the password saved in settingsPrefs under the network
 * name. ProtocolConfig's host, port and ssid are static and read by the app, so up points them at
 * the stub and down clears ssid.
 */
package com.weltera.wifiled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.xb2jianyi.wifiled.R;

import java.net.InetAddress;

import ledstub.CardStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The module's Wi-Fi password and name, and the card's login password. */
@RunWith(RobolectricTestRunner.class)
public class CardSettingsTest {
	/**
	 * A fresh stub for each test, so its recorded frames and password start over every time.
	 */
	CardStub card;

	@Before
	public void up() throws Exception {
		// Port 0 lets the stub take any free port; it is read back with port() so the app dials
		// that one.
		card = CardStub.start(0);
		ProtocolConfig.cardHost = "127.0.0.1";
		ProtocolConfig.cardPort = card.port();
	}

	@After
	public void down() throws Exception {
		card.close();
		// ProtocolConfig.ssid is static, so a value left here would carry into the next test in
		// the same JVM.
		ProtocolConfig.ssid = null;
	}

	/** The phone joined to the card's network ssid, and the main screen. */
	static MainActivity mainOn(String ssid) throws Exception {
		// The connection info must be installed before buildActivity, because the activity reads
		// the joined network while it is being set up.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 47, 2 }));
		shadowOf(wifi).setConnectionInfo(info);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static AlertDialog dialog() {
		// Idles first so a dialog posted to the main looper is created. The latest dialog is
		// returned, so a dialog reopened after a rejection is a different object from the one
		// before.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling after the click lets the listener's toasts and posted work run before the test
	 * asserts.
	 */
	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(AlertDialog d, int field, String text) {
		((EditText) d.findViewById(field)).setText(text);
	}

	/**
	 * Builds the exact bytes the stub should receive: eight header bytes ending in the command and
	 * the payload length, then the payload, then one trailing byte. For example, frame(0x77,
	 * "newpass12") is 9 + 9 = 18 bytes. The payload is copied using value.length(), so this
	 * assumes one byte per character and a length under 256.
	 */
	static byte[] frame(int cmd, String value) {
		byte[] f = new byte[value.length() + 9];
		byte[] head = { (byte) 0xAA, 0x55, (byte) 0xAA, 0x55, 0, 0, (byte) cmd, (byte) value.length() };
		System.arraycopy(head, 0, f, 0, 8);
		System.arraycopy(value.getBytes(), 0, f, 8, value.length());
		f[f.length - 1] = 4;
		return f;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newWifiPasswordMustMatchAndHaveEightCharactersElseTheDialogStaysOpen() throws Exception {
		MainActivity main = mainOn("XB-TEST");
		shadowOf(main).clickMenuItem(R.id.changeWIFIpassword);
		AlertDialog d = dialog();
		type(d, R.id.newpassword, "abc1234");
		type(d, R.id.nextpassword, "abc1234");
		press(d, AlertDialog.BUTTON_POSITIVE);
		// Seven characters are one too few, so the length toast shows and the dialog stays open.
		assertEquals(main.getString(R.string.pwdlengthwrong), toast());
		assertTrue(d.isShowing());
		assertEquals("", main.newPasswordEdit.getText().toString());
		type(d, R.id.newpassword, "newpass12");
		type(d, R.id.nextpassword, "newpass13");
		press(d, AlertDialog.BUTTON_POSITIVE);
		// Matching lengths but different texts also keep the dialog open, and neither rejection
		// sent a 0x77 frame.
		assertTrue(d.isShowing());
		assertTrue(card.frames(0x77).isEmpty());

		type(d, R.id.newpassword, "newpass12");
		type(d, R.id.nextpassword, "newpass12");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		// The only 0x77 frame is the accepted one, and the stub now holds that password.
		assertArrayEquals(frame(0x77, "newpass12"), card.frames(0x77).get(0));
		assertEquals("newpass12", card.password());
		// The new password is remembered under the current network's name.
		assertEquals("newpass12", main.settingsPrefs.getString("XB-TEST", null));
		assertEquals(main.getString(R.string.waitOrRestart), toast());
	}

	@Test
	public void newNameMustBeSingleByteAndNonEmptyAndKeepsTheSavedPassword() throws Exception {
		MainActivity main = mainOn("XB-TEST");
		// A password saved under the current name beforehand, so the rename can be seen to carry
		// it over.
		main.prefsEditor.putString("XB-TEST", "secret99").commit();
		shadowOf(main).clickMenuItem(R.id.changeWIFIname);
		AlertDialog d = dialog();
		// Pressing OK with the name field empty is refused.
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(d.isShowing());
		// The last character is not single-byte, so this name is refused too.
		type(d, R.id.newwifiname, "XB-\u5c4f");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(d.isShowing());
		assertEquals("", main.newNameEdit.getText().toString());
		assertTrue(card.frames(0x80).isEmpty());
		press(d, AlertDialog.BUTTON_NEGATIVE); // cancel closes it even after a rejection
		assertFalse(d.isShowing());

		shadowOf(main).clickMenuItem(R.id.changeWIFIname);
		d = dialog();
		// Only the rejection is pressed here; the valid name typed next still closes the dialog.
		press(d, AlertDialog.BUTTON_POSITIVE); // a good name after a rejection still closes it
		type(d, R.id.newwifiname, "XB-SHOP");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		assertArrayEquals(frame(0x80, "XB-SHOP"), card.frames(0x80).get(0));
		assertEquals("XB-SHOP", card.name);
		// The saved password is now found under the new network name as well.
		assertEquals("secret99", main.settingsPrefs.getString("XB-SHOP", null));
	}

	@Test
	public void cardWithAPasswordIsLoggedIntoWithTheDefaultAndTheCommandRepeated() throws Exception {
		// The stub's password equals the app's default login, so the open command goes through
		// with no prompt.
		card.setPassword("12345678");
		card.screenOn = false;
		MainActivity main = mainOn("XB-TEST");
		shadowOf(main).clickMenuItem(R.id.open);
		// Three frames: the open command, the 0x81 login with the default password, then the
		// command repeated as 0x08.
		assertEquals(3, card.frames().size());
		assertArrayEquals(frame(0x81, "12345678"), card.frames().get(1));
		assertEquals(0x08, CardStub.command(card.frames().get(2)));
		assertTrue(card.screenOn);
	}

	@Test
	public void wrongPasswordAsksForOneOfEightOrMoreThenSavesAndUsesIt() throws Exception {
		card.setPassword("secret99");
		card.screenOn = false;
		MainActivity main = mainOn("XB-TEST");
		// as the platform does for an app targeting API 29+, adding a network entry is refused
		shadowOf(main.wifiHelper.getWifiManager()).setAddNetworkFailure();
		shadowOf(main).clickMenuItem(R.id.open);
		AlertDialog d = dialog();
		assertTrue(d.isShowing());
		type(d, R.id.inputpassword, "secret9");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.pwdlengthwrong), toast());
		// A too-short password brings up a new prompt rather than keeping the old one open.
		AlertDialog again = dialog();
		assertTrue(again != d && again.isShowing());
		type(again, R.id.inputpassword, "secret99");
		press(again, AlertDialog.BUTTON_POSITIVE);
		assertEquals("secret99", main.settingsPrefs.getString("XB-TEST", null));
		// Connecting runs off the main thread, so this polls up to 100 times 20 ms, idling the
		// looper each pass, until the Connected toast appears.
		for (int i = 0; i < 100 && !main.getString(R.string.Connected).equals(toast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(main.getString(R.string.Connected), toast());
		// Entering the password saves it and connects, but has not turned the screen on.
		assertFalse(card.screenOn);

		shadowOf(main).clickMenuItem(R.id.open);
		// Index 1, because an earlier 0x81 frame was already recorded in this test; this one
		// carries the saved password.
		assertArrayEquals(frame(0x81, "secret99"), card.frames(0x81).get(1));
		assertTrue(card.screenOn);
	}

	@Test
	public void onANetworkNamedWithAtThePasswordTypedIsSentAtOnce() throws Exception {
		card.setPassword("secret99");
		// A network name containing "@" makes the typed password go to the card right away.
		MainActivity main = mainOn("XB-7@a");
		shadowOf(main).clickMenuItem(R.id.open);
		AlertDialog d = dialog();
		type(d, R.id.inputpassword, "secret99");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("secret99", main.settingsPrefs.getString("XB-7@a", null));
		assertArrayEquals(frame(0x81, "secret99"), card.frames(0x81).get(1));
	}
}
