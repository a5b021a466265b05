/*
 * Opens the file list, timer switch and screen-settings screens from the main screen's menu,
 * against a CardStub card on localhost. Each test checks the frames or file bytes the card got,
 * together with the toast or view state the app showed. Files are written with seeded random bytes
 * to external storage, so a whole upload can be compared byte for byte. Real spinner selection is
 * turned on for these tests and turned off again in down, so it does not leak into other test
 * classes.
 */
package com.weltera.wifiled;

import static com.weltera.wifiled.CardSettingsTest.dialog;
import static com.weltera.wifiled.CardSettingsTest.mainOn;
import static com.weltera.wifiled.CardSettingsTest.press;
import static com.weltera.wifiled.CardSettingsTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.xb2jianyi.wifiled.R;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import ledstub.CardStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The file list, the timer switch and the screen settings. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
	CardStub card;

	@Before
	public void up() throws Exception {
		card = CardStub.start(0);
		ProtocolConfig.cardHost = "127.0.0.1";
		ProtocolConfig.cardPort = card.port();
		ProtocolConfig.cache.clear();
		// spinners notify their listener at layout, as on a phone, not at once from setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void down() throws Exception {
		card.close();
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 250 times with 20 ms sleeps, about 5 s, and idles the main looper between
		// polls.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The screen the main screen's menu item opens. */
	static <T extends Activity> T open(MainActivity main, int item, Class<T> screen) {
		shadowOf(main).clickMenuItem(item);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Fails at once if the menu item opened another screen.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static byte[] file(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		// Seeding with the size gives the same content on every run for a given size.
		new Random(size).nextBytes(bytes);
		Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), bytes);
		return bytes;
	}

	static int row(mylist list, String name) {
		// Matches by File equality on the list's rootPath; -1 if the file is not listed.
		return Arrays.asList(list.currentFiles).indexOf(new File(list.rootPath, name));
	}

	@Test
	public void fileTappedOrLongPressedAndConfirmedReachesTheCardWhole() throws Exception {
		byte[] tapped = file("show.bin", 2500), pressed = file("a.bin", 1024);
		mylist list = open(mainOn("XB-TEST"), R.id.pcdata, mylist.class);
		list.listView.performItemClick(null, row(list, "show.bin"), 0);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.send_ok), toast());
		// The toast can come before the card holds the whole file, so the bytes are awaited.
		await(() -> Arrays.equals(tapped, card.program()));
		byte[] header = { (byte) 0xAA, 0x55, (byte) 0xAA, 0x55, 0, 0, 0x78, 4 };
		// The first 0x78 frame is the upload's 8-byte header.
		assertArrayEquals(header, card.frames(0x78).get(0));

		int at = row(list, "a.bin");
		// The long-click listener is called directly, with the row passed as both position and id.
		list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, at, at);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		await(() -> Arrays.equals(pressed, card.program()));
	}

	@Test
	public void fileRefusedByTheCardGivesSendError() throws Exception {
		file("show.bin", 100);
		// A one-connection server that reads the 8-byte header, answers a single 0 byte and
		// closes, which the app must report as a send error.
		try (ServerSocket refusing = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = refusing.accept()) {
					s.getInputStream().read(new byte[8]);
					s.getOutputStream().write(0);
				} catch (Exception e) {
				}
			}).start();
			ProtocolConfig.cardPort = refusing.getLocalPort();
			mylist list = open(mainOn("XB-TEST"), R.id.pcdata, mylist.class);
			list.listView.performItemClick(null, row(list, "show.bin"), 0);
			press(dialog(), AlertDialog.BUTTON_POSITIVE);
			assertEquals(list.getString(R.string.send_error), toast());
		}
	}

	@Test
	public void timerSwitchSendsBothTimersOrNoneOrClearsThem() throws Exception {
		Dskgj timer = open(mainOn("XB-TEST"), R.id.Dskgj, Dskgj.class);
		timer.findViewById(R.id.ds_modify).performClick();
		// With neither timer checked, modify only shows a prompt.
		assertEquals(timer.getString(R.string.Please_select_set_time), toast());
		timer.timer1Check.performClick();
		timer.timer2Check.performClick();
		// Checking a timer enables its time pickers.
		assertTrue(timer.openTime1.isEnabled() && timer.closeTime2.isEnabled());
		timer.openTime1.setHour(7);
		timer.openTime1.setMinute(15);
		timer.closeTime1.setHour(12);
		timer.closeTime1.setMinute(0);
		timer.openTime2.setHour(12); // timer 2 opens when timer 1 closes: both still sent as on
		timer.openTime2.setMinute(0);
		timer.closeTime2.setHour(23);
		timer.closeTime2.setMinute(30);
		timer.findViewById(R.id.ds_modify).performClick();
		await(() -> timer.getString(R.string.send_ok).equals(toast()));
		byte[] sent = card.frames(0x0D).get(0);
		// Bytes 7 to 15 of the 0x0D frame: timer 1 open and close hour and minute, then timer 2's,
		// then 0x0A with both timers on.
		assertArrayEquals(new byte[] { 7, 15, 12, 0, 12, 0, 23, 30, 0x0A }, Arrays.copyOfRange(sent, 7, 16));

		timer.findViewById(R.id.ds_quxiao).performClick();
		// Cancel unchecks both timers and sends a second 0x0D frame.
		assertFalse(timer.timer1Check.isChecked() || timer.timer2Check.isChecked());
		await(() -> card.frames(0x0D).size() == 2);
		// Every time field is 0xFF and the final byte is 0 when no timer is set.
		byte[] none = { -1, -1, -1, -1, -1, -1, -1, -1, 0 };
		assertArrayEquals(none, Arrays.copyOfRange(card.frames(0x0D).get(1), 7, 16));
	}

	@Test
	public void timerSendReportsACardWantingItsPasswordAndNoCard() throws Exception {
		Dskgj timer = open(mainOn("XB-TEST"), R.id.Dskgj, Dskgj.class);
		// A card that requires a password makes the timer send report a card error.
		card.setPassword("12345678");
		timer.findViewById(R.id.ds_quxiao).performClick();
		await(() -> timer.getString(R.string.card_exception).equals(toast()));
		// With the card gone, the same send reports a Wi-Fi error instead.
		card.close();
		timer.findViewById(R.id.ds_quxiao).performClick();
		await(() -> timer.getString(R.string.wifi_exception).equals(toast()));
	}

	@Test
	public void screenSettingsSendAChangeMadeByHandTheTestAndStopFramesAndTheRom() throws Exception {
		setnew screen = open(mainOn("XB-TEST"), R.id.action_setting, setnew.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the screen sends no 0x97 frame; only a change made by hand does.
		assertTrue(card.frames(0x97).isEmpty());
		card.oe = 0;
		screen.oeSpinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		byte[] sent = card.frames(0x97).get(0);
		// The 136-byte frame holds the whole screen setup; byte 13 carries the oe position chosen.
		assertEquals(136, sent.length);
		assertEquals(1, sent[13]);
		assertEquals(1, card.oe);
		// Fields not changed are sent as they were, so the card's width is still 320.
		assertEquals(320, card.width);
		// fast set 2 and 6: 8 row codes at 36, 8 scan codes at 44, the 0 that ends them at 52
		screen.fastSetSpinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		byte[] table = { 0, 1, 2, 3, 4, 5, 6, 7, 7, 6, 5, 4, 3, 2, 1, 0, 0 };
		assertArrayEquals(table, Arrays.copyOfRange(card.frames(0x97).get(1), 36, 53));
		screen.fastSetSpinner.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		// Fast set 6 changes only the eight scan codes at 44; the row codes and the ending 0 stay.
		System.arraycopy(new byte[] { 6, 4, 2, 0, 7, 5, 3, 1 }, 0, table, 8, 8);
		assertArrayEquals(table, Arrays.copyOfRange(card.frames(0x97).get(2), 36, 53));

		View desc = screen.findViewById(R.id.tmdesc);
		ViewGroup parent = (ViewGroup) desc.getParent();
		// The button row is the child just before the description view in the same parent; child 0
		// is test and child 1 stop.
		ViewGroup buttons = (ViewGroup) parent.getChildAt(parent.indexOfChild(desc) - 1);
		buttons.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, desc.getVisibility());
		byte[] test = { (byte) 0xAA, 0x55, (byte) 0xAA, 0x55, 0, 0, (byte) 0x97, 5, 4 };
		// The test button sends a short 0x97 frame, not the 136-byte setup.
		assertArrayEquals(test, card.frames(0x97).get(3));
		card.screenOn = false;
		buttons.getChildAt(1).performClick();
		assertTrue(card.screenOn);

		byte[] rom = file("ROM.bin", 3000);
		shadowOf(screen).clickMenuItem(R.id.upcard);
		await(() -> Arrays.equals(rom, card.program()));
		// The progress dialog closes only after the upload ends.
		await(() -> !screen.progressDialog.isShowing());
	}

	@Test
	public void olderSettingsScreenSendsTheRomToo() throws Exception {
		mainOn("XB-TEST");
		byte[] rom = file("ROM.bin", 1500);
		// Built from an explicit intent, since no menu item on the main screen opens set.
		set screen = Robolectric.buildActivity(set.class, new Intent().setClassName("com.xb2jianyi.wifiled",
				set.class.getName())).setup().get();
		shadowOf(screen).clickMenuItem(R.id.upcard);
		await(() -> Arrays.equals(rom, card.program()));
	}
}
