/*
 * Edits two daily on/off timers for the LED card and keeps them in the WelteRa preferences.
 * onCreate builds a fresh copy of the timer command frame, and bindViews then loads the saved
 * checkbox and picker values and wires the listeners. buildPacket writes the checked timers into
 * that frame. checkWifiAndCard tests that Wi-Fi is on and that the phone is joined to a card's
 * network. Leaving by the back key or the home button saves the pickers and closes the screen.
 */
package com.weltera.wifiled;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.xb2jianyi.wifiled.R;

import java.net.Socket;
import java.util.ArrayList;

public class Dskgj extends Activity {

	Button modifyButton;
	Button cancelButton;
	CheckBox timer1Check;
	CheckBox timer2Check;
	TimePicker openTime1;
	TimePicker closeTime1;
	TimePicker openTime2;
	TimePicker closeTime2;
	SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	byte[] packet;
	ProgressDialog progressDialog;
	SendResultHandler handler;
	Socket socket;
	private WifiHelper wifiHelper;

	private void initWifiHelper() {
		wifiHelper = new WifiHelper(this);
		wifiHelper.init();
	}

	/**
	 * Posts only an id to handler, which runs it on the thread that created the handler (the UI
	 * thread, in onCreate), so callers on other threads may use it.
	 */
	void sendMessage(int messageId) {
		Message msg = handler.obtainMessage(messageId);
		handler.sendMessage(msg);
	}

	/**
	 * An interruption ends the wait early and is only logged, never passed on.
	 */
	void sleep(long sleepTime) {
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void bindViews() {
		modifyButton = (Button) findViewById(R.id.ds_modify);
		cancelButton = (Button) findViewById(R.id.ds_quxiao);
		timer1Check = (CheckBox) findViewById(R.id.openCheckBox1);
		timer2Check = (CheckBox) findViewById(R.id.openCheckBox2);
		openTime1 = (TimePicker) findViewById(R.id.openTimePicker1);
		closeTime1 = (TimePicker) findViewById(R.id.closeTimePicker1);
		openTime2 = (TimePicker) findViewById(R.id.openTimePicker2);
		closeTime2 = (TimePicker) findViewById(R.id.closeTimePicker2);
		openTime1.setIs24HourView(true);
		closeTime1.setIs24HourView(true);
		openTime2.setIs24HourView(true);
		closeTime2.setIs24HourView(true);
		// Unsaved values default to hour 0, minute 0 and unchecked, which is also what
		// saveAndFinish stores for a cleared timer.
		prefs = getSharedPreferences("WelteRa", MODE_PRIVATE);
		editor = prefs.edit();
		timer1Check.setChecked(prefs.getBoolean("openCheckBox1State", false));
		timer2Check.setChecked(prefs.getBoolean("openCheckBox2State", false));

		openTime1.setCurrentHour(prefs.getInt("open1hour", 0));
		openTime1.setCurrentMinute(prefs.getInt("open1minute", 0));

		closeTime1.setCurrentHour(prefs.getInt("close1hour", 0));
		closeTime1.setCurrentMinute(prefs.getInt("close1minute", 0));

		openTime2.setCurrentHour(prefs.getInt("open2hour", 0));
		openTime2.setCurrentMinute(prefs.getInt("open2minute", 0));

		closeTime2.setCurrentHour(prefs.getInt("close2hour", 0));
		closeTime2.setCurrentMinute(prefs.getInt("close2minute", 0));

		// The pickers of an unchecked timer start disabled, so the screen matches the saved state.
		if (timer1Check.isChecked()) {
			openTime1.setEnabled(true);
			closeTime1.setEnabled(true);
		} else {
			openTime1.setEnabled(false);
			closeTime1.setEnabled(false);
		}
		if (timer2Check.isChecked()) {
			openTime2.setEnabled(true);
			closeTime2.setEnabled(true);
		} else {
			openTime2.setEnabled(false);
			closeTime2.setEnabled(false);
		}

		timer1Check.setOnClickListener(new Timer1CheckListener(this));
		timer2Check.setOnClickListener(new Timer2CheckListener(this));

		modifyButton.setOnClickListener(new SetTimeSendListener(this));

		cancelButton.setOnClickListener(new SendClickListener(this));
	}

	/**
	 * Returns true only when Wi-Fi is on and the SSID starts with XB- at offset 0 or 1; the
	 * offset-1 case accepts a name wrapped in the leading quote that WifiInfo adds to UTF-8 SSIDs.
	 * If Wi-Fi is off, it warns, runs wifiHelper.init again and returns false. A non-matching name
	 * also warns and returns false.
	 */
	final boolean checkWifiAndCard() {
		// wifi是否打开
		if (!wifiHelper.getWifiManager().isWifiEnabled()) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setIcon(R.drawable.ic_action_warning)
					.setTitle(R.string.Warning)
					.setMessage(
							getResources().getString(R.string.Turning_WIFI_on)
									+ "...");
			ab.create().show();
			wifiHelper.init();

		}
		// 名称验证
		else {
			String ssid = wifiHelper.getWifiInfo().getSSID();

			// Requiring at least prefixLength + 1 characters keeps both substring calls in range,
			// so a bare three-character SSID XB- is rejected.
			if (ssid != null
					&& ssid.length() >= ProtocolConfig.prefixLength + 1
					&& (ssid.substring(0, ProtocolConfig.prefixLength).equals("XB-") || ssid
							.substring(1, ProtocolConfig.prefixLength + 1).equals(
									"XB-"))) {
				return true;
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setIcon(R.drawable.ic_action_warning)
						.setTitle(R.string.Warning)
						.setMessage(R.string.Please_select_the_control_card);
				ab.create().show();
				return false;
			}

		}
		return false;
	}

	final void buildPacket() {

		// eight time bytes (hour, minute) default to 0xff, last byte holds the open/close flags
		int[] buff = { 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0x00 };
		ArrayList list = new ArrayList();

		if (timer1Check.isChecked()) {
			// Times are packed as hour*100+minute, so 22:15 becomes 2215, and they are split back
			// below with / 100 and % 100.
			int i = openTime1.getCurrentHour() * 100
					+ openTime1.getCurrentMinute();
			int j = closeTime1.getCurrentHour() * 100
					+ closeTime1.getCurrentMinute();
			list.add(i);
			list.add(j);
		}
		if (timer2Check.isChecked()) {
			int i = openTime2.getCurrentHour() * 100
					+ openTime2.getCurrentMinute();
			int j = closeTime2.getCurrentHour() * 100
					+ closeTime2.getCurrentMinute();
			list.add(i);
			list.add(j);
		}

		// Checked timers fill the slots in order, not by timer number: with only timer 2 checked,
		// its times land in bytes 0 to 3 with flag 0x08. With both checked and 07:30 to 22:15
		// first, bytes 0 to 3 get 7, 30, 22 and 15. The open entries at t 0 and 2 set 0x08 and
		// 0x02, so byte 8 becomes 0x0A, and unused slots stay 0xff.
		for (int t = 0; t < list.size(); t++) {
			int time = (Integer) list.get(t);

			buff[t * 2] = time / 100;

			buff[t * 2 + 1] = time % 100;

			int state = buff[8];

			state |= t % 2 == 0 ? 0x08 >> t : 0x00;

			buff[8] = state;

		}

		// The nine bytes overwrite packet positions 7 to 15, leaving the first seven bytes and the
		// final byte unchanged.
		for (int i = 0; i < buff.length; i++) {
			packet[i + 7] = (byte) buff[i];			
			
		}
		

	}

	/**
	 * A cleared timer is stored as zeros and false rather than kept, so it reopens unchecked at
	 * 00:00.
	 */
	private void saveAndFinish() {

		if (timer1Check.isChecked()) {

			editor.putInt("open1hour", openTime1.getCurrentHour());
			editor.putInt("open1minute", openTime1.getCurrentMinute());

			editor.putInt("close1hour", closeTime1.getCurrentHour());
			editor.putInt("close1minute", closeTime1.getCurrentMinute());

			editor.putBoolean("openCheckBox1State", true);

			editor.commit();
		} else {
			editor.putInt("open1hour", 0);
			editor.putInt("open1minute", 0);

			editor.putInt("close1hour", 0);
			editor.putInt("close1minute", 0);

			editor.putBoolean("openCheckBox1State", false);
			editor.commit();
		}

		if (timer2Check.isChecked()) {
			editor.putInt("open2hour", openTime2.getCurrentHour());
			editor.putInt("open2minute", openTime2.getCurrentMinute());

			editor.putInt("close2hour", closeTime2.getCurrentHour());
			editor.putInt("close2minute", closeTime2.getCurrentMinute());

			editor.putBoolean("openCheckBox2State", true);

			editor.commit();
		} else {
			editor.putInt("open2hour", 0);
			editor.putInt("open2minute", 0);

			editor.putInt("close2hour", 0);
			editor.putInt("close2minute", 0);

			editor.putBoolean("openCheckBox2State", false);
			editor.commit();
		}

		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dskgj);
		// Same bytes as ProtocolConfig.command0D, built per activity so buildPacket can fill the
		// payload without altering the shared constant.
		packet = new byte[] { -86, 85, -86, 85, 0x00, 0x00, 13, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 4 };

		progressDialog = new ProgressDialog(this);
		handler = new SendResultHandler(this);
		initWifiHelper();
		// bindViews needs the layout from setContentView, and it sets prefs and editor, which
		// saveAndFinish depends on.
		bindViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
		}
		return super.onKeyDown(keyCode, event);

	}

	// 响应ActionBar上的按钮
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {

		case android.R.id.home:
			saveAndFinish();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}
}
