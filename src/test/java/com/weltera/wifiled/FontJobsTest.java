/*
 * Checks the font features: the main screen's font spinner (five built-ins, then the .ttf files in
 * the external font folder), fetching the font index from LedConstants.fontServer and opening
 * FontActivity with it, and FontActivity's per-row buttons driving DownloadManager. A
 * FontServerStub serves files from a temporary "served" folder. serve writes the index there and
 * points the static server field at the stub, and tearDown puts the field back. Fetching happens
 * off the main thread, so waitFor idles the main looper and polls until a condition holds. Font
 * files are copies of a real TTF from the app's assets.
 */
package com.weltera.wifiled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Spinner;

import com.xb2jianyi.wifiled.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ledstub.FontServerStub;
import model.DownloadItem;
import model.DownloadState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FontJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Read when the test instance is built, before any test changes the static field.
	 */
	private final String defaultServer = LedConstants.fontServer;
	private File fonts;
	private File served;
	private FontServerStub server;

	@Before
	public void setUp() throws Exception {
		// The same external folder the app reads fonts from; created for each test.
		fonts = new File(Environment.getExternalStorageDirectory(), LedConstants.fontFolder);
		fonts.mkdirs();
		served = tmp.newFolder("served");
	}

	@After
	public void tearDown() {
		if (server != null) server.close();
		LedConstants.fontServer = defaultServer;
	}

	@Test
	public void fontListIsBuiltInsThenFolderFontsAndTheChoiceSetsPreviewProgramAndIsSaved() throws Exception {
		copyFont(new File(fonts, "zfont.ttf"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Spinner spinner = MainActivity.fontSpinner;
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) names.add(spinner.getItemAtPosition(i));
		// Folder fonts come after the five built-in faces.
		assertEquals(Arrays.asList("default", "bold", "monospace", "sans", "serif", "zfont.ttf"), names);
		spinner.setSelection(2);
		idle();
		assertEquals(Typeface.MONOSPACE, paint(main).getTypeface());
		// The choice reaches the program as the font name followed by the "{)&(}" separator.
		assertTrue(program(main).contains("monospace{)&(}"));
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// fontSpinner is static, so after the second activity starts it is that activity's
		// spinner, restored to the saved position 2.
		assertEquals(2, MainActivity.fontSpinner.getSelectedItemPosition());
		assertEquals(Typeface.MONOSPACE, paint(again).getTypeface());
	}

	// the menu item; the index is marked from the folder's files
	@Test
	public void addFontsFetchesTheIndexAndOpensTheFontListMarkingDownloadedFonts() throws Exception {
		// Each index line is "file,display name". b.ttf is already in the folder, so it is marked
		// DOWNLOAD while a.ttf is NODOWNLOAD.
		serve("a.ttf,Font A\nb.ttf,Font B\n");
		copyFont(new File(fonts, "b.ttf"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.Add_Fonts);
		List<DownloadItem> items = openedFontList(main);
		assertEquals("Font A", items.get(0).getDisplayName());
		assertEquals(DownloadState.NODOWNLOAD, items.get(0).getState());
		assertEquals(DownloadState.DOWNLOAD, items.get(1).getState());
		// The fetched index is kept in the font folder as fontsIndex.ttf.
		assertTrue(new File(fonts, "fontsIndex.ttf").exists());
		assertFalse(main.importDialog.isShowing());
	}

	// the popup's button; an index already on the phone is fetched again, so the list is current
	@Test
	public void popupDownfontFetchesAnIndexAlreadyThereAgain() throws Exception {
		// A stale index already on the phone; the list shows the served one, so it was fetched
		// again.
		Files.write(new File(fonts, "fontsIndex.ttf").toPath(), "old.ttf,Old\n".getBytes());
		serve("new.ttf,New\n");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.popupView.findViewById(R.id.downfont).performClick();
		assertEquals("New", openedFontList(main).get(0).getDisplayName());
	}

	// failures: each its toast, the progress dialog closes, no font list
	@Test
	public void addFontsFailuresToastAndCloseTheProgressDialog() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Started and closed at once, so its URL points at a port where nothing answers.
		FontServerStub gone = FontServerStub.start(served, 0);
		gone.close();
		String[][] cases = { { gone.baseUrl(), "No network connection" }, { "nonsense:/", "URL error" },
				{ null, "Download failed" } };
		for (String[] c : cases) {
			// null starts the stub without writing an index, so the fetch finds no file.
			if (c[0] == null) serve(null);
			else LedConstants.fontServer = c[0];
			// The count before the click, so the wait ends on this case's own toast.
			int toasts = ShadowToast.shownToastCount();
			shadowOf(main).clickMenuItem(R.id.Add_Fonts);
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertFalse(main.importDialog.isShowing());
			assertNull(fontListStarted(main));
		}
	}

	// download, completion
	@Test
	public void fontButtonDownloadsFromTheServerIntoTheFontFolderAndShowsComplete() {
		// Nothing listens on this port; DownloadManager is shadowed, so the request is only
		// recorded, never fetched.
		LedConstants.fontServer = "http://127.0.0.1:8089/";
		FontActivity activity = fontActivity();
		status(activity, 0).performClick();
		idle();
		assertEquals("Pause", status(activity, 0).getText().toString());
		// pendingDownloads is static and holds the enqueued download ids.
		long id = (Long) FontActivity.pendingDownloads.get(0);
		ShadowDownloadManager.ShadowRequest request = request(id);
		assertEquals("http://127.0.0.1:8089/a.ttf", request.getUri().toString());
		// The destination is the font folder plus the file name from the index.
		assertEquals(new File(fonts, "a.ttf").toURI().getPath(), request.getDestination().getPath());
		finish(activity, id, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
		assertEquals("Complete", status(activity, 0).getText().toString());
		assertTrue(FontActivity.pendingDownloads.isEmpty());
	}

	// a failed download is removed; a file already there is not fetched again
	@Test
	public void failedDownloadIsRemovedAndAFileAlreadyThereIsNotFetched() throws Exception {
		FontActivity activity = fontActivity();
		status(activity, 1).performClick();
		long id = (Long) FontActivity.pendingDownloads.get(0);
		// An empty file stands in for the partial download, which a failure must delete.
		File partial = new File(fonts, "b.ttf");
		partial.createNewFile();
		finish(activity, id, DownloadManager.STATUS_FAILED);
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
		assertFalse(partial.exists());
		assertEquals("Download", status(activity, 1).getText().toString());

		// With a.ttf already present, the click neither enqueues nor fetches, and marks the row
		// complete.
		copyFont(new File(fonts, "a.ttf"));
		status(activity, 0).performClick();
		idle();
		assertEquals("File already exists", ShadowToast.getTextOfLatestToast());
		assertEquals("Complete", status(activity, 0).getText().toString());
		assertTrue(FontActivity.pendingDownloads.isEmpty());
	}

	// back with pending downloads asks; no stays, yes removes them and closes; none pending closes
	@Test
	public void backWithPendingDownloadsAsksToTerminateThem() {
		FontActivity activity = fontActivity();
		status(activity, 0).performClick();
		long id = (Long) FontActivity.pendingDownloads.get(0);
		back(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stop the downloads?", shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		// "No" keeps the activity open and leaves the request queued.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		assertNotNull(request(id));
		back(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		// "Yes" removes the request from the manager before finishing.
		assertNull(shadowOf(FontActivity.downloadManager).getRequest(id));

		FontActivity idleList = fontActivity();
		back(idleList);
		assertTrue(idleList.isFinishing());
	}

	@Test
	public void fontListWarnsWithoutNetworkOrOnMobileDataOnly() {
		FontActivity activity = fontActivity();
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		String[] expected = { "No network connection", "The phone is on mobile data. Connect to Wi-Fi to download fonts.",
				null };
		int[] types = { -1, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI };
		for (int i = 0; i < types.length; i++) {
			// Cleared each round, so a dialog from an earlier state is not read as this state's.
			ShadowAlertDialog.reset();
			// -1 stands for no active network; Wi-Fi should show no dialog at all.
			shadowOf(cm).setActiveNetworkInfo(types[i] < 0 ? null
					: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true,
							NetworkInfo.State.CONNECTED));
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(expected[i], dialog == null ? null : shadowOf(dialog).getMessage().toString());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadedFontJoinsTheMainFontListAndRendersThePreview() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		File font = new File(fonts, "fresh.ttf");
		copyFont(font);
		// The font is added after start, and pause then resume makes it appear in the list, at
		// position 5.
		controller.pause().resume();
		idle();
		Spinner spinner = MainActivity.fontSpinner;
		assertEquals("fresh.ttf", spinner.getItemAtPosition(5));
		Bitmap before = preview(main);
		spinner.setSelection(5);
		idle();
		// The new face changes the preview's pixels and is named in the program.
		assertFalse(before.sameAs(preview(main)));
		assertTrue(program(main).contains("fresh.ttf{)&(}"));
	}

	private void serve(String index) throws Exception {
		// With null the served folder is left as it is. The stub is started once per test and
		// reused afterwards.
		if (index != null) Files.write(new File(served, "fontsIndex.ttf").toPath(), index.getBytes("UTF-8"));
		if (server == null) server = FontServerStub.start(served, 0);
		LedConstants.fontServer = server.baseUrl();
	}

	private List<DownloadItem> openedFontList(MainActivity main) {
		Intent[] started = new Intent[1];
		// The array lets the lambda hand the intent back; the list travels as the serializable
		// "Font" extra.
		waitFor(() -> (started[0] = fontListStarted(main)) != null);
		return (List<DownloadItem>) started[0].getSerializableExtra("Font");
	}

	private static Intent fontListStarted(MainActivity main) {
		// Drains the started-activity queue and skips intents for other screens, so each one can
		// be read only once.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(FontActivity.class.getName())) return i;
		return null;
	}

	private FontActivity fontActivity() {
		// Two rows: row 0 is a.ttf and row 1 is b.ttf.
		ArrayList<DownloadItem> items = new ArrayList<>(
				Arrays.asList(new DownloadItem("a.ttf", "Font A"), new DownloadItem("b.ttf", "Font B")));
		Intent intent = new Intent().putExtra("Font", items);
		FontActivity activity = Robolectric.buildActivity(FontActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static Button status(FontActivity activity, int row) {
		// Idles first so the list's rows exist; getChildAt indexes only the rows laid out.
		idle();
		return (Button) activity.fontList.getChildAt(row).findViewById(R.id.status);
	}

	private static ShadowDownloadManager.ShadowRequest request(long id) {
		return shadowOf(shadowOf(FontActivity.downloadManager).getRequest(id));
	}

	/**
	 * Sets the shadowed request's status, then sends the completion broadcast that FontActivity
	 * listens for.
	 */
	private static void finish(FontActivity activity, long id, int status) {
		request(id).setStatus(status);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
	}

	private static void back(FontActivity activity) {
		// Both key down and key up are sent, since the back action fires on the full press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static Paint paint(MainActivity main) throws Exception {
		// textPaint is private, so it is read by reflection.
		Field field = DrawView.class.getDeclaredField("textPaint");
		field.setAccessible(true);
		return (Paint) field.get(main.drawView);
	}

	private static Bitmap preview(MainActivity main) {
		Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		main.drawView.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static String program(MainActivity main) throws Exception {
		// Draws first because the export reads the drawn preview; the whole file is decoded as
		// GBK.
		preview(main);
		main.drawView.exportProgram();
		return new String(Files.readAllBytes(new File(main.drawView.outputPath).toPath()), Charset.forName("GBK"));
	}

	private static void copyFont(File to) throws Exception {
		// The path is relative to the working directory, so tests must run from the module root.
		Files.copy(new File("src/main/assets/fonts/jdstj.ttf").toPath(), to.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Up to 200 rounds of 25 ms (about 5 s), idling before each check so posted callbacks run; if
	 * the time runs out, the test fails with "timed out".
	 */
	private static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
