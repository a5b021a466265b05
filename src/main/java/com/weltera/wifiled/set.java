/*
 * Settings screen for the LED panel size and control options. onCreate reads limits from the
 * "WelteRa" preferences and fills the width and height spinners with multiples of eight up to
 * maxWidth and maxHeight. It then restores the saved choices and shows or hides the advanced rows
 * according to fastFlag. The back key returns dataBuffer to the caller, and the upcard menu item
 * starts RomSendThread only when Wi-Fi is on and the connected SSID carries the "XB-" prefix.
 * Widget listeners are separate classes that receive this activity.
 */
package com.weltera.wifiled;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;

import com.xb2jianyi.wifiled.R;

import java.io.FileInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class set extends Activity {
	private Button okButton;
	/**
	 * Three 8-byte commands share the header 0xAA 0x55 0xAA 0x55 and a byte 7 of 4, and they
	 * differ only in byte 6. Bytes 4 and 5 stay zero, and onCreate sets every byte.
	 */
	byte[] commandPacket70;
	byte[] commandPacket79;
	byte[] commandPacket78;
	int[] dataBuffer;

	WifiHelper wifiHelper;
	Socket sendSocket;
	final String romPath = "/ROM.bin";
	FileInputStream firmwareStream;
	ProgressDialog progressDialog;

	Spinner oeSpinner;
	private Spinner heightSpinner;
	private Spinner widthSpinner;
	List heightItems;
	List widthItems;
	ArrayAdapter heightAdapter;
	ArrayAdapter widthAdapter;
	private int clockFlag;
	private int timeFlag;
	Button fastSetButton;
	Spinner fastSetSpinner;
	TableRow tab1Row;
	TableRow tab2Row;
	Spinner dataOeSpinner;
	Spinner colorSpinner;
	Spinner scanSpinner;
	boolean fastFlag = false;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	int controlType;
	int controlVersion;
	/**
	 * These are starting values only; onCreate replaces both from preferences before the spinners
	 * are built.
	 */
	int maxWidth = 512;
	int maxHeight = 256;
	int area;
	boolean enabled = true;

	/**
	 * Spinner item k holds 8*(k+1), so a value v is selected at position v/8 - 1, e.g. height 32
	 * at position 3. A saved value above the limit is clamped, written back and selected at the
	 * limit instead.
	 */
	private void applySavedSelection() {
		int height = this.prefs.getInt("height", 32);
		if (height > maxHeight) {
			this.prefsEditor.putInt("height", this.maxHeight);
			this.prefsEditor.commit();
			this.heightSpinner.setSelection(this.maxHeight / 8 - 1);
		} else {
			this.heightSpinner.setSelection(height / 8 - 1);
		}

		int width = this.prefs.getInt("width", 128);
		if (width > maxWidth) {
			this.prefsEditor.putInt("width", this.maxWidth);
			this.prefsEditor.commit();
			this.widthSpinner.setSelection(this.maxWidth / 8 - 1);
		} else {
			this.widthSpinner.setSelection(width / 8 - 1);
		}
	}

	/**
	 * Blocks the calling thread; an interrupt ends the wait early and is only printed.
	 */
	final void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds "8", "16", and so on, with maxWidth/8 and maxHeight/8 entries. Integer division drops
	 * any remainder, so area 65536 over height 48 gives maxWidth 1365 and 170 width items ending
	 * at 1360.
	 */
	private void populateSpinners() {
		this.widthItems = new ArrayList();
		int count = this.widthItems.size();
		while (count < this.maxWidth / 8) {
			this.widthItems.add(8 * (count + 1) + "");
			++count;
		}
		this.heightItems = new ArrayList();
		count = this.heightItems.size();
		while (count < this.maxHeight / 8) {
			this.heightItems.add(8 * (count + 1) + "");
			++count;
		}
		this.widthAdapter = new ArrayAdapter(this, R.layout.simple_myspinner,
				this.widthItems);
		this.widthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.widthSpinner.setAdapter(this.widthAdapter);
		this.heightAdapter = new ArrayAdapter(this, R.layout.simple_myspinner,
				this.heightItems);
		this.heightAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.heightSpinner.setAdapter(this.heightAdapter);
	}

	/**
	 * setResult must come before finish() for the caller to receive anything; the code is
	 * RESULT_CANCELED, but the intent still carries the buffer.
	 */
	final void finishWithResult() {
		Intent intent = new Intent();
		// The caller reads the eight-int buffer under the extra key "HelloWorld".
		intent.putExtra("HelloWorld", this.dataBuffer);
		this.setResult(RESULT_CANCELED, intent);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set);
		this.oeSpinner = (Spinner) findViewById(R.id.OE);
		this.okButton = (Button) this.findViewById(R.id.OK);
		this.fastSetButton = (Button) this.findViewById(R.id.fastsetbutton);
		this.dataOeSpinner = (Spinner) findViewById(R.id.dataOE);
		this.colorSpinner = (Spinner) findViewById(R.id.color);
		this.scanSpinner = (Spinner) this.findViewById(R.id.scan);
		this.widthSpinner = (Spinner) this.findViewById(R.id.width1);
		this.heightSpinner = (Spinner) this.findViewById(R.id.height1);
		this.fastSetSpinner = (Spinner) this.findViewById(R.id.fastsetspinner);
		this.tab1Row = (TableRow) findViewById(R.id.tab1);
		this.tab2Row = (TableRow) findViewById(R.id.tab2);
		this.dataBuffer = new int[8];
		this.wifiHelper = new WifiHelper(this);
		this.commandPacket70 = new byte[8];
		this.commandPacket70[0] = (byte) 170;
		this.commandPacket70[1] = (byte) 85;
		this.commandPacket70[2] = (byte) 170;
		this.commandPacket70[3] = (byte) 85;
		this.commandPacket70[6] = (byte) 112;
		this.commandPacket70[7] = (byte) 4;
		this.commandPacket79 = new byte[8];
		this.commandPacket79[0] = (byte) 170;
		this.commandPacket79[1] = (byte) 85;
		this.commandPacket79[2] = (byte) 170;
		this.commandPacket79[3] = (byte) 85;
		this.commandPacket79[6] = (byte) 121;
		this.commandPacket79[7] = (byte) 4;
		this.commandPacket78 = new byte[8];
		this.commandPacket78[0] = (byte) 170;
		this.commandPacket78[1] = (byte) 85;
		this.commandPacket78[2] = (byte) 170;
		this.commandPacket78[3] = (byte) 85;
		this.commandPacket78[6] = (byte) 120;
		this.commandPacket78[7] = (byte) 4;

		this.oeSpinner.setOnItemSelectedListener(new OeSpinnerListener(this));
		this.okButton.setOnClickListener(new OkClickListener(this));
		this.dataOeSpinner
				.setOnItemSelectedListener(new DataOeSpinnerListener(this));
		this.colorSpinner
				.setOnItemSelectedListener(new ColorSpinnerListener(this));
		this.scanSpinner
				.setOnItemSelectedListener(new ScanSpinnerListener(this));
		this.fastSetButton.setOnClickListener(new AdvancedToggleListener(this));
		this.fastSetSpinner
				.setOnItemSelectedListener(new FastSetSpinnerListener(this));
		this.prefs = this.getSharedPreferences("WelteRa", MODE_PRIVATE);
		this.prefsEditor = this.prefs.edit();
		this.area = this.prefs.getInt("area", 65536);
		this.maxHeight = this.prefs.getInt("maxHeight", 64);

		this.fastFlag = this.prefs.getBoolean("fastflag", false);
		int height = this.prefs.getInt("height", 32);
		if (height == 0) {
			height = 32;
		}

		// The width limit comes from the area budget: with the defaults, 65536 / 32 gives 2048.
		// The zero check above keeps this division from throwing.
		this.maxWidth = this.area / height;
		this.clockFlag = this.prefs.getInt("clockFlag", 0);
		this.timeFlag = this.prefs.getInt("timeFlag", 0);
		// Must follow the reads of area, maxHeight and height, since the item lists are sized from
		// maxWidth and maxHeight.
		this.populateSpinners();
		this.widthSpinner
				.setOnItemSelectedListener(new WidthSpinnerListener(this));
		this.heightSpinner
				.setOnItemSelectedListener(new HeightSpinnerListener(this));
		// Runs after the adapters exist, so the computed positions index into filled lists.
		this.applySavedSelection();
		// fastFlag shows both advanced rows and grays out the quick-setting spinner as not
		// clickable; otherwise the rows are hidden and that spinner is white and clickable.
		if (this.fastFlag) {
			this.tab1Row.setVisibility(View.VISIBLE);
			this.tab2Row.setVisibility(View.VISIBLE);
			this.fastSetButton.setText(R.string.Quick_Settings);
			this.fastSetSpinner.setClickable(false);
			this.fastSetSpinner.setBackgroundColor(Color.GRAY);
		} else {
			this.tab1Row.setVisibility(View.GONE);
			this.tab2Row.setVisibility(View.GONE);
			this.fastSetButton.setText(R.string.Advanced_Settings);
			this.fastSetSpinner.setClickable(true);
			this.fastSetSpinner.setBackgroundColor(Color.WHITE);
		}

		this.fastSetSpinner.setSelection(this.prefs
				.getInt("fastsetspinner", 0));
		this.controlType = this.prefs.getInt("controlType", 100);
		this.controlVersion = this.prefs.getInt("controlversion", 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.set, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back delivers the result first; super then runs its default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finishWithResult();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// With Wi-Fi off, the warning is shown, Wi-Fi is switched on and the click is reported as
		// unhandled, so no upload starts.
		if (!this.wifiHelper.getWifiManager().isWifiEnabled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setIcon(R.drawable.ic_action_warning)
					.setTitle(
							this.getResources().getString(R.string.Warning)
									+ "!")
					.setMessage(
							this.getResources().getString(
									R.string.Turning_WIFI_on)
									+ "...");
			builder.create().show();
			this.wifiHelper.openWifi();
		} else {
			String ssid = this.wifiHelper.getConnectionInfo().getSSID();
			// The prefix may sit at index 0 or at index 1, the latter covering an SSID wrapped in
			// quotes as Android reports it; the length check keeps substring(1, prefixLength + 1)
			// in bounds.
			if ((ssid != null)
					&& (ssid.length() >= ProtocolConfig.prefixLength + 1)
					&& ((ssid.substring(0, ProtocolConfig.prefixLength).equals("XB-")) || (ssid
							.substring(1, ProtocolConfig.prefixLength + 1).equals("XB-"))))
				switch (item.getItemId()) {
				case R.id.upcard:
					// The dialog is assigned before RomSendThread starts, so progressDialog is
					// already set when the thread begins.
					this.progressDialog = ProgressDialog.show(this,
							getResources().getString(R.string.sending),
							getResources().getString(R.string.sending_1)+"...");

					new RomSendThread(this).start();
					handled = true;
					break;
				default:
					handled = super.onOptionsItemSelected(item);
					break;

				}
			else {
				// Any other network, or a null SSID, only shows the select-control-card warning
				// and returns false.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
						.setIcon(R.drawable.ic_action_warning)
						.setTitle(
								this.getResources().getString(R.string.Warning)
										+ "!")
						.setMessage(
								this.getResources().getString(
										R.string.Please_select_the_control_card)
										+ "!");
				builder.create().show();
			}
		}

		return handled;
	}

}
