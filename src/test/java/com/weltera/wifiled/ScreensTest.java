/*
 * Drives the settings, older settings, background, timer and file-list screens under Robolectric,
 * with a CardStub on localhost whose port goes into ProtocolConfig before each test. Tests launch
 * activities through start, which also throws away whatever MainActivity starts at creation, so
 * later getNextStartedActivity calls see only what the test's own click started. A screen's result
 * goes back to MainActivity through returnTo or onActivityResult, and the tests then check what
 * MainActivity applied and what was written to the shared preferences the screens use.
 * ProtocolConfig is static and shared, so setUp points it at the new stub and tearDown clears its
 * card cache.
 */
package com.weltera.wifiled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.robolectric.RuntimeEnvironment;

import com.xb2jianyi.wifiled.R;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ledstub.CardStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Used both as the fake connection's BSSID and as the key into ProtocolConfig.cache, so a
	 * CardInfo put under it belongs to the current network.
	 */
	static final String BSSID = "02:00:00:00:00:01";
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	/**
	 * A new stub for every test, started on port 0 and then asked for its real port in setUp; it
	 * is closed in tearDown.
	 */
	CardStub card;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		card = CardStub.start(0);
		ProtocolConfig.cardHost = "127.0.0.1";
		ProtocolConfig.cardPort = card.port();
		// The same preferences file the screens read and write, opened in private mode (0), so
		// tests can seed values before a screen starts and check them afterwards.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("WelteRa", 0);
		// By default the phone is on a plain network, so tests that need a card network call wifi
		// again with their own name.
		wifi("\"Home\"");
	}

	@After
	public void tearDown() throws Exception {
		card.close();
		// Clears cached CardInfo so a version put under BSSID in one test is not seen by the next.
		ProtocolConfig.cache.clear();
	}

	/**
	 * The SSID must be passed with its quotes, the way WifiInfo reports it; Wi-Fi is switched on
	 * first so the connection info is what the screens read.
	 */
	static void wifi(String ssid) {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(BSSID);
		shadowOf(wm).setConnectionInfo(info);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() takes the activity through create, start and resume; idle() then runs anything it
	 * posted.
	 */
	static <T extends android.app.Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		// Drains every queued started intent, such as the permission request, so the queue is
		// empty when the test's own actions begin.
		while (shadowOf(a).getNextStartedActivity() != null)
			; // MainActivity asks for its permissions on creation
		return a;
	}

	static Spinner spinner(android.app.Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/** Sends the screen's result back to main as the request that started it. */
	static void returnTo(MainActivity main, ShadowActivity.IntentForResult req, android.app.Activity screen) {
		// The result code and intent are final only after finish(), so the screen must already be
		// finishing before they are replayed to main under req.intent.
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * keys is a comma list matched by position with values, e.g. "width,height" with 320, 32; the
	 * default of -1 makes a missing key fail, and giving fewer values than keys throws
	 * ArrayIndexOutOfBounds.
	 */
	static void assertSaved(SharedPreferences p, String keys, int... values) {
		String[] k = keys.split(",");
		for (int i = 0; i < k.length; i++)
			assertEquals(k[i], values[i], p.getInt(k[i], -1));
	}

	@Test
	public void settingsMenuOpensSetnewAndBackAppliesItsResult() {
		// A card network, with a CardInfo cached under the same BSSID so setnew can show the
		// version "XB-V2" as the controller name.
		wifi("\"XB-TEST\"");
		CardInfo info = new CardInfo();
		info.setVersion("XB-V2");
		ProtocolConfig.cache.put(BSSID, info);
		prefs.edit().putInt("width", 160).putInt("height", 64).commit();
		MainActivity main = start(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.action_setting);
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		// Request code 0 is what main gets back when returnTo replays the result.
		assertEquals(0, req.requestCode);
		setnew s = start(setnew.class, req.intent);
		assertEquals("XB-V2", s.controllerNameView.getText().toString());
		Spinner w = spinner(s, R.id.width1), h = spinner(s, R.id.height1);
		// The width list runs in steps of 16 up to 10000, giving 10000 / 16 = 625 entries; height
		// likewise runs up to 512, giving 32 entries.
		assertEquals(625, w.getCount());
		assertEquals("10000 dots", w.getItemAtPosition(624));
		assertEquals(32, h.getCount());
		assertEquals("512 dots", h.getItemAtPosition(31));
		assertEquals("160 dots", w.getSelectedItem());
		assertEquals("64 dots", h.getSelectedItem());

		// The fast-set button toggles: the first click hides groupLayout and stores fastflag
		// false, the second shows it and stores true.
		s.fastSetButton.performClick();
		assertEquals(View.GONE, s.groupLayout.getVisibility());
		assertFalse(prefs.getBoolean("fastflag", true));
		s.fastSetButton.performClick();
		assertEquals(View.VISIBLE, s.groupLayout.getVisibility());
		assertTrue(prefs.getBoolean("fastflag", false));

		// Position 19 is (19 + 1) * 16 = 320 dots and height position 1 is (1 + 1) * 16 = 32, the
		// sizes asserted after the return.
		w.setSelection(19);
		h.setSelection(1);
		spinner(s, R.id.OE).setSelection(1);
		spinner(s, R.id.dataOE).setSelection(1);
		spinner(s, R.id.scan).setSelection(3);
		spinner(s, R.id.color).setSelection(2);
		// Lets the spinners' selection listeners run before back is pressed, so the saved values
		// are the new ones.
		idle();
		// A non-zero offset that applying the returned settings must set back to 0.
		main.drawView.yOffset = 5;
		s.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		returnTo(main, req, s);
		assertEquals(320, main.drawView.getLedWidth());
		assertEquals(32, main.drawView.getLedHeight());
		assertEquals(0, main.drawView.yOffset);
		assertSaved(prefs, "width,height,OE,data,scan,color", 320, 32, 1, 1, 3, 2);
	}

	@Test
	public void cardTypeTenDoublesTheSavedSizeOnScreenClampedAndMainHalvesItBack() {
		// Card type 10 (fastsetspinner) shows the saved size doubled: 6000 becomes 12000, clamped
		// to the list's top of 10000, and height 32 becomes 64; on return main halves them to 5000
		// and 32.
		prefs.edit().putInt("width", 6000).putInt("height", 32).putInt("fastsetspinner", 10).commit();
		MainActivity main = start(MainActivity.class, null);
		Intent i = new Intent(main, setnew.class);
		main.startActivityForResult(i, 0);
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		setnew s = start(setnew.class, i);
		assertEquals("10000 dots", spinner(s, R.id.width1).getSelectedItem());
		assertEquals("64 dots", spinner(s, R.id.height1).getSelectedItem());
		assertEquals(10, spinner(s, R.id.fastsetspinner).getSelectedItemPosition());
		s.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		returnTo(main, req, s);
		assertEquals(5000, main.drawView.getLedWidth());
		assertEquals(32, main.drawView.getLedHeight());
		assertSaved(prefs, "width,height,fastsetspinner", 5000, 32, 10);
	}

	/**
	 * Byte 7 of a frame holds the password length and the password starts at byte 8, e.g. length 6
	 * reads "secret" from bytes 8 to 13; the default charset is used.
	 */
	static String password(byte[] frame) {
		return new String(frame, 8, frame[7]);
	}

	@Test
	public void setnewPasswordDialogSendsTheOriginalOrTheTypedPassword() {
		wifi("\"XB-TEST\"");
		setnew s = start(setnew.class, null);
		// Set after the screen starts, so the next exchange (triggered by the selection) is
		// refused and the password dialog appears.
		card.setPassword("secret");
		spinner(s, R.id.width1).setSelection(3);
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The negative button retries with the original password, which shows up as 12345678 in
		// the last recorded 0x81 frame.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		List<byte[]> logins = card.frames(0x81);
		assertEquals("12345678", password(logins.get(logins.size() - 1)));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// The original password fails against "secret", so a fresh dialog is shown rather than the
		// first one again.
		assertNotSame(d, again);
		((EditText) again.findViewById(R.id.inputpassword)).setText("secret");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		logins = card.frames(0x81);
		assertEquals("secret", password(logins.get(logins.size() - 1)));
		// Logging in with the typed password raises no further dialog, so the latest is still the
		// one that was answered.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void setnewTypedPasswordIsUsedByTheNextLoginsOfSetnewAndTheMainScreen() {
		wifi("\"XB-TEST\"");
		// The typed password is remembered for this SSID, which is why later logins from setnew
		// and from MainActivity reuse it without another prompt.
		ProtocolConfig.ssid = "XB-TEST"; // as the join's broadcast sets it
		setnew s = start(setnew.class, null);
		card.setPassword("led-9876");
		spinner(s, R.id.width1).setSelection(3);
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.inputpassword)).setText("led-9876");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		card.setPassword("led-9876"); // the card asks again
		spinner(s, R.id.width1).setSelection(4);
		idle();
		List<byte[]> logins = card.frames(0x81);
		assertEquals("led-9876", password(logins.get(logins.size() - 1)));
		// Still the first dialog: the refusal was answered with the remembered password, not by
		// asking again.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		MainActivity main = start(MainActivity.class, null);
		card.setPassword("led-9876");
		// MainActivity's own login must also use the password typed in setnew, which the last 0x81
		// frame confirms.
		main.sendWithRetry(main.closeCommand);
		logins = card.frames(0x81);
		assertEquals("led-9876", password(logins.get(logins.size() - 1)));
	}

	@Test
	public void olderSettingsScreenListsWithinAreaAndOkReturnsItsArray() {
		prefs.edit().putInt("width", 128).putInt("height", 32).commit();
		MainActivity main = start(MainActivity.class, null);
		Intent i = new Intent(main, set.class);
		main.startActivityForResult(i, 0);
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		set s = start(set.class, i);
		Spinner w = spinner(s, R.id.width1), h = spinner(s, R.id.height1);
		// With no saved area, the width count equals 65536 dots divided by height 32, in steps of
		// 8: 2048 / 8 = 256 entries, the last being "2048".
		assertEquals(65536 / 32 / 8, w.getCount());
		assertEquals("2048", w.getItemAtPosition(w.getCount() - 1));
		assertEquals(Arrays.asList("8", "16", "24", "32", "40", "48", "56", "64"), items(h));
		assertEquals("128", w.getSelectedItem());
		assertEquals("32", h.getSelectedItem());
		// This screen starts with tab1Row hidden; the fast-set click shows tab2Row and stores
		// fastflag true.
		assertEquals(View.GONE, s.tab1Row.getVisibility());
		s.fastSetButton.performClick();
		assertEquals(View.VISIBLE, s.tab2Row.getVisibility());
		assertTrue(prefs.getBoolean("fastflag", false));
		// Position 7 is (7 + 1) * 8 = 64 and height position 1 is 16; unlike setnew, this screen
		// returns its result through the OK button.
		w.setSelection(7);
		h.setSelection(1);
		spinner(s, R.id.OE).setSelection(1);
		idle();
		s.findViewById(R.id.OK).performClick();
		returnTo(main, req, s);
		assertEquals(64, main.drawView.getLedWidth());
		assertEquals(16, main.drawView.getLedHeight());
		assertSaved(prefs, "width,height,OE", 64, 16, 1);
	}

	static List<Object> items(android.widget.AdapterView<?> v) {
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < v.getCount(); i++)
			l.add(v.getItemAtPosition(i));
		return l;
	}

	@Test
	public void olderSettingsClampsASavedWidthBeyondTheAreaAndBackReturnsIt() {
		// An area of 4096 with height 32 allows at most 4096 / 32 = 128 columns, so the saved
		// width 200 is clamped to 128 and written back to preferences on creation.
		prefs.edit().putInt("area", 4096).putInt("width", 200).putInt("height", 32).commit();
		set s = start(set.class, null);
		assertEquals(128, prefs.getInt("width", 0));
		assertEquals("128", spinner(s, R.id.width1).getSelectedItem());
		s.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		// The result is an 8-int array under "HelloWorld", with width at index 1 and height at
		// index 3.
		int[] result = shadowOf(s).getResultIntent().getIntArrayExtra("HelloWorld");
		assertEquals(8, result.length);
		assertEquals(128, result[1]);
		assertEquals(32, result[3]);
	}

	@Test
	public void backgroundScreenRecordsCellStepsLabelsColoursAndReturnsItsArray() throws Exception {
		setbackground b = start(setbackground.class, null);
		GridView grid = (GridView) b.findViewById(R.id.gridview);
		// The grid offers one cell per entry of LedConstants.itemDrawables.
		assertEquals(LedConstants.itemDrawables.length, grid.getAdapter().getCount());
		grid.performItemClick(null, 3, 3);
		// Row goes 0, 1, 2, then back to 1; column goes 0, stays at 0, then 1; two more decrements
		// leave it at 0, showing the count stops at zero.
		b.addButton1.performClick();
		b.addButton1.performClick();
		b.subButton1.performClick();
		b.subButton2.performClick();
		b.addButton2.performClick();
		assertEquals("1", b.rowText.getText().toString());
		assertEquals("1", b.columnText.getText().toString());
		b.subButton2.performClick();
		b.subButton2.performClick();
		assertEquals("0", b.columnText.getText().toString());
		List<String> seen = new ArrayList<>();
		// Four clicks on the horizontal button cycle through three labels and wrap back to the
		// first; two clicks on the vertical button land on its second label.
		for (int i = 0; i < 4; i++) {
			b.horizontalButton.performClick();
			seen.add(b.horizontalButton.getText().toString());
		}
		b.verticalButton.performClick();
		b.verticalButton.performClick();
		seen.add(b.verticalButton.getText().toString());
		assertEquals(Arrays.asList("左", "中", "右", "左", "中"), seen);
		ToggleButton red = b.redToggle;
		// The red toggle swaps its background between two drawables on each click.
		red.performClick();
		assertEquals(R.drawable.imagebutton_back3, shadowOf(red.getBackground()).getCreatedFromResId());
		red.performClick();
		assertEquals(R.drawable.imagebutton_back, shadowOf(red.getBackground()).getCreatedFromResId());
		b.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(b.isFinishing());
		Intent data = shadowOf(b).getResultIntent();
		MainActivity main = start(MainActivity.class, null);
		// Request code 1 routes this result to the background handling in main; only the picked
		// cell, 3, shows up in the stored array, at index 2.
		main.onActivityResult(1, shadowOf(b).getResultCode(), data);
		// backgroundArray is private, so it is read through reflection.
		Field f = MainActivity.class.getDeclaredField("backgroundArray");
		f.setAccessible(true);
		assertArrayEquals(new int[] { 0, 0, 3, 0, 0 }, (int[]) f.get(main));
	}

	@Test
	public void timerMenuOpensOnACardsNetworkShowsTimersAndBackSavesThem() {
		// The timer menu opens only on a card network (see the next test), and timer 1 is seeded
		// as on at 8:30–22:15.
		wifi("\"XB-TEST\"");
		prefs.edit().putBoolean("openCheckBox1State", true).putInt("open1hour", 8).putInt("open1minute", 30)
				.putInt("close1hour", 22).putInt("close1minute", 15).commit();
		MainActivity main = start(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.Dskgj);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Dskgj.class.getName(), i.getComponent().getClassName());
		Dskgj d = start(Dskgj.class, i);
		assertTrue(d.timer1Check.isChecked());
		assertEquals("8:30 22:15", d.openTime1.getHour() + ":" + d.openTime1.getMinute() + " "
				+ d.closeTime1.getHour() + ":" + d.closeTime1.getMinute());
		assertTrue(d.openTime1.isEnabled() && d.closeTime1.isEnabled());
		// Timer 2 was never saved as on, so its two pickers start disabled; each check click
		// enables or disables its own pair.
		assertFalse(d.openTime2.isEnabled() || d.closeTime2.isEnabled());
		d.timer2Check.performClick();
		assertTrue(d.openTime2.isEnabled() && d.closeTime2.isEnabled());
		d.timer1Check.performClick();
		assertFalse(d.openTime1.isEnabled() || d.closeTime1.isEnabled());
		d.openTime2.setHour(7);
		d.openTime2.setMinute(5);
		d.closeTime2.setHour(23);
		d.closeTime2.setMinute(45);
		d.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(d.isFinishing());
		assertFalse(prefs.getBoolean("openCheckBox1State", true));
		assertTrue(prefs.getBoolean("openCheckBox2State", false));
		// Turning timer 1 off also stores its times as 0, while timer 2's edited times are saved
		// as set.
		assertSaved(prefs, "open1hour,close1minute,open2hour,open2minute,close2hour,close2minute", 0, 0, 7, 5, 23, 45);
	}

	@Test
	public void timerMenuOffACardsNetworkWarnsAndOpensNothing() {
		// Still on the plain network from setUp, so the menu item starts nothing and shows a
		// warning dialog instead.
		MainActivity main = start(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.Dskgj);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Reads the "fileName" entry from each row map of the list adapter, in order.
	 */
	static List<Object> names(mylist l) {
		List<Object> n = new ArrayList<>();
		ListAdapter a = l.listView.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			n.add(((Map<?, ?>) a.getItem(i)).get("fileName"));
		return n;
	}

	@Test
	public void fileListSortsOpensFoldersAndGoesUpNotAboveTheRoot() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		for (String dir : new String[] { "zdir", "adir/inner", "empty" })
			new File(root, dir).mkdirs();
		for (String file : new String[] { "b.txt", "a.txt", "adir/x.txt" })
			new FileWriter(new File(root, file)).append("x").close();
		MainActivity main = start(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.pcdata);
		mylist l = start(mylist.class, shadowOf(main).getNextStartedActivity());
		// Folders come first, then files, each group sorted by name; "RHX" is listed at the root
		// as well.
		List<Object> top = Arrays.asList("RHX", "adir", "empty", "zdir", "a.txt", "b.txt");
		String rootText = "Current path:" + root.getCanonicalPath();
		assertEquals(top, names(l));
		assertEquals(rootText, l.pathText.getText().toString());

		// Row 2 is the empty folder: opening it shows the not-accessible toast and leaves the list
		// as it was.
		l.listView.performItemClick(null, 2, 2);
		assertEquals(l.getString(R.string.The_current_path_is_not_accessible_or_does_not_file),
				ShadowToast.getTextOfLatestToast());
		assertEquals(top, names(l));

		l.listView.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("inner", "x.txt"), names(l));
		assertEquals(rootText + "/adir", l.pathText.getText().toString());

		View up = l.findViewById(R.id.button1);
		// Going up from adir returns to the root, and a second click at the root stays there
		// instead of climbing above it.
		up.performClick();
		assertEquals(top, names(l));
		assertEquals(rootText, l.pathText.getText().toString());
		up.performClick();
		assertEquals(top, names(l));
		assertEquals(rootText, l.pathText.getText().toString());
	}
}
