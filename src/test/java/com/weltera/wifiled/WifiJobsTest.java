/*
 * Tests MainActivity's Wi-Fi work under Robolectric: picking and joining card networks from
 * ShadowWifiManager scan results, password prompts when the CardStub refuses a login, the
 * STATE_CHANGE and CONNECTIVITY_ACTION broadcasts, permission and location prompts, and the
 * hand-off to MyService when the activity is destroyed. Some of this runs on worker threads, so
 * tests poll with await, which sleeps and drains the main looper until a condition holds or its
 * deadline fails the test. The stub's recorded frames, looked up by their code, count how many
 * reads, logins and program reads reached the card.
 */
package com.weltera.wifiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.xb2jianyi.wifiled.R;

import java.net.InetAddress;
import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {
	private CardStub card;
	private Application app;
	private WifiManager wm;
	private ShadowWifiManager wifi;

	@Before
	public void setUp() throws Exception {
		card = CardStub.start(0);
		ProtocolConfig.cardHost = "127.0.0.1";
		ProtocolConfig.cardPort = card.port();
		// Clears the SSID kept in static state so a card or password remembered in another test
		// does not carry over.
		ProtocolConfig.ssid = null;
		app = RuntimeEnvironment.getApplication();
		wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi = shadowOf(wm);
	}

	@After
	public void tearDown() throws Exception {
		card.close();
	}

	/**
	 * Makes the phone look fully joined to ssid: quoted SSID, fixed BSSID, completed supplicant
	 * state and an address.
	 */
	private void join(String ssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.47.2"));
		wifi.setConnectionInfo(info);
	}

	/**
	 * Each name becomes a WPA2 result at -50 dBm on 2412 MHz; a null name is passed through as it
	 * is.
	 */
	private void scan(String... names) {
		List<ScanResult> list = new ArrayList<>();
		for (String n : names)
			list.add(ShadowScanResult.newInstance(n, "02:00:00:00:00:02", "[WPA2-PSK]", -50, 2412));
		wifi.setScanResults(list);
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the condition before each wait, then sleeps 20 ms and drains the main looper so
	 * callbacks posted by worker threads run; it fails with "timed out" once ms milliseconds have
	 * passed without success.
	 */
	private static void await(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/**
	 * Only the most recently created AlertDialog, which may already be dismissed; passwordDialog
	 * searches more carefully.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	private String text(int id) {
		return app.getString(id);
	}

	/**
	 * Matches on the quoted SSID, as configured networks store it, and returns null when no such
	 * network is configured.
	 */
	private WifiConfiguration network(String ssid) {
		for (WifiConfiguration c : wm.getConfiguredNetworks())
			if (c.SSID.equals("\"" + ssid + "\""))
				return c;
		return null;
	}

	private void stateChange(NetworkInfo.State state) {
		// The type name field is set by reflection so the receiver sees "WIFI"; "networkInfo" and
		// "android.net.wifi.STATE_CHANGE" are WifiManager's network-state extra and action.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		ReflectionHelpers.setField(ni, "mTypeName", "WIFI");
		app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE").putExtra("networkInfo", ni));
		idle();
	}

	// only "XB-" networks offered, counted; the pick joins with its saved password padded
	// with '~', and the join is reported.
	@Test
	public void selectOffersCardsAndJoinsThePickedOneWithItsSavedPassword() throws Exception {
		app.getSharedPreferences("WelteRa", 0).edit().putString("XB-B", "1234").commit();
		// The null and "Home" entries are not offered, so the title count is 2 and index 1 is
		// XB-B.
		scan("Home", "XB-A", "XB-B", null);
		MainActivity activity = start();
		activity.selectButton.performClick();
		AlertDialog picker = dialog();
		assertEquals(text(R.string.Select_the_module) + "(2)", shadowOf(picker).getTitle().toString());
		assertEquals("XB-B", shadowOf(picker).getItems()[1].toString());
		shadowOf(picker).clickOnItem(1);
		await(() -> network("XB-B") != null, 3000);
		// "1234" is padded with four '~' to eight characters and quoted as a passphrase.
		assertEquals("\"1234~~~~\"", network("XB-B").preSharedKey);
		// The Connected toast comes only once the phone reports it is on the picked network.
		join("XB-B");
		await(() -> text(R.string.Connected).equals(ShadowToast.getTextOfLatestToast()), 3000);
	}

	// the card never comes up in the ~10 s the connect thread allows: setup / go back,
	// setup opening the Wi-Fi settings; the default password is used when none is saved.
	@Test
	public void cardThatIsNeverJoinedLeadsToSetupOrGoBack() throws Exception {
		scan("XB-A");
		MainActivity activity = start();
		activity.selectButton.performClick();
		shadowOf(dialog()).clickOnItem(0);
		await(() -> network("XB-A") != null, 3000);
		assertEquals("\"12345678\"", network("XB-A").preSharedKey);
		// 15 s leaves a margin over the connect thread's roughly 10 s limit before the failure
		// dialog appears.
		await(() -> dialog() != null && text(R.string.connectWrong).equals(shadowOf(dialog()).getMessage()), 15000);
		// The wait dialog must already be closed when the failure dialog shows.
		assertFalse(activity.waitDialog.isShowing());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// no card in range opens the Wi-Fi settings; a refused scan shows the Wi-Fi prompt,
	// whose button opens them too.
	@Test
	public void noCardInRangeOrRefusedScanLeadsToWifiSettings() {
		scan("Home");
		MainActivity activity = start();
		activity.selectButton.performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// startScan now returns false, which leads to the Wi-Fi prompt instead of the picker.
		wifi.setStartScanSucceeds(false);
		activity.selectButton.performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// on a card (also the "already joined" pick), select offers readback, the module
	// list (picking the joined card re-reads it) and read program.
	@Test
	public void onACardSelectOffersReadbackModuleListAndReadProgram() throws Exception {
		join("XB-STUB");
		scan("XB-STUB", "XB-C", "Home");
		MainActivity activity = start();
		activity.selectButton.performClick();
		// Joined to a card, select opens a three-way dialog: the positive button reads back, the
		// neutral one lists modules, and the negative one reads the program.
		assertEquals(text(R.string.rors), shadowOf(dialog()).getTitle().toString());
		// One readback sends exactly one 0x70 frame to the stub.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(text(R.string.Read_config_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(1, card.frames(0x70).size());

		activity.selectButton.performClick();
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(text(R.string.Select_the_module) + "(2)", shadowOf(dialog()).getTitle().toString());
		// Item 0 is the card already joined, so picking it re-reads it (a second 0x70 frame)
		// instead of adding a network for it.
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals(2, card.frames(0x70).size());
		assertNull(network("XB-STUB"));

		activity.selectButton.performClick();
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(text(R.string.confirmReadProgram), shadowOf(dialog()).getTitle().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The program read reaches the stub; byte 11 of the first 0xAC frame must be 33.
		assertEquals(33, card.frames(0xAC).get(0)[11]);
	}

	// Readback from a card that does not answer: the "read failed" message.
	@Test
	public void readbackFromASilentCardSaysReadFailed() throws Exception {
		join("XB-STUB");
		scan("XB-STUB");
		MainActivity activity = start();
		// With the stub closed after startup, the readback finds nothing answering.
		card.close();
		activity.selectButton.performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(text(R.string.Read_config_fail), shadowOf(dialog()).getMessage());
	}

	/**
	 * Scans all shown dialogs and keeps the last one that is still showing with the password
	 * title, because the latest AlertDialog may be a different one; returns null if there is none.
	 */
	private AlertDialog passwordDialog() {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog
					&& text(R.string.Input_password).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				found = (AlertDialog) d;
		return found;
	}

	private void readback(MainActivity activity) {
		activity.selectButton.performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	private void enter(AlertDialog d, String password) {
		((EditText) d.findViewById(R.id.inputpassword)).setText(password);
		click(d, AlertDialog.BUTTON_POSITIVE);
	}

	private void awaitConnected() throws InterruptedException {
		await(() -> text(R.string.Connected).equals(ShadowToast.getTextOfLatestToast()), 3000);
		// Resets toasts so the next check cannot pick up a stale Connected toast.
		ShadowToast.reset();
	}

	// joining a card whose password is not the saved one (code 2): the password dialog; a
	// short entry: its toast and the dialog again; a good one is saved and logs in; later the
	// original-password button retries with 12345678. The phone stays on the card throughout.
	@Test
	public void cardAskingForItsPasswordGetsTheDialog() throws Exception {
		join("XB-STUB");
		scan("XB-STUB");
		card.setPassword("abcdefgh");
		MainActivity activity = start();
		// The stub refuses the saved password, so the CONNECTED broadcast leads to the password
		// dialog.
		stateChange(NetworkInfo.State.CONNECTED);
		AlertDialog first = passwordDialog();
		// "abc" is too short: a toast, and a new dialog instance replaces the first.
		enter(first, "abc");
		assertEquals(text(R.string.pwdlengthwrong), ShadowToast.getTextOfLatestToast());
		AlertDialog again = passwordDialog();
		assertTrue(again != null && again != first);
		enter(again, "abcdefgh");
		awaitConnected();
		readback(activity);
		assertEquals(text(R.string.Read_config_successfully), ShadowToast.getTextOfLatestToast());

		card.setPassword("12345678");
		readback(activity);
		// The negative button retries with the original password, which the stub now expects.
		click(passwordDialog(), AlertDialog.BUTTON_NEGATIVE);
		awaitConnected();
		readback(activity);
		assertEquals(text(R.string.Read_config_successfully), ShadowToast.getTextOfLatestToast());
		// No network was ever added, so the phone stayed on the card it was joined to.
		assertEquals(0, wm.getConfiguredNetworks().size());
	}

	// after a password retry on the joined card, the next card joined is read.
	@Test
	public void afterAPasswordRetryTheNextCardJoinedIsRead() throws Exception {
		join("XB-STUB");
		card.setPassword("abcdefgh");
		MainActivity activity = start();
		stateChange(NetworkInfo.State.CONNECTED);
		enter(passwordDialog(), "abcdefgh");
		awaitConnected();
		await(() -> activity.lastSsid.isEmpty(), 1000); // the retry is over
		// The count before the switch; the new network's host is still the same stub, so its read
		// adds exactly one 0x70 frame.
		int reads = card.frames(0x70).size();
		join("XB-Hof");
		stateChange(NetworkInfo.State.CONNECTED);
		assertEquals(reads + 1, card.frames(0x70).size());
	}

	// the STATE_CHANGE broadcasts: card name and one read per network, another network,
	// switched away from a card, disconnected.
	@Test
	public void wifiStateBroadcastsLabelTheButtonAndReadEachCardOnce() throws Exception {
		MainActivity activity = start();
		join("XB-STUB");
		stateChange(NetworkInfo.State.CONNECTED);
		// A second CONNECTED for the same network must not read the card again, so only one frame
		// is recorded.
		stateChange(NetworkInfo.State.CONNECTED);
		assertEquals("XB-STUB", activity.selectButton.getText().toString());
		assertEquals(1, card.frames(0x70).size());
		join("Home");
		stateChange(NetworkInfo.State.CONNECTED);
		assertEquals(text(R.string.select) + "\r\nHome", activity.selectButton.getText().toString());
		// Leaving a card for another network adds that network's name under the select label and
		// shows a switch toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("WiFi被切换"));
		stateChange(NetworkInfo.State.DISCONNECTED);
		assertEquals(text(R.string.select), activity.selectButton.getText().toString());
		join("XB-STUB");
		stateChange(NetworkInfo.State.CONNECTED);
		// Returning to the card after a disconnect reads it again: 2 frames in total.
		assertEquals(2, card.frames(0x70).size());
	}

	// a command that needs the card with Wi-Fi off switches it on with the notice; not on
	// a card: "please select the control card"; Wi-Fi the app may not switch: the Wi-Fi prompt.
	@Test
	public void commandsNeedWifiOnAndACard() {
		MainActivity activity = start();
		// With Wi-Fi off, the first command switches it on and shows the notice.
		wm.setWifiEnabled(false);
		shadowOf(activity).clickMenuItem(R.id.frequency);
		assertEquals(text(R.string.Turning_WIFI_on) + "...", shadowOf(dialog()).getMessage());
		assertTrue(wm.isWifiEnabled());
		// Wi-Fi is on now but no card is joined, so the same command asks for a control card.
		shadowOf(activity).clickMenuItem(R.id.frequency);
		assertEquals(text(R.string.Please_select_the_control_card), shadowOf(dialog()).getMessage());
		wm.setWifiEnabled(false);
		// When the app may not change Wi-Fi, the prompt's positive button opens the system Wi-Fi
		// settings instead.
		wifi.setWifiModifiable(false);
		shadowOf(activity).clickMenuItem(R.id.frequency);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// missing permissions requested; refused ones named, the button opening the app's
	// permission settings.
	@Test
	public void missingPermissionsAreRequestedAndRefusedOnesNamed() {
		// Three permissions are granted beforehand, and six are still requested, starting with
		// ACCESS_WIFI_STATE.
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION", "android.permission.INTERNET");
		MainActivity activity = start();
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals("android.permission.ACCESS_WIFI_STATE", asked[0]);
		assertEquals(6, asked.length);
		int[] results = new int[asked.length];
		// Only the first two are refused (-1); the rest keep 0, granted, so the message names the
		// Wi-Fi permission and not location.
		results[0] = -1;
		results[1] = -1;
		activity.onRequestPermissionsResult(1, asked, results);
		String message = shadowOf(dialog()).getMessage().toString();
		assertTrue(message.contains("WiFi访问权限") && !message.contains("定位权限"));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
		// The app-details settings screen is opened for result with request code 1000.
		assertEquals(1000, started.requestCode);
	}

	// location off (Android 9+): the location dialog instead, opening its settings.
	@Test
	public void locationOffShowsTheLocationDialog() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off, the location dialog is shown and no permission request is
		// made.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity activity = start();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
		// Location settings are opened for result with request code 1001.
		assertEquals(1001, started.requestCode);
	}

	// the monitor follows the user's network while shown (a card leaves it as it
	// was) and stops in onPause; back twice leaves; onDestroy saves "userSSID" and MyService
	// rejoins it.
	@Test
	public void userNetworkFollowedWhileShownIsRejoinedAfterLeaving() throws Exception {
		join("XB-STUB");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Joining Home while shown records it as the user's network; the later switch back to the
		// card leaves that record unchanged.
		join("Home");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		join("XB-STUB");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back only shows a toast; the second one finishes the activity.
		assertEquals(text(R.string.Press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
		controller.pause();
		// After pause the monitor no longer follows the network, so Work is not recorded and Home
		// is what destroy saves.
		join("Work");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		controller.stop().destroy();
		assertEquals("Home", activity.settingsPrefs.getString("userSSID", null));
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// A configured Home network for MyService to find; the service must enable exactly that
		// network id.
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"Home\"";
		int id = wm.addNetwork(home);
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		assertEquals(id, (int) wifi.getLastEnabledNetwork().first);
	}

	// leaving from a card saves no network and starts no service.
	@Test
	public void leavingFromACardStartsNoService() throws Exception {
		join("XB-STUB");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause().stop().destroy();
		// Started on a card, the activity never recorded a user network, so nothing is saved and
		// no service is started.
		assertNull(controller.get().settingsPrefs.getString("userSSID", null));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
