/*
 * Drives MainActivity against a CardStub card reached on localhost, and checks both the frames the
 * card received and what the app saved or showed. setUp clears ProtocolConfig.cache and joins the
 * SSID named in ProtocolConfig.ssid, so every test starts on the card's network with no card read
 * yet. The helpers idle the main looper after each action, so dialogs, toasts and follow-up sends
 * have run before the asserts. Card replies that come back on other threads are waited for with
 * await.
 */
package com.weltera.wifiled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;

import com.xb2jianyi.wifiled.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import ledstub.CardStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/** Reading the card, sending and reading back the program, screen and clock, brightness and frequency. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardReadSendTest {
	/**
	 * The fake connection's BSSID, and the key the app's card cache uses.
	 */
	static final String BSSID = "02:00:00:00:00:47";
	CardStub card;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		card = CardStub.start(0);
		ProtocolConfig.cardHost = "127.0.0.1";
		ProtocolConfig.cardPort = card.port();
		ProtocolConfig.ssid = "XB-STUB";
		// The cache lives in a static, so without clearing it one test's card read would carry
		// into the next.
		ProtocolConfig.cache.clear();
		join("XB-STUB");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	@After
	public void tearDown() throws Exception {
		card.close();
	}

	static void join(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(info).setBSSID(BSSID);
		ShadowWifiManager wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE));
		wifi.setConnectionInfo(info);
		// An empty scan list, so no network near the phone can be picked up besides the one
		// joined.
		wifi.setScanResults(new ArrayList<>());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times with 50 ms sleeps, about 10 s, and idles each time so results
		// posted to the main thread get delivered.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// Fails the test with a plain assertion once the time is up.
		assertTrue(done.getAsBoolean());
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog d, int which) {
		// Idling afterwards runs the listener's follow-up work, such as the next dialog or a send.
		d.getButton(which).performClick();
		idle();
	}

	Spinner spinner(int id) {
		return (Spinner) main.findViewById(id);
	}

	void select(int id, int position) {
		spinner(id).setSelection(position);
		idle();
	}

	String toast() {
		// null means no toast has been shown since the last reset.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	void send() throws Exception {
		// Clearing old toasts makes the await below wait for this send's result, not an earlier
		// one.
		ShadowToast.reset();
		// The preview is drawn once onto a 400 × 200 bitmap before sending, as a view on screen
		// would be.
		main.drawView.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888))); // the preview
		main.sendButton.performClick();
		await(() -> toast() != null);
	}

	@Test
	public void joiningACardReadsItAndOkSavesAChangedSize() {
		// Values that differ from the app's saved setup, so joining must bring up the
		// config-changed dialog.
		card.width = 256;
		card.height = 64;
		card.colour = 2;
		// Type 1 is ConnectivityManager.TYPE_WIFI; the action and extra strings are the values of
		// NETWORK_STATE_CHANGED_ACTION and EXTRA_NETWORK_INFO.
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(net, "mTypeName", "WIFI");
		main.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE").putExtra("networkInfo", net));
		idle();
		// One 0x70 frame shows the join caused exactly one card read.
		assertEquals(1, card.frames(0x70).size());
		assertEquals("XB-W2-320  v1.00", ((CardInfo) ProtocolConfig.cache.get(BSSID)).getVersion());
		AlertDialog d = dialog();
		assertEquals(main.getString(R.string.Config_is_Changed), shadowOf(d).getMessage().toString());
		// OK takes the card's size and colour into settingsPrefs and resizes the preview.
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(256, main.settingsPrefs.getInt("width", 0));
		assertEquals(64, main.settingsPrefs.getInt("height", 0));
		assertEquals(2, main.settingsPrefs.getInt("color", 0));
		assertEquals(256, main.drawView.getLedWidth());
	}

	@Test
	public void readbackButtonToastsReadOkOrShowsTheFailure() throws Exception {
		main.selectButton.performClick();
		idle();
		// The positive choice reads the card's config; readProgram below takes the negative one.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.Read_config_successfully), toast());
		// With the card's socket closed, the same steps give the failure dialog instead of a
		// toast.
		card.close();
		main.selectButton.performClick();
		idle();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.Read_config_fail), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void sendUploadsThePreviewAndKeepsTheTextInTheHistory() throws Exception {
		main.messageEdit.setText("HELLO CARD");
		send();
		assertEquals(main.getString(R.string.send_ok), toast());
		// The card must receive exactly the bytes of the file written at outputPath.
		assertArrayEquals(Files.readAllBytes(Paths.get(main.drawView.outputPath)), card.program());
		assertEquals("HELLO CARD", main.stringHistory.get(0));
		// The button is enabled again once the send finishes.
		assertTrue(main.sendButton.isEnabled());
	}

	@Test
	public void offTheCardsNetworkWarnsAndSendsNothing() {
		// On an SSID other than ProtocolConfig.ssid the app warns and leaves the card unreached.
		join("HomeNet");
		main.sendButton.performClick();
		idle();
		assertEquals(main.getString(R.string.Please_select_the_control_card), shadowOf(dialog()).getMessage().toString());
		assertEquals(0, card.frames().size());
		assertTrue(main.sendButton.isEnabled());
	}

	/**
	 * Readback of the program: the negative button of the first dialog picks it, and the positive
	 * button of the second confirms.
	 */
	void readProgram() {
		main.selectButton.performClick();
		idle();
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void readProgramRestoresTheChoicesSent() throws Exception {
		// Pairs of spinner id and non-zero position, so any choice not restored would show up as
		// 0.
		int[][] choices = { { R.id.sizeselect, 6 }, { R.id.showselect, 3 }, { R.id.speedselect, 4 },
				{ R.id.stopselect, 7 }, { R.id.ProgramLace, 5 }, { R.id.LaceMove, 2 }, { R.id.LaceSpeed, 3 },
				{ R.id.Font_switch, 1 }, { R.id.fontcolorselect, 3 } };
		// Colour type 2 lists enough colours for fontcolorselect position 3 to exist.
		main.prefsEditor.putInt("color", 2).commit(); // a 7-colour card
		main.refreshColorSpinner();
		for (int[] c : choices)
			select(c[0], c[1]);
		// Brightness, frequency and timer 2 are put in the saved settings before sending, then
		// overwritten below; the asserts show they come back from the card's program.
		main.prefsEditor.putInt("liangdu", 9).putInt("frequency", 4).putBoolean("openCheckBox2State", true)
				.putInt("open2hour", 7).putInt("open2minute", 30).putInt("close2hour", 22).putInt("close2minute", 15)
				.commit();
		main.messageEdit.setText("OLD NEWS");
		send();
		for (int[] c : choices) // speed stays: read back as it is, only readFromLed saves it
			if (c[0] != R.id.speedselect)
				select(c[0], 0);
		main.prefsEditor.putInt("width", 64).putInt("liangdu", 0).putBoolean("openCheckBox2State", false)
				.putInt("open2hour", 0).putInt("close2hour", 0).commit();
		main.messageEdit.setText("changed");
		readProgram();
		idle();
		// Every spinner, speed included, must be back at its sent position, and the sent text
		// replaces "changed".
		for (int[] c : choices)
			assertEquals(c[1], spinner(c[0]).getSelectedItemPosition());
		assertEquals("OLD NEWS", main.messageEdit.getText().toString());
		assertEquals(320, main.settingsPrefs.getInt("width", 0));
		assertEquals(9, main.settingsPrefs.getInt("liangdu", 0));
		assertEquals(4, main.settingsPrefs.getInt("frequency", 0));
		// Speed position 4 comes back saved as 5.
		assertEquals(5, main.settingsPrefs.getInt("speed", 0));
		assertEquals(3, main.settingsPrefs.getInt("fontColor", 0));
		assertTrue(main.settingsPrefs.getBoolean("openCheckBox2State", false));
		assertEquals(7, main.settingsPrefs.getInt("open2hour", 0));
		assertEquals(22, main.settingsPrefs.getInt("close2hour", 0));
		assertEquals(15, main.settingsPrefs.getInt("close2minute", 0));
	}

	@Test
	public void readProgramFromAColourCardIntoAOneColourSetupRestoresItsColourList() throws Exception {
		// Colour type 1 gives a three-entry colour list, so position 1 is a valid choice.
		main.prefsEditor.putInt("color", 1).commit(); // a three-colour card
		main.refreshColorSpinner();
		select(R.id.fontcolorselect, 1); // green
		send();
		main.prefsEditor.putInt("color", 0).commit(); // then set up as a one-colour card
		main.refreshColorSpinner();
		readProgram();
		idle();
		// Readback restores the card's colour type, so the colour list has three entries again.
		assertEquals(1, main.settingsPrefs.getInt("color", 0));
		assertEquals(3, spinner(R.id.fontcolorselect).getCount());
		assertEquals(1, spinner(R.id.fontcolorselect).getSelectedItemPosition());
		// A new MainActivity shows the colour position was saved, not only shown on screen.
		main = Robolectric.buildActivity(MainActivity.class).setup().get(); // the main screen again
		idle();
		assertEquals(1, spinner(R.id.fontcolorselect).getSelectedItemPosition());
	}

	@Test
	public void aCardWithNoProgramGetsTheAppsMessage() {
		// Nothing was sent to this card, so readback has no program and ends in the app's own
		// message.
		readProgram();
		assertEquals("\u65e0\u6cd5\u56de\u8bfb\uff0c\u8bf7\u91cd\u65b0\u53d1\u9001\u540e\u518d\u8bd5", toast());
	}

	List<Integer> commands() {
		List<Integer> list = new ArrayList<>();
		for (byte[] f : card.frames())
			list.add(CardStub.command(f));
		return list;
	}

	@Test
	public void screenOnOffAndClockFromTheMenuAndThePopup() {
		Calendar clock = Calendar.getInstance();
		clock.set(2031, Calendar.JULY, 4, 13, 45, 30);
		SystemClock.setCurrentTimeMillis(clock.getTimeInMillis()); // the phone's clock: Friday 2031-07-04 13:45:30
		// Each action runs twice, once from the options menu and once from the popup, giving two
		// frames per command.
		for (int id : new int[] { R.id.open, R.id.close, R.id.timing }) {
			main.onOptionsItemSelected(new RoboMenuItem(id));
			main.popupView.findViewById(id).performClick();
		}
		assertEquals(Arrays.asList(0x08, 0x08, 0x09, 0x09, 0x07, 0x07), commands());
		// Close runs after open, so the screen ends up off.
		assertFalse(card.screenOn);
		// Bytes 7 to 13 of the popup's timing frame hold the set clock, smallest unit first: 30 s,
		// 45 min, hour 13, day 4, month 7 counted from 1, then 5 and 31.
		assertArrayEquals(new byte[] { 30, 45, 13, 4, 7, 5, 31 }, Arrays.copyOfRange(card.frames(0x07).get(1), 7, 14));
	}

	void pick(int id, int position) {
		AlertDialog d = dialog();
		((Spinner) d.findViewById(id)).setSelection(position);
		click(d, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void brightnessAndFrequencyReachTheCardAndAreSaved() {
		main.onOptionsItemSelected(new RoboMenuItem(R.id.liangdu));
		idle();
		pick(R.id.liangdu, 5);
		main.popupView.findViewById(R.id.frequencyButton).performClick();
		idle();
		pick(R.id.frequency, 2);
		// Byte 7 of each frame carries the value picked: 5 for brightness, 2 for frequency.
		assertEquals(5, card.frames(0x0A).get(0)[7]);
		assertEquals(2, card.frames(0x86).get(0)[7]);
		assertEquals(5, main.settingsPrefs.getInt("liangdu", 0));
		assertEquals(2, main.settingsPrefs.getInt("frequency", 0));
	}

	@Test
	public void aCardAskingForItsPasswordGetsTheSavedOneAndTheCommandAgain() {
		card.setPassword("secret99");
		main.prefsEditor.putString("XB-STUB", "secret99").commit();
		// Called directly, with no dialog, to test the retry itself.
		main.sendWithRetry(main.closeCommand);
		// Refused first, then the saved password in a 0x81 frame, then the same command sent
		// again.
		assertEquals(Arrays.asList(0x09, 0x81, 0x09), commands());
		// The password fills bytes 8 to 15 of the 0x81 frame as 8 characters.
		assertEquals("secret99", new String(card.frames(0x81).get(0), 8, 8));
		assertFalse(card.screenOn);
	}

	@Test
	public void aRejectedPasswordAsksTheUserForIt() {
		card.setPassword("secret99"); // the app still has the default 12345678
		// null when the card refuses the password; the command is not repeated and the screen
		// stays on.
		assertNull(main.sendWithRetry(main.closeCommand));
		idle();
		assertEquals(Arrays.asList(0x09, 0x81), commands());
		assertTrue(card.screenOn);
		assertEquals(main.getString(R.string.Input_password), shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void anUnconfiguredCardKeepsTheSavedSizeAndAnImplausibleAnswerIsRefused() {
		card.configured = false;
		main.prefsEditor.putInt("width", 128).commit();
		// The read counts as a success, yet an unconfigured card leaves the saved width of 128.
		assertTrue(main.readCardInfo());
		assertEquals(128, main.ledWidth);
		card.configured = true;
		// A width no screen has makes the app reject the answer.
		card.width = 30000;
		ProtocolConfig.cache.clear();
		assertFalse(main.readCardInfo());
		// One frame came from the first read, so the refused read tried three times; nothing was
		// cached.
		assertEquals(4, card.frames(0x70).size());
		assertNull(ProtocolConfig.cache.get(BSSID));
	}

	@Test
	public void anAtSsidPrefixesTheFileLengthAsComplementedNibbles() throws Exception {
		Files.createDirectories(Paths.get(main.drawView.outputPath).getParent());
		// A file of 0x1A2C bytes, so its length appears in the header.
		Files.write(Paths.get(main.drawView.outputPath), new byte[0x1A2C]);
		byte[] h = main.buildFileHeader("XB-@1");
		// The nine lead bytes are the 0x1A2C length written as complemented nibbles, as the test
		// name says.
		int[] lead = { 0xF0, 0xF0, 0xF0, 0xF0, 0xF0, 0xE1, 0x5A, 0xD2, 0x3C };
		for (int i = 0; i < lead.length; i++)
			assertEquals(lead[i], h[i] & 0xFF);
		assertArrayEquals(ProtocolConfig.command78, Arrays.copyOfRange(h, 9, 17));
		// Without an @ in the SSID the same command78 array is returned, with no length prefix.
		assertSame(ProtocolConfig.command78, main.buildFileHeader("XB-1"));
	}
}
