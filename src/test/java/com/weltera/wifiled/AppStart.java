/*
 * Starts the app as a phone would, against a CardStub card on this machine. The card listens on a
 * free port that ProtocolConfig is pointed at, and the phone's Wi-Fi is given the card's SSID and
 * a BSSID. The launcher activity Logo runs, and two seconds of main-looper time let it start
 * MainActivity, which is then built from that intent. A connected-Wi-Fi broadcast follows, so the
 * app reads the card. Finally the main screen's state is printed.
 */
package com.weltera.wifiled;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Spinner;

import com.xb2jianyi.wifiled.R;

import java.time.Duration;

import ledstub.CardStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app as a phone would, on Robolectric as its host. Not part of the test run;
 * README: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// the host's part: the card stand-in on this machine, and the phone's Wi-Fi joined to its network
		CardStub card = CardStub.start(0);
		ProtocolConfig.cardHost = "127.0.0.1";
		ProtocolConfig.cardPort = card.port();
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is quoted as the platform reports it, and it matches the card's name.
		shadowOf(info).setSSID("\"" + card.name + "\"");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(wifi).setConnectionInfo(info);

		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Logo logo = Robolectric.buildActivity(Logo.class, launcher).setup().get();
		// Two seconds of looper time let the delayed start of the next screen run;
		// getNextStartedActivity then returns its intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity())
				.setup().get();
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Set through reflection so the broadcast's NetworkInfo reports the type name WIFI.
		ReflectionHelpers.setField(network, "mTypeName", "WIFI");
		context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
		// Runs the receiver and the card read it triggers before anything is printed.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== main screen ==");
		System.out.println("message: " + main.messageEdit.getText());
		System.out.println("preview: " + main.drawView.getLedWidth() + " x " + main.drawView.getLedHeight()
				+ ", text \"" + main.drawView.text + "\"");
		// The labels hold CRLF line breaks, replaced so each prints on one line.
		System.out.println("send button: " + main.sendButton.getText().toString().replace("\r\n", " "));
		System.out.println("select button: " + main.selectButton.getText().toString().replace("\r\n", " "));
		int[] spinners = { R.id.fontselect, R.id.sizeselect, R.id.fontcolorselect, R.id.showselect,
				R.id.speedselect, R.id.stopselect, R.id.Font_switch, R.id.Font_Reverse, R.id.ProgramLace,
				R.id.LaceMove, R.id.LaceSpeed, R.id.Background, R.id.bkColor };
		for (int id : spinners) {
			Spinner spinner = (Spinner) main.findViewById(id);
			Object item = spinner.getSelectedItem();
			System.out.println(main.getResources().getResourceEntryName(id) + ": "
					+ (item instanceof java.util.Map ? "lace " + spinner.getSelectedItemPosition() : item));
		}
		// The app caches what it read from the card under the connection's BSSID; null means no
		// read took place.
		CardInfo cardInfo = (CardInfo) ProtocolConfig.cache.get(info.getBSSID());
		System.out.println("card: " + (cardInfo == null ? "not read" : cardInfo.getVersion()));
		card.close();
	}
}
