/*
 * Drives the main screen's compose controls and checks each choice in three places: the DrawView
 * preview fields, the program file written by DrawView.exportProgram, and the screen after a
 * restart, which reloads the "WelteRa" preferences. info() draws, exports, then reads the file. It
 * follows a big-endian int at byte 34 to where the program-info text begins and decodes that text
 * as GBK. area, item and program then cut this text at its "|Area1" markers and its "{)&(}" and
 * "|" separators. The fields ctl, a and file hold the current controller, activity and last
 * exported bytes, so start must run before the view helpers, and info before at.
 */
package com.weltera.wifiled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.xb2jianyi.wifiled.R;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import ledstub.CardStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Composing the program on the main screen (preview, saved choice, program file). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeJobsTest {
	/**
	 * Kept so restart can take the same activity through pause, stop and destroy.
	 */
	ActivityController<MainActivity> ctl;
	MainActivity a;
	byte[] file;

	/** Starts the main screen; prefs: saved int settings (key, value, ...) it starts from. */
	MainActivity start(Object... prefs) {
		// Written and committed before the activity is built, so onCreate starts from them. The
		// arguments must come in key/Integer pairs: an odd count overruns the array, and a
		// non-Integer value fails the cast.
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("WelteRa", 0).edit();
		for (int i = 0; i < prefs.length; i += 2)
			e.putInt((String) prefs[i], (Integer) prefs[i + 1]);
		e.commit();
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return a = ctl.get();
	}

	/**
	 * Starts with no new preferences, so the new activity sees only what earlier commits and the
	 * destroyed activity saved.
	 */
	MainActivity restart() {
		ctl.pause().stop().destroy();
		return start();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Spinner spin(int id) {
		return (Spinner) a.findViewById(id);
	}

	void pick(int id, int position) {
		spin(id).setSelection(position);
		idle();
	}

	void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Picks in the latest dialog's spinners (id, position, ...), then presses the given button. */
	static void dialog(int button, int... picks) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < picks.length; i += 2)
			((Spinner) d.findViewById(picks[i])).setSelection(picks[i + 1]);
		idle();
		d.getButton(button).performClick();
		idle();
	}

	/**
	 * Snapshots the clock and date flags, taps the control, then asserts the refusal toast and
	 * that neither flag changed.
	 */
	void refused(int clickId, int toast) {
		int clock = a.drawView.clockFlag, time = a.drawView.timeFlag;
		click(clickId);
		assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
		assertEquals(clock, a.drawView.clockFlag);
		assertEquals(time, a.drawView.timeFlag);
	}

	void draw() {
		// A 400 by 200 canvas; DrawView renders its preview into it.
		a.drawView.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
	}

	/** Draws the preview, exports the program as the send does, and returns its program-info text. */
	String info() throws Exception {
		draw();
		a.drawView.exportProgram();
		file = Files.readAllBytes(Paths.get(a.drawView.outputPath));
		// The four bytes at 34 give the offset of the program info; its text starts one byte past
		// that offset and runs to the end of the file.
		int p = at(34) + 1;
		return new String(file, p, file.length - p, Charset.forName("GBK"));
	}

	/**
	 * A big-endian unsigned int at i. For example, bytes 00 00 01 02 give 258.
	 */
	int at(int i) {
		return (file[i] & 255) << 24 | (file[i + 1] & 255) << 16 | (file[i + 2] & 255) << 8 | file[i + 3] & 255;
	}

	/** Zone n's area info: type|1|top|left|right|bottom|border|borderColor|move. */
	static String area(String info, int n) {
		// Finds the nth "|Area1", then walks left over digits and '|' to the first other
		// character. For "...e2|1|0|0|320|32|0|0|0|Area1" this returns "2|1|0|0|320|32|0|0|0". If
		// a digit or '|' reached back to index 0, charAt(-1) would throw.
		int end = info.indexOf("|Area1");
		for (; n > 0; n--)
			end = info.indexOf("|Area1", end + 1);
		int s = end;
		while ("0123456789|".indexOf(info.charAt(s - 1)) >= 0)
			s--;
		return info.substring(s, end);
	}

	/** Zone n's item fields (field 0 ends with the first field). */
	static String[] item(String info, int n) {
		// Everything from zone n's area text onward, split on the literal "{)&(}". Element 0 holds
		// the area and the text up to the first separator, so the field numbers used in the tests
		// count from there. Only the first occurrence of the area text is used.
		return info.substring(info.indexOf(area(info, n) + "|Area1")).split("\\{\\)&\\(\\}");
	}

	static String[] program(String info) {
		return info.substring(info.indexOf("Program1")).split("\\|");
	}

	@Test
	public void typedMessageShowsInPreviewGoesIntoProgramAndComesBackOnNextStart() throws Exception {
		start();
		a.messageEdit.setText("Hi LED");
		assertEquals("Hi LED", a.drawView.text);
		// Field 7 of zone 0's item holds the message text.
		assertEquals("Hi LED", item(info(), 0)[7]);
		restart();
		assertEquals("Hi LED", a.messageEdit.getText().toString());
		assertEquals("Hi LED", a.drawView.text);
	}

	@Test
	public void fontSizeColourBoldRotateAndReverseReachPreviewProgramAndNextStart() throws Exception {
		start("color", 2);
		a.messageEdit.setText("abc");
		// Font 2, size 4, colour 1 (green with colour mode 2), the vertical switch and the reverse
		// switch.
		pick(R.id.fontselect, 2);
		pick(R.id.sizeselect, 4);
		pick(R.id.fontcolorselect, 1);
		pick(R.id.Font_switch, 1);
		pick(R.id.Font_Reverse, 1);
		// A single tap on the font button makes the text bold, and its drawable changes to
		// button_font_b2.
		click(R.id.button_font);
		assertEquals(R.drawable.button_font_b2, shadowOf(a.fontButton.getDrawable()).getCreatedFromResId());
		// The preview shows the text reversed, while the program below keeps "abc" and sets the
		// reverse flag.
		assertEquals("cba", a.drawView.text);
		assertTrue(a.drawView.vertical);
		String[] f = item(info(), 0);
		assertTrue(f[0].endsWith("monospace"));
		// size 16, bold, green, the typed text with the reverse flag, rotated
		assertEquals(Arrays.asList("16", "1", "0-255-0", "abc", "1", "1"), Arrays.asList(f[1], f[2], f[5], f[7], f[14], f[16]));
		// A second tap turns bold off again, so field 2 reads 0.
		click(R.id.button_font);
		assertEquals(R.drawable.button_font_b1, shadowOf(a.fontButton.getDrawable()).getCreatedFromResId());
		assertEquals("0", item(info(), 0)[2]);
		restart();
		for (int[] s : new int[][] { { R.id.fontselect, 2 }, { R.id.sizeselect, 4 }, { R.id.fontcolorselect, 1 },
				{ R.id.Font_switch, 1 }, { R.id.Font_Reverse, 1 } })
			assertEquals(s[1], spin(s[0]).getSelectedItemPosition());
		assertEquals("cba", a.drawView.text);
		f = item(info(), 0);
		assertEquals(Arrays.asList("16", "0-255-0", "abc", "1", "1"), Arrays.asList(f[1], f[5], f[7], f[14], f[16]));
	}

	@Test
	public void coloursOfferedFollowTheCardsColourModeAndAColourOutsideThemFallsBackToRed() throws Exception {
		// colour mode, card type, colours offered; the saved colour 5 (cyan) stays only where offered
		for (int[] c : new int[][] { { 0, 1, 1 }, { 1, 1, 3 }, { 2, 1, 7 }, { 0, 10, 8 } }) {
			start("color", c[0], "fastsetspinner", c[1], "fontColor", 5);
			assertEquals(c[2], a.fontColorSpinner.getCount());
			// Only the 7- and 8-colour lists reach position 5, so only there does the saved cyan
			// stay. Elsewhere the selection falls to 0, which is red in the program.
			int kept = c[2] > 5 ? 5 : 0;
			assertEquals(kept, a.fontColorSpinner.getSelectedItemPosition());
			assertEquals(kept == 5 ? "0-255-255" : "255-0-0", item(info(), 0)[5]);
			// Destroyed without restart so the next round's start writes its own preferences
			// first.
			ctl.pause().stop().destroy();
		}
		// random colours inside a 4 px lace: the letters stand where the one-colour text has them
		start("fastsetspinner", 10, "fontColor", 7);
		pick(R.id.ProgramLace, 13);
		a.messageEdit.setText("HIH");
		int random = textEnd();
		pick(R.id.fontcolorselect, 0);
		// Switching from random colours to one colour moves the rightmost lit column by at most
		// one pixel.
		assertEquals(textEnd(), random, 1);
	}

	/** Draws the preview and returns the rightmost lit column inside the lace. */
	int textEnd() throws Exception {
		draw();
		Field field = DrawView.class.getDeclaredField("ledBitmap");
		field.setAccessible(true);
		Bitmap led = (Bitmap) field.get(a.drawView);
		int t = a.drawView.laceThickness;
		assertEquals(4, t);
		for (int x = led.getWidth() - t - 1; x >= t; x--)
			for (int y = t; y < led.getHeight() - t; y++)
				if ((led.getPixel(x, y) & 0xffffff) != 0)
					return x;
		return -1;
	}

	@Test
	public void showModeSpeedAndStopTimeReachPreviewProgramAndNextStart() throws Exception {
		start();
		pick(R.id.showselect, 15);
		pick(R.id.speedselect, 4);
		pick(R.id.stopselect, 7);
		assertEquals(15, a.drawView.displayMode);
		a.messageEdit.setText("\nHi"); // a page text that begins with a line break
		String[] f = item(info(), 0);
		// Fields 8, 9 and 10 carry the show mode, speed and stop time as their spinner positions.
		assertEquals(Arrays.asList("15", "4", "7"), Arrays.asList(f[8], f[9], f[10]));
		restart();
		assertEquals(15, spin(R.id.showselect).getSelectedItemPosition());
		assertEquals(4, spin(R.id.speedselect).getSelectedItemPosition());
		assertEquals(7, spin(R.id.stopselect).getSelectedItemPosition());
		f = item(info(), 0);
		assertEquals(Arrays.asList("15", "4", "7"), Arrays.asList(f[8], f[9], f[10]));
	}

	@Test
	public void laceMoveAndSpeedSetPreviewMarginProgramAndNextStart() throws Exception {
		start("color", 1);
		pick(R.id.ProgramLace, 16); // r_wave_4
		pick(R.id.LaceMove, 2);
		pick(R.id.LaceSpeed, 5);
		String info = info();
		assertEquals(4, a.drawView.laceThickness);
		// The lace's 4 px trim the zone: the top moves to 4 and the bottom from 32 to 28, while
		// the width stays 320.
		assertTrue(area(info, 0), area(info, 0).startsWith("2|1|4|0|320|28|"));
		String[] p = program(info);
		// lace on, index, thickness twice, then speed and move
		assertEquals(Arrays.asList("1", "16", "4", "4", "5", "2"), Arrays.asList(p[17], p[18], p[19], p[20], p[22], p[23]));
		restart();
		assertEquals(16, spin(R.id.ProgramLace).getSelectedItemPosition());
		assertEquals(2, spin(R.id.LaceMove).getSelectedItemPosition());
		assertEquals(5, spin(R.id.LaceSpeed).getSelectedItemPosition());
		assertEquals("16", program(info())[18]);
	}

	@Test
	public void lacesOfferedFollowCardTypeAndColourAndEachIsAsThickAsItsPatternHeight() throws Exception {
		// colour mode, card type, patterns offered (single colour: none + red; type 10: under 5 high)
		for (int[] c : new int[][] { { 0, 1, 21 }, { 1, 1, 50 }, { 1, 10, 42 } }) {
			start("color", c[0], "fastsetspinner", c[1]);
			Spinner lace = spin(R.id.ProgramLace);
			assertEquals(c[2], lace.getCount());
			// Starts at 1 because position 0 is no lace. Each pattern's picHeight from the adapter
			// must equal the drawn lace thickness.
			for (int i = 1; i < c[2]; i++) {
				pick(R.id.ProgramLace, i);
				draw();
				assertEquals("lace " + i, ((Map) lace.getItemAtPosition(i)).get("picHeight"), a.drawView.laceThickness);
			}
			ctl.pause().stop().destroy();
		}
	}

	@Test
	public void backgroundAndItsColourReachProgramAndNextStart() throws Exception {
		start("fastsetspinner", 3); // a two-plane (red, green) card
		pick(R.id.Background, 4);
		pick(R.id.bkColor, 1); // green
		info();
		// at(5) + 1 is the start of the zone table; byte 5 of it is the zone count.
		int t = at(5) + 1, zones = file[t + 5];
		assertEquals(16, file[t + 6]); // background 4, no lace
		// The background block's offset follows the table's eleven fixed bytes and four bytes per
		// zone; with one zone it is read at t + 15.
		int bg = at(t + 11 + 4 * zones) + 1;
		assertEquals(5, file[bg]);
		byte[] red = Arrays.copyOfRange(file, bg + 15, bg + 23), green = Arrays.copyOfRange(file, bg + 23, bg + 31);
		// With green chosen, the eight-byte red plane is blank and the green plane is not.
		assertArrayEquals(new byte[8], red);
		assertFalse(Arrays.equals(new byte[8], green));
		restart();
		assertEquals(4, spin(R.id.Background).getSelectedItemPosition());
		assertEquals(1, spin(R.id.bkColor).getSelectedItemPosition());
	}

	@Test
	public void clockTapCyclesRightLeftNoneAndLongPressSavesItsColour() throws Exception {
		start("color", 2);
		click(R.id.clockSelect);
		assertEquals(1, a.drawView.clockFlag);
		// The first tap puts the clock on the right: a 32-wide zone from 288 to 320.
		assertTrue(area(info(), 1).startsWith("6|1|0|288|320|32|"));
		click(R.id.clockSelect);
		// The second tap moves it to the left edge, from 0 to 32.
		assertTrue(area(info(), 1).startsWith("6|1|0|0|32|32|"));
		a.findViewById(R.id.clockSelect).performLongClick();
		// The long press opens the colour dialog; colour 2 is saved and shows as field 3 of the
		// clock item.
		dialog(AlertDialog.BUTTON_POSITIVE, R.id.clockColor, 2);
		assertEquals(2, a.settingsPrefs.getInt("clockColor", -1));
		assertEquals("2", item(info(), 1)[3]);
		restart();
		// Flag 2 (clock on the left) survives the restart; one more tap turns the clock off and
		// removes its zone.
		assertEquals(2, a.drawView.clockFlag);
		assertEquals("2", item(info(), 1)[3]);
		click(R.id.clockSelect);
		assertEquals(0, a.drawView.clockFlag);
		assertFalse(info().contains("6|1|"));
	}

	@Test
	public void dateTapCyclesRightLeftNoneAndLongPressSavesItsStyleAndColour() throws Exception {
		start("color", 2);
		click(R.id.time);
		assertEquals(1, a.drawView.timeFlag);
		String zone = area(info(), 1);
		assertTrue(zone, zone.startsWith("7|1|0|") && zone.contains("|320|32|"));
		a.findViewById(R.id.time).performLongClick();
		// Style 1 stores timeDXFlag as false and writes the date format "YYYY-MM-DD"; colour 3
		// goes into field 8.
		dialog(AlertDialog.BUTTON_POSITIVE, R.id.clockType, 1, R.id.timingColor, 3);
		assertFalse(a.settingsPrefs.getBoolean("timeDXFlag", true));
		String[] f = item(info(), 1);
		assertEquals(Arrays.asList("YYYY-MM-DD", "3"), Arrays.asList(f[7], f[8]));
		restart();
		assertEquals(1, a.drawView.timeFlag);
		f = item(info(), 1);
		assertEquals(Arrays.asList("YYYY-MM-DD", "3"), Arrays.asList(f[7], f[8]));
		pick(R.id.ProgramLace, 16); // a 4 px lace: the date zone fills the rows inside it
		zone = area(info(), 1);
		assertTrue(zone, zone.startsWith("7|1|4|") && zone.contains("|320|28|"));
		click(R.id.time);
		zone = area(info(), 1);
		// Index 5 of the area is its bottom, which stays at 28 inside the lace after the date
		// moves.
		assertTrue(zone, zone.startsWith("7|1|4|0|") && zone.split("\\|")[5].equals("28"));
		click(R.id.time);
		assertEquals(0, a.drawView.timeFlag);
	}

	@Test
	public void clockAndDateZonesAreRefusedWithTheirToasts() throws Exception {
		start();
		// Vertical text refuses both the clock and the date.
		pick(R.id.Font_switch, 1);
		refused(R.id.clockSelect, R.string.Flip_fonts_can_not_be_added_dial);
		refused(R.id.time, R.string.Flip_fonts_can_not_be_added_time);
		pick(R.id.Font_switch, 0);
		// With the date on, the clock is refused; two more taps cycle the date through left to
		// off.
		click(R.id.time);
		refused(R.id.clockSelect, R.string.Dial_with_time_can_only_choose_one);
		click(R.id.time);
		click(R.id.time);
		click(R.id.clockSelect);
		refused(R.id.time, R.string.Dial_with_time_can_only_choose_one);
		click(R.id.clockSelect);
		click(R.id.clockSelect);
		// Either zone needs a height of at least 32.
		a.setHeight(16);
		refused(R.id.clockSelect, R.string.Height_at_least_32);
		refused(R.id.time, R.string.Height_at_least_32);
		// font 32 px: the clock needs 32 + 32 wide, the Chinese date more than 32 + 120
		a.setHeight(32);
		a.setWidth(63);
		refused(R.id.clockSelect, R.string.Width_is_too_narrow);
		a.setWidth(152);
		refused(R.id.time, R.string.Width_is_too_narrow);
		// 64 is exactly 32 + 32, the narrowest width that accepts the clock.
		a.setWidth(64);
		click(R.id.clockSelect);
		assertEquals(1, a.drawView.clockFlag);
	}

	@Test
	public void borderDialogAddsWithDirectionAndColourOrRemovesIt() throws Exception {
		start("color", 2);
		shadowOf(a).clickMenuItem(R.id.border);
		idle();
		dialog(AlertDialog.BUTTON_POSITIVE, R.id.borderDirection, 1, R.id.bordercolor, 3);
		// The positive button stores 67 (1 | 2 | 64) in frameBuffer[48], and the area ends with a
		// border flag of 1.
		assertEquals(1 | 1 << 1 | 4 << 4, a.frameBuffer[48]);
		assertTrue(a.settingsPrefs.getBoolean("borderFlag", false));
		assertTrue(area(info(), 0).endsWith("|1|4|1"));
		restart();
		assertEquals(1 | 1 << 1 | 4 << 4, a.frameBuffer[48]);
		shadowOf(a).clickMenuItem(R.id.border);
		idle();
		// The negative button removes the border: the byte becomes 0 and the area's border flag
		// becomes 0.
		dialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, a.frameBuffer[48]);
		assertTrue(area(info(), 0).endsWith("|0|4|1"));
		restart();
		assertEquals(0, a.frameBuffer[48]);
	}

	@Test
	public void textMovesUpAndDownByButtonsAndDrag() throws Exception {
		start();
		// Up, up, down leaves -1, so each up moves by -1 and each down by +1.
		click(R.id.up);
		click(R.id.up);
		click(R.id.down);
		assertEquals(-1, a.drawView.yOffset);
		a.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
		// A drag 6 px down from y 50 to 56 adds 6, giving 5; this offset is restored after
		// restart.
		a.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 12, 56, 0));
		assertEquals(5, a.drawView.yOffset);
		restart();
		assertEquals(5, a.drawView.yOffset);
	}

	@Test
	public void aTouchOnThePreviewShowsTheZoomControlsWhichZoomInAndOut() throws Exception {
		start();
		assertFalse(a.zoomControls.isShown());
		a.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
		assertTrue(a.zoomControls.isShown());
		// Child 1 zooms in by a factor of 1.25, and child 0 returns the scale to 1.
		a.zoomControls.getChildAt(1).performClick(); // zoom in
		assertEquals(1.25f, a.drawView.getScaleX(), 1e-4);
		a.zoomControls.getChildAt(0).performClick(); // zoom out
		assertEquals(1f, a.drawView.getScaleX(), 1e-4);
	}

	@Test
	public void sentTextsAreKeptFiveNewestFirstAndTheHistoryButtonPutsOneInTheMessage() throws Exception {
		CardStub card = CardStub.start(0);
		try {
			ProtocolConfig.cardHost = "127.0.0.1";
			ProtocolConfig.cardPort = card.port();
			WifiInfo wifi = ShadowWifiInfo.newInstance();
			// The fake connection's SSID is the stub's name in quotes, which is how the platform
			// reports SSIDs.
			shadowOf(wifi).setSSID("\"" + card.name + "\"");
			shadowOf(wifi).setBSSID("02:00:00:00:00:01");
			shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService("wifi")).setConnectionInfo(wifi);
			start();
			// Seven sends with t6 repeated. The history keeps only five, newest first, and holds
			// the repeat once.
			for (String text : new String[] { "t1", "t2", "t3", "t4", "t5", "t6", "t6" }) {
				a.messageEdit.setText(text);
				draw(); // the screen draws its preview, which the export reads
				click(R.id.send);
				// Sending runs off the main thread; this waits up to 500 times 10 ms for the send
				// button to be enabled again.
				for (int i = 0; i < 500 && !a.sendButton.isEnabled(); i++) {
					Thread.sleep(10);
					idle();
				}
				assertEquals(a.getString(R.string.send_ok), ShadowToast.getTextOfLatestToast());
			}
			assertEquals(Arrays.asList("t6", "t5", "t4", "t3", "t2"), a.stringHistory);
			restart();
			assertEquals(Arrays.asList("t6", "t5", "t4", "t3", "t2"), a.stringHistory);
			click(R.id.strings_his);
			// Item 2 of the newest-first list is t4, which goes into both the message box and the
			// preview.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			idle();
			assertEquals("t4", a.messageEdit.getText().toString());
			assertEquals("t4", a.drawView.text);
		} finally {
			card.close();
		}
	}

	@Test
	public void aboutShowsVersionAndSharesItsPictureAndQuitFinishes() throws Exception {
		start();
		shadowOf(a).clickMenuItem(R.id.about);
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\u5f53\u524d\u7248\u672c:1.0", ((TextView) d.findViewById(R.id.about_ver)).getText().toString());
		// A long press on the about image starts a chooser that wraps an ACTION_SEND share of the
		// image as image/png.
		assertTrue(d.findViewById(R.id.about_img).performLongClick());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertEquals("android.resource://com.xb2jianyi.wifiled/drawable/ewm",
				share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		shadowOf(a).clickMenuItem(R.id.quit);
		assertTrue(a.isFinishing());
	}
}
