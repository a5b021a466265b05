/*
 * Runs the main screen of an app that lays out scrolling text for an LED controller card reached
 * over Wi-Fi, and exchanges byte frames with that card. onCreate finds the views, wires their
 * listeners, builds the fixed command frames and restores choices from the "WelteRa" preferences.
 * The panel geometry and modes live in those preferences and are copied into header bytes of
 * frameBuffer and into the DrawView. Most frames start with -86,85,-86,85 and end with 4. They go
 * out through sendWithRetry, which checks Wi-Fi and SSID first and answers password requests from
 * the card. readCardInfo and readFromLed copy configuration from the card back into preferences
 * and views. onResume and onPause pair the network monitor start/stop with registering and
 * unregistering the Wi-Fi receiver.
 */
package com.weltera.wifiled;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.xb2jianyi.wifiled.R;

import download.FontDownloader;
import model.DownloadItem;
import model.DownloadState;
import fontindex.FontIndexParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends android.support.v4.app.FragmentActivity implements View.OnTouchListener {
   /**
    * Static list of font names that backs fontAdapter; refreshFontSpinner clears and refills it
    * from MyApp, so other code holding this reference sees the new contents.
    */
   public static ArrayList fontList;
   public static Spinner fontSpinner;
   public static String externalPath = null;
   static ArrayList cachedFonts = null;
   static ArrayList fontBackup = null;
   PopupWindow popupWindow;
   View popupView;
   LinearLayout contentLayout;
   Spinner dateSpinner;
   Spinner weekSpinner;
   Spinner timeSpinner;
   /**
    * Restored from the "controlType" preference in restorePreferences.
    */
   byte controlType;
   int touchX;
   int touchY;
   DeviceStatusHandler statusHandler;
   ArrayAdapter sizeAdapter;
   ArrayAdapter fontAdapter;
   DownloadResultHandler fontDownloadListener;
   Spinner sizeSpinner;
   private Spinner showSpinner;
   private Spinner speedSpinner;
   private Spinner stopSpinner;
   Socket ledSocket;
   PrintStream ledStream;
   /**
    * Frame sent to the card: initCanvasSize sizes it from the DrawView geometry, and header bytes
    * 13 to 16 and 48 carry color mode, output enable, data mode, fast-set mode and border
    * settings.
    */
   byte[] frameBuffer;
   private int canvasWidth;
   private int canvasHeight;
   private int frameLength;
   /**
    * Eight-byte command frame filled in onCreate; buildFileHeader uses ProtocolConfig.command78,
    * not this field.
    */
   private byte[] command78;
   byte[] openCommand;
   byte[] closeCommand;
   byte[] timeCommand;
   private byte[] command84;
   private byte[] command83;
   byte[] command86;
   byte[] command0A;
   private byte[] command0D;
   private byte[] command82;
   WifiHelper wifiHelper;
   private WifiInfo wifiInfo;
   Button selectButton;
   private int[] settingsArray;
   private int[] backgroundArray;
   ProgressDialog importDialog;
   ConnectivityManager connectivityManager;
   NetworkMonitor networkMonitor;
   ZoomControls zoomControls;
   LinearLayout contentGroup;
   Spinner rotateSpinner;
   Spinner reverseSpinner;
   ImageButton fontButton;
   ImageButton historyButton;
   List allPics;
   List narrowPics;
   List firstPics;
   IntentFilter wifiFilter;
   WifiStateReceiver wifiReceiver;
   private File appDir;
   Button sendButton;
   EditText messageEdit;
   private EditText passwordEdit;
   DrawView drawView;
   private Spinner laceSpinner;
   private Spinner laceMoveSpinner;
   private Spinner backgroundSpinner;
   private Spinner bkColorSpinner;
   private Spinner laceSpeedSpinner;
   SharedPreferences settingsPrefs;
   SharedPreferences.Editor prefsEditor;
   private SharedPreferences fontPrefs;
   private SharedPreferences.Editor fontPrefsEditor;
   private ImageButton upButton;
   private ImageButton downButton;
   Spinner fontColorSpinner;
   /**
    * Position in fontColorSpinner; refreshColorSpinner resets it to 0 when the color list for the
    * current mode is shorter than it.
    */
   int fontColorIndex;
   private TextView ssidText;
   EditText newPasswordEdit;
   EditText confirmPasswordEdit;
   EditText newNameEdit;
   private ImageButton clockButton;
   private ImageButton timeButton;
   private long lastBackPressTime;
   AlertDialog.Builder dialogBuilder;
   int dragX;
   int dragY;
   DeviceStatusHandler uiHandler;
   ConnectionStateHandler messageHandler;
   ProgressDialog sendDialog;
   ProgressDialog waitDialog;
   List itemList;
   private final String languageAction = "com.rhxtest.wifiled.language";
   final String romPath = "/LedRom";
   final String checksumFileName = "sum.bin";
   final String tempFileName = "/tmp.bin";
   String lastSsid = "";
   /**
    * onDestroy closes ledSocket and ledStream only when this is 1.
    */
   private int connectionState = 0;
   boolean borderEnabled = false;
   byte borderDirection = 0;
   byte borderColorIndex = 1;
   private int retryCount = 0;
   private String userSsid = null;
   private boolean hasUserSsid = false;
   /**
    * Same value that buildPasswordPacket falls back to when no password is saved for the current
    * SSID.
    */
   String defaultPassword = "12345678";
   boolean firstLaunch = true;
   boolean firstResume = true;
   /**
    * The defaults 320 and 32 match the preference fallbacks; readCardInfo overwrites these six
    * fields from the card's reply.
    */
   int ledWidth = 320;
   int ledHeight = 32;
   int colorMode = 0;
   int outputEnable = 1;
   int dataMode = 0;
   int fastSetMode = 1;
   int maxHeight = 300;
   private int lastStatus = 0;
   int defaultFontSize = 12;
   ArrayList sizeList = null;
   boolean fontsLoaded = false;
   Object lock = new Object();
   boolean busy = false;
   ArrayList stringHistory = null;
   int historyIndex = 0;
   ArrayList fontIndexList = null;
   Boolean wifiChecked = false;
   boolean restoring = false;
   String lastReadSsid = "";
   String lastError = "";
   boolean permissionAsked = false;
   boolean sendInProgress = false;
   boolean wifiDialogShown = false;
   List scanResults;
   boolean fontBold = false;
   /**
    * The order matters: onRequestPermissionsResult reads entries by index, with 0 and 1 as
    * location, 2 and 3 as Wi-Fi, 4 as internet, 7 as vibrate and 8 as storage.
    */
   private String[] permissions = new String[] {
         Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
         Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
         Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
         Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.VIBRATE,
         Manifest.permission.WRITE_EXTERNAL_STORAGE
   };
   
   /**
    * Opens a vendor security screen for this package with request code 1000. If that intent can't
    * be started, it falls back to the standard app details page from appDetailsIntent.
    */
   final void openMeizuSecurity() {
      try {
         Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         intent.putExtra("packageName", getPackageName());
         startActivityForResult(intent, 1000);
      }catch(Exception e) {
         e.printStackTrace();
         startActivityForResult(appDetailsIntent(), 1000);
      }
   }
   
   /**
    * Targets a vendor permission manager activity by explicit component. Any exception falls back
    * to the standard app details settings page.
    */
   final void openHuaweiPermissions() {
      try {
         Intent intent = new Intent();
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.setComponent(new ComponentName("com.huawei.systemmanager",
               "com.huawei.permissionmanager.ui.MainActivity"));
         startActivityForResult(intent, 1000);
      }catch(Exception e) {
         e.printStackTrace();
         startActivityForResult(appDetailsIntent(), 1000);
      }
   }
   
   /**
    * From API 9 the platform's app details action with a "package:" URI is used; the else branch
    * covers every older level by naming the settings component directly.
    */
   final Intent appDetailsIntent() {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if(Build.VERSION.SDK_INT >= 9) {
         intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
         intent.setData(Uri.fromParts("package", getPackageName(), null));
      }else if(Build.VERSION.SDK_INT <= 8) {
         intent.setAction(Intent.ACTION_VIEW);
         intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
         intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
      }
      return intent;
   }
   
   /**
    * Asks the card for its configuration with ProtocolConfig.command70 and accepts only a reply
    * that isValidCardInfo passes. The decoded geometry and modes go into the fields, and a
    * CardInfo is cached under the current BSSID. Returns true as soon as one reply is accepted.
    */
   final boolean readCardInfo() {
      boolean result = false;
      int attempt = 0;
      byte[] receivedData;
      do {
         receivedData = sendWithRetry(ProtocolConfig.command70);
         if(isValidCardInfo(receivedData)) {
            // When the first three bytes are all 0xFF the card reports no geometry, so the saved
            // preferences are used instead of the reply.
            if((receivedData[0] & 0xFF) != 255 || (receivedData[1] & 0xFF) != 255 || (receivedData[2] & 0xFF) != 255) {
               // Bytes are signed in Java; adding 256 to a negative byte gives its unsigned value.
               // For example, bytes 0x01 and 0x40 give 256 + 64 = 320.
               int width = ((receivedData[0] & 0x80) == 0 ? receivedData[0] << 8 : receivedData[0] + 256 << 8)
                     + ((receivedData[1] & 0x80) == 0 ? (int) receivedData[1] : receivedData[1] + 256);
               int heightHigh = ((receivedData[2] & 0x80) == 0 ? receivedData[2] << 8 : receivedData[2] + 256 << 8);
               int height = ((receivedData[3] & 0x80) == 0 ? (int) receivedData[3] : receivedData[3] + 256) + heightHigh;
               // Out-of-range sizes fall back to 320 by 32 rather than failing the read.
               if(width > 20000 || width < 8) {
                  width = 320;
               }
               if(height > 512 || height <= 0) {
                  height = 32;
               }
               // bytes 4..6: color (up to 2), output enable, data mode
               for(int i = 4; i <= 6; i++) {
                  // Byte 4 may be 0 to 2 and bytes 5 and 6 may be 0 or 1; anything else, including
                  // a negative byte, is replaced by 0.
                  if(receivedData[i] > (i == 4 ? 2 : 1) || receivedData[i] < 0) {
                     receivedData[i] = 0;
                  }
               }
               // Mode byte 15 halves both sizes, so 640 by 64 from the card becomes 320 by 32.
               if(receivedData[7] == 15) {
                  width /= 2;
                  height /= 2;
               }
               ledWidth = width;
               ledHeight = height;
               outputEnable = receivedData[5];
               dataMode = receivedData[6];
               // Card mode codes 15, 17, 18, 20 and 21 map to setting values 10 to 14; the codes 0
               // to 9 are kept unchanged. checkConfigChanged applies the same mapping to
               // fastSetMode.
               fastSetMode = receivedData[7];
               if(receivedData[7] == 15) {
                  fastSetMode = 10;
               }else if(receivedData[7] == 17) {
                  fastSetMode = 11;
               }else if(receivedData[7] == 18) {
                  fastSetMode = 12;
               }else if(receivedData[7] == 20) {
                  fastSetMode = 13;
               }else if(receivedData[7] == 21) {
                  fastSetMode = 14;
               }
               colorMode = receivedData[4];
            }else {
               ledWidth = settingsPrefs.getInt("width", 320);
               ledHeight = settingsPrefs.getInt("height", 32);
               colorMode = settingsPrefs.getInt("color", 0);
               outputEnable = settingsPrefs.getInt("OE", 1);
               dataMode = settingsPrefs.getInt("data", 0);
               fastSetMode = settingsPrefs.getInt("fastsetspinner", 1);
            }
            // The version string is the model name from cardNameFor followed by " v", then byte 10
            // minus 16 in hex and byte 11 as two hex digits. For example, 0x12 and 0x05 give
            // "v2.05".
            CardInfo cardInfo = new CardInfo();
            cardInfo.setBssid(wifiHelper.getConnectionInfo().getBSSID());
            cardInfo.setModelCode(receivedData[9]);
            cardInfo.setVersion(cardNameFor(receivedData[9])
                  + String.format("  v%x.%02x", receivedData[10] - 16, receivedData[11]));
            ProtocolConfig.cache.put(cardInfo.getBssid(), cardInfo);
            result = true;
            return result;
         }
      } while(receivedData != null && ++attempt < 3);
      return result;
   }
   
   /**
    * Shows the "config changed" dialog only if the current width, height, color mode or normalized
    * fast-set mode differ from the saved preferences. Output enable and data mode are not
    * compared.
    */
   final void checkConfigChanged() {
      Resources resources = getResources();
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(resources.getString(R.string.Config_is_Changed));
      builder.setPositiveButton(resources.getString(R.string.Determine), new SaveSettingsListener(this));
      builder.setNegativeButton(resources.getString(R.string.Cancel), new ConfigChangedCancelListener(this));
      AlertDialog dialog = builder.create();
      int mode = fastSetMode;
      // Normalizes mode codes 15, 17, 18, 20 and 21 to 10 to 14, as readCardInfo does, so the
      // value can be compared with the stored spinner value.
      if(mode == 15) {
         mode = 10;
      }else if(mode == 17) {
         mode = 11;
      }else if(mode == 18) {
         mode = 12;
      }else if(mode == 20) {
         mode = 13;
      }else if(mode == 21) {
         mode = 14;
      }
      if(ledWidth != settingsPrefs.getInt("width", 320) || ledHeight != settingsPrefs.getInt("height", 32)
            || colorMode != settingsPrefs.getInt("color", 0) || mode != settingsPrefs.getInt("fastsetspinner", 1)) {
         dialog.show();
      }
   }
   
   /**
    * Starts the settings activity with request code 0, which onActivityResult handles. The cached
    * card version for the current BSSID is passed along when a cache entry exists.
    */
   private void openSettings() {
      Intent intent = new Intent(this, setnew.class);
      CardInfo cardInfo = (CardInfo) ProtocolConfig.cache.get(wifiHelper.getConnectionInfo().getBSSID());
      if(cardInfo != null) {
         // On an "XB-" network, a cached entry without a version causes the card to be read again
         // before the entry is looked up a second time.
         if(wifiHelper.getConnectionInfo().getSSID().contains("XB-") && cardInfo.getVersion() == null) {
            readCardInfo();
            cardInfo = (CardInfo) ProtocolConfig.cache.get(wifiHelper.getConnectionInfo().getBSSID());
         }
         intent.putExtra("cardVersion", cardInfo.getVersion());
      }
      startActivityForResult(intent, 0);
   }
   
   /**
    * Builds a password frame from the password saved under the current SSID as key, defaulting to
    * "12345678". The layout is the common header, two zero bytes, command -127, a length byte, the
    * password bytes and a trailing 4. "12345678" gives a 17-byte frame.
    */
   final byte[] buildPasswordPacket() {
      String password = settingsPrefs.getString(getSsid(), "12345678");
      byte[] result = new byte[password.length() + 9];
      result[0] = -86;
      result[1] = 85;
      result[2] = -86;
      result[3] = 85;
      result[4] = 0;
      result[5] = 0;
      result[6] = -127;
      // The length byte counts characters while the copy uses getBytes(), so the two agree only
      // when each character encodes to one byte.
      result[7] = (byte) password.length();
      byte[] passBytes = password.getBytes();
      for(int offset = 0; offset < passBytes.length; offset++)
         result[offset + 8] = passBytes[offset];
      result[result.length - 1] = 4;
      return result;
   }
   
   /**
    * Fills timeCommand with a 15-byte clock frame: command 7 at index 6, then second, minute,
    * hour, day of month, month, weekday and two-digit year at indices 7 to 13. The menu's timing
    * entry calls this right before sending, so the time is current.
    */
   final void buildTimePacket() {
      Time time = new Time();
      time.setToNow();
      byte second = (byte) time.second;
      byte minute = (byte) time.minute;
      byte hour = (byte) time.hour;
      byte monthDay = (byte) time.monthDay;
      // Time counts months from 0, so one is added to send 1 to 12.
      byte month = (byte) (time.month + 1);
      byte weekDay = (byte) time.weekDay;
      byte year = (byte) (time.year - 2000);
      byte[] packet = new byte[15];
      packet[0] = -86;
      packet[1] = 85;
      packet[2] = -86;
      packet[3] = 85;
      packet[6] = 7;
      packet[7] = second;
      packet[8] = minute;
      packet[9] = hour;
      packet[10] = monthDay;
      packet[11] = month;
      packet[12] = weekDay;
      packet[13] = year;
      packet[14] = 4;
      timeCommand = packet;
   }
   
   /**
    * Shows the border dialog. Its buttons and both spinners report to listener classes, and the
    * direction spinner starts at the saved "move" value, or 2 if none is saved.
    */
   final void showBorderDialog() {
      LinearLayout borderLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.border, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setView(borderLayout).setNegativeButton(R.string.Revocation, new BorderCancelListener(this))
            .setPositiveButton(R.string.add, new BorderAddListener(this));
      builder.create().show();
      Spinner directionSpinner = (Spinner) borderLayout.findViewById(R.id.borderDirection);
      directionSpinner.setSelection(settingsPrefs.getInt("move", 2));
      directionSpinner.setOnItemSelectedListener(new BorderDirectionListener(this));
      ((Spinner) borderLayout.findViewById(R.id.bordercolor)).setOnItemSelectedListener(new BorderColorListener(this));
   }
   
   /**
    * Shows the password change dialog. The two new-password fields are kept in fields so the
    * confirm listener can read them after the dialog is shown.
    */
   final void showChangePasswordDialog() {
      LinearLayout passwordLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.changewifipassword, null);
      AlertDialog.Builder passwordDialog = new AlertDialog.Builder(this);
      passwordDialog.setTitle(R.string.Modify_wifi_password).setView(passwordLayout)
            .setPositiveButton(R.string.Modify, new SetPasswordClickListener(this))
            .setNegativeButton(R.string.Cancel, new CancelPasswordListener(this));
      passwordDialog.create().show();
      ssidText = (TextView) passwordLayout.findViewById(R.id.currentwifiname);
      ssidText.setText(getResources().getString(R.string.Current_wifi_name) + getSsid());
      // Stores lastSsid in ProtocolConfig.ssid, which getSsid falls back to when the platform
      // withholds the network name.
      ProtocolConfig.ssid = lastSsid;
      newPasswordEdit = (EditText) passwordLayout.findViewById(R.id.newpassword);
      confirmPasswordEdit = (EditText) passwordLayout.findViewById(R.id.nextpassword);
   }
   
   /**
    * Same pattern as the password dialog: the new name field is kept in newNameEdit for
    * SetNameClickListener to read.
    */
   final void showChangeNameDialog() {
      LinearLayout nameLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.changewifiname, null);
      AlertDialog.Builder nameDialog = new AlertDialog.Builder(this);
      nameDialog.setTitle(R.string.Modify_wifi_name).setView(nameLayout)
            .setPositiveButton(R.string.Determine, new SetNameClickListener(this))
            .setNegativeButton(R.string.Cancel, new CancelNameListener(this));
      nameDialog.create().show();
      ssidText = (TextView) nameLayout.findViewById(R.id.wifiname);
      ssidText.setText(getResources().getString(R.string.Current_wifi_name) + getSsid());
      ProtocolConfig.ssid = lastSsid;
      newNameEdit = (EditText) nameLayout.findViewById(R.id.newwifiname);
   }
   
   /**
    * The spinner starts at the saved "frequency" value, or 6 if none is saved. It is handed to
    * FrequencyOkListener, which reads the choice when the user confirms.
    */
   final void showFrequencyDialog() {
      LinearLayout frequencyLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.frequency, null);
      Spinner spinner = (Spinner) frequencyLayout.findViewById(R.id.frequency);
      spinner.setSelection(settingsPrefs.getInt("frequency", 6));
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setView(frequencyLayout).setPositiveButton(R.string.Modify, new FrequencyOkListener(this, spinner))
            .setNegativeButton(R.string.Cancel, new FrequencyCancelListener(this));
      builder.show();
   }
   
   /**
    * Same structure as the frequency dialog, using the saved "liangdu" value, or 0, and
    * BrightnessOkListener.
    */
   private void showBrightnessDialog() {
      LinearLayout brightnessLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.liangdu, null);
      Spinner spinner = (Spinner) brightnessLayout.findViewById(R.id.liangdu);
      spinner.setSelection(settingsPrefs.getInt("liangdu", 0));
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setView(brightnessLayout).setPositiveButton(R.string.Modify, new BrightnessOkListener(this, spinner))
            .setNegativeButton(R.string.Cancel, new BrightnessCancelListener(this));
      builder.show();
   }
   
   /**
    * Commits the message text under "editText", which onCreate reads back into both the editor and
    * the DrawView.
    */
   private void saveMessage() {
      String text = messageEdit.getText().toString();
      prefsEditor.putString("editText", text);
      prefsEditor.commit();
   }
   
   // big-endian integer of the given length
   private int readIntFromBytes(byte[] array, int start, int len) {
      // Math.pow returns a double that is cast back to int. For example, bytes 00 00 1F E9 with
      // length 4 give 31 × 256 + 233 = 8169.
      int result = 0;
      for(int i = 0, power = len - 1; power >= 0; power--, i++) {
         result |= (int) ((array[start + i] & 0xFF) * Math.pow(256.0, power));
      }
      return result;
   }
   
   /**
    * Each int holds one byte value; its low eight bits are kept and the result is decoded as GBK.
    * readFromLed uses this for the text fields in the program data it reads back.
    */
   private String decodeGbkString(int[] buffer, int offset, int length) {
      byte[] bytes = new byte[length];
      for(int i = 0; i < length; i++)
         bytes[i] = (byte) buffer[offset + i];
      return new String(bytes, Charset.forName("GBK"));
   }
   
   /**
    * Packs the border into frameBuffer[48]: bit 0 is on or off, move is shifted left by 1 and
    * color by 4. For example, move 2 and color 1 give 1 | 4 | 16 = 21. borderEnabled must already
    * be set, and the packed byte is saved as "border".
    */
   void setBorder(byte move, byte color) {
      if(borderEnabled) {
         frameBuffer[48] = 1;
         frameBuffer[48] |= move << 1;
         frameBuffer[48] |= color << 4;
      }else {
         frameBuffer[48] = 0;
      }
      prefsEditor.putInt("border", frameBuffer[48]);
      prefsEditor.commit();
   }
   
   /**
    * An interruption is not passed on; only its message is kept in lastError.
    */
   void sleepQuietly(long ms) {
      try {
         Thread.sleep(ms);
      }catch(InterruptedException e) {
         lastError = e.getLocalizedMessage();
         e.printStackTrace();
      }
   }
   
   /**
    * Labels run from "0s" to "(max-1)s", so with 256 entries a spinner position equals the number
    * of seconds.
    */
   private void fillSpinner(Spinner spinner, int max) {
      String[] items = new String[max];
      for(int i = 0; i < items.length; i++) {
         items[i] = String.valueOf(i) + "s";
      }
      spinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_myspinner, items));
   }
   
   /**
    * Keeps a most-recent-first history of at most five entries. A text equal to the current head,
    * ignoring case, is not added again. On an empty list the text is added once, and the following
    * head comparison then matches, so it is not duplicated.
    */
   void addHistory(String text) {
      if(stringHistory.size() == 0) {
         stringHistory.add(text);
      }
      if(!text.equalsIgnoreCase((String) stringHistory.get(0))) {
         stringHistory.add(0, text);
      }
      if(stringHistory.size() > 5) {
         for(int i = stringHistory.size() - 1; i > 4; i--) {
            stringHistory.remove(i);
         }
      }
      // Only the first "stringhis_count" items are read back by loadHistory, so keys left over
      // from a longer list are ignored.
      prefsEditor.putInt("stringhis_count", stringHistory.size());
      for(int index = 0; index < stringHistory.size(); index++) {
         prefsEditor.putString("stringhisItem" + index, (String) stringHistory.get(index));
      }
      prefsEditor.commit();
   }
   
   /**
    * Checks fixed bytes at the start (indices 0 to 2) and in the trailer (len-8 to len-2). A
    * buffer shorter than eight bytes makes the indices negative and throws, which readFromLed
    * catches as IndexOutOfBoundsException.
    */
   private boolean isValidResponse(byte[] buf, int len) {
      return (buf[len - 2] & 0xFF) == 136 && (buf[0] & 0xFF) == 165 && buf[1] == 0 && (buf[2] & 0xFF) == 90
            && buf[len - 3] == 1 && (buf[len - 4] & 0xFF) == 172 && buf[len - 5] == 0 && (buf[len - 6] & 0xFF) == 165
            && buf[len - 7] == 0 && (buf[len - 8] & 0xFF) == 165;
   }
   
   /**
    * Adds the common header, two zero bytes and a trailing 4 around the payload. A 5-byte payload
    * becomes a 12-byte frame with the payload at indices 6 to 10.
    */
   private byte[] wrapFrame(byte[] payload) {
      byte[] result = new byte[payload.length + 7];
      result[0] = -86;
      result[1] = 85;
      result[2] = -86;
      result[3] = 85;
      result[4] = 0;
      result[5] = 0;
      for(int offset = 0; offset < payload.length; offset++)
         result[offset + 6] = payload[offset];
      result[result.length - 1] = 4;
      return result;
   }
   
   /**
    * Same big-endian reading as readIntFromBytes, but for values already widened to 0 to 255.
    * readFromLed uses it for three-byte offsets and lengths.
    */
   private int readIntFromInts(int[] array, int start, int len) {
      int result = 0;
      for(int i = 0, power = len - 1; power >= 0; power--, i++) {
         result |= (int) (array[start + i] * Math.pow(256.0, power));
      }
      return result;
   }
   
   /**
    * The table is a list of "hex code,name" pairs split on ';' and ','. The card byte is formatted
    * as two uppercase hex digits of its low eight bits and matched in order, so the first entry
    * wins for a code listed twice. Unknown codes come back as plain hex.
    */
   private String cardNameFor(int value) {
      String[] maps = "9B,RHX-32W320;9C,RHX-32W512;9D,RHX-32W1024;A2,RHX-32WU320;A3,RHX-32WU512;A4,RHX-32WU1024;9A,RH-32WA;67,RH-48W;A5,RHX-48WU512;A6,RHX-48WU1024;9E,RHX-48W512;9F,RHX-48W1024;64,RH-64W;A7,RHX-64WU512;A8,RHX-64WU1024;A9,RHX-128WU20K;AA,RHX-256WU20K;AB,RHX-512WU20K;A0,RHX-64W512;A1,RHX-64W1024;73,RHX-128WU20K;74,RHX-256WU20K;75,RHX-512WU20K;BA,RHX-512Y20K;9D,RHX-23Y1024;82,XB-WU2-512;83,XB-WUS3-512;84,XB-WUS4-512;85,XB-W2-320;86,XB-W2-512;87,XB-WU2-320;88,XB-W2-1024;89,XB-W3-512;90,XB-W3-1024;91,XB-W4-512;92,XB-W4-1024;76,XB-WUS8-20K;77,XB-WUS16-20K;78,XB-WUS32-20K;BD,RHX-128W512;BE,XB-W8-512;BF,RHX-Q4;CO,RHX-Q8;C5,RHX-128WU2048;C6,XB-W8U-2048;C7,RHX-512WUN1024;C8,RHX-64WU4096;C9,XB-W4U-4096;CA,RHX-512WU1024;"
            .split(";");
      for(int i = 0; i < maps.length; i++) {
         String[] pair = maps[i].split(",");
         if(pair[0].equals(String.format("%x", (byte) value).toUpperCase())) {
            return pair[1];
         }
      }
      return String.format("%x", value);
   }
   
   void showToast(String msg) {
      Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
   }
   
   /**
    * Accepts only a 12-byte reply. All-0xFF in the first three bytes counts as valid with no
    * geometry. Otherwise width must be at most 20000 and height at most 512, bytes 4 and 8 at most
    * 2, bytes 5 and 6 must be 0 or 1, and the mode byte must be 0 to 9 or one of 15, 17, 18, 20,
    * 21.
    */
   private boolean isValidCardInfo(byte[] data) {
      boolean valid = false;
      if(data != null && data.length == 12) {
         if((data[0] & 0xFF) == 255 && (data[1] & 0xFF) == 255 && (data[2] & 0xFF) == 255) {
            valid = true;
         }else if((data[0] & 0xFF) * 256 + (data[1] & 0xFF) <= 20000 && (data[2] & 0xFF) * 256 + (data[3] & 0xFF) <= 512
               && data[4] <= 2 && data[8] <= 2 && (data[5] == 0 || data[5] == 1) && (data[6] == 0 || data[6] == 1)
               && (data[7] == 15 || data[7] == 17 || data[7] == 18 || data[7] == 20 || data[7] <= 9 || data[7] == 21)
               && data[7] >= 0) {
            valid = true;
         }
      }
      return valid;
   }
   
   /**
    * Spinner position p stands for size p × 2 + 8. With limit 300 there are 149 entries, from 8 to
    * 304; restorePreferences and readFromLed convert between sizes and positions with this
    * mapping.
    */
   private void setupFontSizes(int limit) {
      sizeList = new ArrayList<>();
      for(int i = 0; i < limit / 2 - 1; i++) {
         sizeList.add("" + (i * 2 + 8));
      }
      sizeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sizeList);
      sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      sizeSpinner.setAdapter(sizeAdapter);
   }
   
   /**
    * For a null name or one containing "@", builds a 17-byte header. It holds -16, then the length
    * of drawView.outputPath as eight bytes, then the first eight bytes of
    * ProtocolConfig.command78. Any other name returns the shared ProtocolConfig.command78 array
    * itself.
    */
   byte[] buildFileHeader(String name) {
      byte[] header;
      if(name == null || name.contains("@")) {
         header = new byte[17];
         long length = new File(drawView.outputPath).length();
         header[0] = -16;
         // each length nibble is sent together with its complement
         for(int i = 8; i > 0; i--) {
            header[i] = (byte) (15L - length % 16L);
            header[i] = (byte) (header[i] * 16 + length % 16L);
            length /= 16L;
         }
         for(int index = 0; index < 8; index++) {
            header[index + 9] = ProtocolConfig.command78[index];
         }
         return header;
      }
      return ProtocolConfig.command78;
   }
   
   /**
    * Sends a frame only after checkWifiReady passes, then loops on the card's status replies. A
    * plain answer is returned. A rejection posts message 2 to messageHandler and returns null. A
    * password request sends buildPasswordPacket. Any other status reply resends the original
    * command once after the password. I/O errors store their message and return null.
    */
   byte[] sendWithRetry(byte[] cmd) {
      if(checkWifiReady()) {
         byte[] current = cmd;
         try {
            while(true) {
               byte[] recv = ProtocolConfig.protocol.exchange(current);
               switch(responseStatus(recv)) {
                  case 0:
                     return recv;
                  case 1:
                     messageHandler.sendMessage(messageHandler.obtainMessage(2));
                     return null;
                  case 2:
                     current = buildPasswordPacket();
                     continue;
                  case 3:
                     // Arrays compare by identity here, so this is true only while current is the
                     // password packet; a status-3 reply to the original command ends the loop.
                     if(!current.equals(cmd)) {
                        current = cmd;
                        continue;
                     }
                     return null;
                  default:
                     continue;
               }
            }
         }catch(UnknownHostException e) {
            lastError = e.getLocalizedMessage();
            e.printStackTrace();
         }catch(IOException e) {
            lastError = e.getLocalizedMessage();
            e.printStackTrace();
         }
      }
      return null;
   }
   
   // 0: plain answer, 1: rejected, 2: password requested, 3: other status reply
   private int responseStatus(byte[] recv) {
      int status;
      // A status reply is exactly 9 bytes with 81 at index 6, and byte 7 selects the code. A null
      // or any other shape counts as a plain answer, so sendWithRetry returns a null reply
      // unchanged.
      if(recv != null && recv.length == 9 && (recv[6] & 0xFF) == 81) {
         switch(recv[7] & 0xFF) {
            case 160:
               status = 2;
               break;
            case 163:
               status = 1;
               break;
            default:
               status = 3;
               break;
         }
      }else {
         status = 0;
      }
      return status;
   }
   
   void showToastRes(int resId) {
      Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
   }
   
   /**
    * Builds the same payload layout as buildPasswordPacket (command -127, a length byte, then the
    * bytes) for arbitrary text and sends it through wrapFrame and sendWithRetry. The length byte
    * counts characters, not encoded bytes.
    */
   void sendText(String text) {
      byte[] payload = new byte[text.length() + 2];
      payload[0] = -127;
      payload[1] = (byte) text.length();
      byte[] textBytes = text.getBytes();
      for(int index = 0; index < textBytes.length; index++)
         payload[index + 2] = textBytes[index];
      sendWithRetry(wrapFrame(payload));
   }
   
   /**
    * DrawView clamps the width itself; invalidate schedules a redraw with the new size.
    */
   final void setWidth(int width) {
      drawView.setLedWidthClamped(width);
      drawView.invalidate();
   }
   
   final void setHeight(int height) {
      drawView.setLedHeightClamped(height);
      drawView.invalidate();
   }
   
   final void sendUiMessage(int what) {
      Message msg = uiHandler.obtainMessage(what);
      uiHandler.sendMessage(msg);
   }
   
   /**
    * The four header setters write frameBuffer bytes 13 to 16, so they must run after
    * initCanvasSize has allocated the buffer. onResume and onActivityResult call them with the
    * saved or returned values.
    */
   final void setOutputEnable(int value) {
      frameBuffer[14] = (byte) value;
   }
   
   final void setDataMode(int value) {
      frameBuffer[15] = (byte) value;
   }
   
   /**
    * Returns null if the package can't be found; onCreate appends the result to the send button's
    * label.
    */
   private String getVersionName() {
      PackageManager packageManager = getPackageManager();
      String versionName;
      try {
         versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
      }catch(PackageManager.NameNotFoundException e) {
         lastError = e.getLocalizedMessage();
         versionName = null;
      }
      return versionName;
   }
   
   final void setColorMode(int value) {
      frameBuffer[13] = (byte) value;
   }
   
   /**
    * Rebuilds the history from "stringhis_count" and "stringhisItem<n>", skipping empty strings.
    */
   private void loadHistory() {
      stringHistory = new ArrayList<>();
      int count = settingsPrefs.getInt("stringhis_count", 0);
      if(count > 0) {
         for(int index = 0; index < count; index++) {
            String item = settingsPrefs.getString("stringhisItem" + index, "");
            if(item.length() > 0) {
               stringHistory.add(item);
            }
         }
      }
   }
   
   final void setFastSetMode(int value) {
      frameBuffer[16] = (byte) value;
   }
   
   /**
    * Builds an android.resource URI of the form package/type/entry for a resource id and also
    * shows it in a toast.
    */
   final String resourceUri(int resId) {
      Resources resources = getResources();
      String uri = "android.resource://" + resources.getResourcePackageName(resId) + "/"
            + resources.getResourceTypeName(resId) + "/" + resources.getResourceEntryName(resId);
      Toast.makeText(this, "Uri:" + uri, Toast.LENGTH_SHORT).show();
      return uri;
   }
   
   /**
    * The receiver and filter are only created here. onResume registers them and onPause
    * unregisters them, so this must run in onCreate before the first onResume.
    */
   private void initWifiReceiver() {
      wifiFilter = new IntentFilter();
      wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
      wifiReceiver = new WifiStateReceiver(this);
   }
   
   /**
    * On API 23 and up, requests every missing permission from the permissions array with request
    * code 1, whose answer arrives in onRequestPermissionsResult, and returns how many were
    * missing. From API 28 the GPS provider must also be on; if it is off, a location dialog is
    * shown instead and 1 is returned. Older levels return 0.
    */
   final int checkPermissions() {
      int result = 0;
      if(Build.VERSION.SDK_INT >= 23) {
         if(Build.VERSION.SDK_INT < 28
               || ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            List<String> permissionList = new ArrayList<>();
            for(int i = 0; i < permissions.length; i++) {
               if(android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                  permissionList.add(permissions[i]);
               }
            }
            String[] needPermissions = permissionList.toArray(new String[permissionList.size()]);
            try {
               android.support.v4.app.ActivityCompat.requestPermissions(this, needPermissions, 1);
            }catch(Exception e) {
               e.printStackTrace();
            }
            return permissionList.size();
         }
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setCancelable(false);
         builder.setTitle("\u5f00\u542f\u5b9a\u4f4d").setMessage("\u8bf7\u6253\u5f00\u5b9a\u4f4d\u6216GPS")
               .setPositiveButton(R.string.Determine, new LocationOkListener(this))
               .setNegativeButton("\u53d6\u6d88", new LocationCancelListener(this)).create().show();
         result = 1;
      }
      return result;
   }
   
   /**
    * Refills the static fontList from MyApp's font names and sets a new adapter. When onCreate
    * first calls this, settingsPrefs is still null, so the saved font is selected later by
    * restorePreferences.
    */
   private void refreshFontSpinner() {
      ensureFolders();
      if(fontList == null) {
         fontList = new ArrayList<>();
      }
      fontList.clear();
      for(String fontName : ((MyApp) getApplicationContext()).getFontNames()) {
         fontList.add(fontName);
      }
      fontAdapter = new ArrayAdapter<>(this, R.layout.simple_myspinner, fontList);
      fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      fontSpinner.setAdapter(fontAdapter);
      if(settingsPrefs != null) {
         fontSpinner.setSelection(settingsPrefs.getInt("font", 0));
      }
   }
   
   /**
    * Creates the app and font folders under external storage only when it is mounted; otherwise
    * nothing happens and appDir keeps its old value.
    */
   private void ensureFolders() {
      if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
         appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
               LedConstants.appFolder + "/");
         if(!appDir.exists()) {
            appDir.mkdir();
         }
         File fontDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), LedConstants.fontFolder);
         if(!fontDir.exists()) {
            fontDir.mkdirs();
         }
      }
   }
   
   /**
    * Parses fontsIndex.ttf from the font folder into DownloadItem entries and also stores them in
    * the static cachedFonts. Each entry is then marked DOWNLOAD when a file of the same name is in
    * the folder, and NODOWNLOAD otherwise. Parse errors are only recorded in lastError, so the
    * list keeps its earlier value.
    */
   final void loadFontIndex() {
      File file = new File(externalPath, "/" + LedConstants.fontFolder + "/fontsIndex.ttf");
      if(file.exists()) {
         try {
            fontIndexList = FontIndexParser.parse(new FileInputStream(file));
            cachedFonts = fontIndexList;
         }catch(FileNotFoundException e) {
            lastError = e.getLocalizedMessage();
            e.printStackTrace();
         }catch(Exception e) {
            lastError = e.getLocalizedMessage();
            e.printStackTrace();
         }
         String[] fileNames = new File(externalPath, "/" + LedConstants.fontFolder + "/").list();
         if(fontIndexList != null) {
            for(DownloadItem item : (ArrayList<DownloadItem>) fontIndexList) {
               item.setState(DownloadState.NODOWNLOAD);
            }
            for(int i = 0; i < fileNames.length; i++) {
               for(DownloadItem item : (ArrayList<DownloadItem>) fontIndexList) {
                  if(item.getName().equals(fileNames[i])) {
                     item.setState(DownloadState.DOWNLOAD);
                  }
               }
            }
         }
      }
   }
   
   /**
    * Applies saved choices to the spinners and fields, so every spinner must already have its
    * adapter. A saved font index past the end of fontList falls back to 0.
    */
   private void restorePreferences() {
      int fontPosition = settingsPrefs.getInt("font", 0);
      if(fontPosition > fontList.size() - 1) {
         fontSpinner.setSelection(0);
      }else {
         fontSpinner.setSelection(fontPosition);
      }
      int size = settingsPrefs.getInt("fontsize", 12);
      // A size index whose size would exceed 300 is replaced by position 12, which is size 32.
      // Index 147, for example, would be size 302.
      if(size * 2 + 8 > 300) {
         sizeSpinner.setSelection(12);
      }else {
         sizeSpinner.setSelection(size);
      }
      showSpinner.setSelection(settingsPrefs.getInt("show", 19));
      // Speed is stored 1-based and spinner positions are 0-based; readFromLed stores the position
      // plus 1 for the same reason.
      speedSpinner.setSelection(settingsPrefs.getInt("speed", 3) - 1);
      stopSpinner.setSelection(settingsPrefs.getInt("stop", 1));
      fontColorIndex = settingsPrefs.getInt("fontColor", 0);
      fontColorSpinner.setSelection(settingsPrefs.getInt("fontColor", 0));
      backgroundSpinner.setSelection(settingsPrefs.getInt("background", 0));
      bkColorSpinner.setSelection(settingsPrefs.getInt("bkColor", 0));
      borderEnabled = settingsPrefs.getBoolean("borderFlag", false);
      laceSpinner.setSelection(settingsPrefs.getInt("laceIdx", 0));
      laceMoveSpinner.setSelection(settingsPrefs.getInt("laceMove", 1));
      laceSpeedSpinner.setSelection(settingsPrefs.getInt("laceSpeed", 2));
      // borderEnabled was loaded just above, so setBorder packs the saved move and color with the
      // right on/off bit.
      setBorder((byte) settingsPrefs.getInt("move", 1), (byte) settingsPrefs.getInt("borderColor", 0));
      controlType = (byte) settingsPrefs.getInt("controlType", 0);
      if(settingsPrefs.getBoolean("fontRotateFlag", false)) {
         rotateSpinner.setSelection(1);
      }else {
         rotateSpinner.setSelection(0);
      }
      if(settingsPrefs.getBoolean("FontRevrseFlag", false)) {
         reverseSpinner.setSelection(1);
      }else {
         reverseSpinner.setSelection(0);
      }
   }
   
   /**
    * The popup repeats the main screen's clock and time buttons with the same listeners, plus
    * menu-like actions wired in initPopupButtons.
    */
   private void initPopupWindow() {
      popupView = getLayoutInflater().inflate(R.layout.poplower, null);
      popupWindow = new PopupWindow(popupView);
      popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      popupView.findViewById(R.id.clockSelect).setOnClickListener(new ModeClickListener(this));
      popupView.findViewById(R.id.clockSelect).setOnLongClickListener(new ClockAttributeLongClickListener(this));
      Button button = (Button) popupView.findViewById(R.id.time);
      button.setOnClickListener(new TimeClickListener(this));
      button.setOnLongClickListener(new TimingDialogLongClickListener(this));
      initPopupButtons();
   }
   
   /**
    * Returns true only when Wi-Fi is on and the SSID starts with "XB-". If Wi-Fi is off, it tries
    * to enable it and shows a warning, or shows the permission dialog when enabling fails. In both
    * of those cases, and on any other network, it returns false.
    */
   final boolean checkWifiReady() {
      boolean ready = false;
      if(!wifiHelper.getWifiManager().isWifiEnabled()) {
         if(wifiHelper.openWifi()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_action_warning)
                  .setTitle(R.string.Warning)
                  .setMessage(getResources().getString(R.string.Turning_WIFI_on) + "...");
            builder.create().show();
         }else {
            showWifiPermissionDialog();
         }
      }else {
         String ssidName = getSsid();
         if(ssidName != null && ssidName.startsWith("XB-")) {
            ready = true;
         }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_action_warning)
                  .setTitle(R.string.Warning)
                  .setMessage(R.string.Please_select_the_control_card);
            builder.create().show();
         }
      }
      return ready;
   }
   
   private void initPopupButtons() {
      ((Button) popupView.findViewById(R.id.open)).setOnClickListener(new OpenClickListener(this));
      ((Button) popupView.findViewById(R.id.close)).setOnClickListener(new CloseClickListener(this));
      ((Button) popupView.findViewById(R.id.border)).setOnClickListener(new BorderClickListener(this));
      ((Button) popupView.findViewById(R.id.changeWIFIpassword)).setOnClickListener(new ChangePasswordClickListener(this));
      ((Button) popupView.findViewById(R.id.changeWIFIname)).setOnClickListener(new ChangeNameClickListener(this));
      ((Button) popupView.findViewById(R.id.pcdata)).setOnClickListener(new PcDataClickListener(this));
      ((Button) popupView.findViewById(R.id.timing)).setOnClickListener(new TimingClickListener(this));
      ((Button) popupView.findViewById(R.id.frequencyButton)).setOnClickListener(new FrequencyClickListener(this));
      ((Button) popupView.findViewById(R.id.downfont)).setOnClickListener(new DownFontClickListener(this));
   }
   
   /**
    * Remembers the current network as the user's own when it is not a card network. SSIDs of four
    * characters or fewer always count as the user's. Longer ones are checked for "XB-" at position
    * 0 or 1, which allows for a leading quote. onDestroy reads hasUserSsid.
    */
   void refreshWifiInfo() {
      wifiInfo = wifiHelper.getConnectionInfo();
      String ssidName = getSsid();
      if(ssidName != null) {
         if(ssidName.length() <= 4) {
            userSsid = ssidName;
            hasUserSsid = true;
         }else if(!ssidName.substring(0, ProtocolConfig.prefixLength).equals("XB-")
               && !ssidName.substring(1, ProtocolConfig.prefixLength + 1).equals("XB-")) {
            userSsid = ssidName;
            hasUserSsid = true;
         }else {
            hasUserSsid = false;
         }
      }else {
         hasUserSsid = false;
      }
   }
   
   /**
    * Uses the same checks as checkWifiReady, but re-enables the send button whenever sending can't
    * start. On a card network it shows a cancelable progress dialog and hands the work to
    * SendThread.
    */
   final void sendProgram() {
      if(!wifiHelper.getWifiManager().isWifiEnabled()) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setIcon(R.drawable.ic_action_warning)
               .setTitle(R.string.Warning)
               .setMessage(getResources().getString(R.string.Turning_WIFI_on) + "...");
         builder.create().show();
         wifiHelper.openWifi();
         sendButton.setEnabled(true);
      }else if(!getSsid().startsWith("XB-")) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setIcon(R.drawable.ic_action_warning)
               .setTitle(R.string.Warning)
               .setMessage(R.string.Please_select_the_control_card);
         builder.create().show();
         sendButton.setEnabled(true);
      }else {
         sendDialog = ProgressDialog.show(this,
               getResources().getString(R.string.sending) + "...",
               getResources().getString(R.string.sending_1) + "...");
         sendDialog.setCancelable(true);
         new SendThread(this).start();
      }
   }
   
   /**
    * Its only button hands over to WifiPromptListener; the dialog can also be closed by back.
    */
   final void showWifiPermissionDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("WiFi\u6743\u9650\u88ab\u7981\u7528")
            .setMessage("\u8bf7\u70b9\u51fb\u4e0b\u9762\u786e\u8ba4\u6309\u94ae\uff0c\u6253\u5f00WiFi\uff0c\u624b\u52a8\u9009\u62e9RHX\u5f00\u5934WiFi\u7684\u70ed\u70b9")
            .setPositiveButton("\u786e\u8ba4", new WifiPromptListener(this));
      builder.create().show();
   }
   
   // reads the program stored on the card back into the settings
   final void readFromLed() {
      // Connects to ProtocolConfig.cardHost and cardPort with a 3-second timeout and sends a
      // 17-byte request with -84 at index 6. It waits up to five times, 100 ms apart, for any
      // reply. Every failure path closes the socket, shows a toast and returns.
      ArrayList list = new ArrayList<>();
      Socket client = new Socket();
      try {
         client.connect(new InetSocketAddress(ProtocolConfig.cardHost, ProtocolConfig.cardPort), 3000);
         OutputStream outputStream = client.getOutputStream();
         InputStream inputStream = client.getInputStream();
         byte[] data = new byte[17];
         data[0] = -86;
         data[1] = 85;
         data[2] = -86;
         data[3] = 85;
         data[6] = -84;
         data[7] = 1;
         data[11] = 33;
         data[15] = 4;
         data[16] = 4;
         byte[] received = null;
         byte[] buffer = new byte[8192];
         int attempt = 0;
         outputStream.write(data);
         do {
            int available = inputStream.available();
            if(available > 0) {
               received = new byte[available];
               inputStream.read(received);
               // A valid first reply supplies bytes 11 to 14. These are copied into request bytes
               // 8 to 11, byte 15 becomes 6, and the request is sent again.
               if(isValidResponse(received, available) && available > 0) {
                  data[8] = received[11];
                  data[9] = received[12];
                  data[10] = received[13];
                  data[11] = received[14];
                  data[15] = 6;
                  outputStream.write(data);
                  int timeout = 0;
                  do {
                     int count = inputStream.available();
                     if(count > 0) {
                        received = new byte[count];
                        inputStream.read(received);
                        if(isValidResponse(received, count) && count != 0) {
                           // The second reply continues only with 50 or 150 in byte 11. Other
                           // codes close the connection and show one of three messages, chosen by
                           // 0, by 100 or 200, or by anything else.
                           if(received[11] != 50 && (received[11] & 0xFF) != 150) {
                              outputStream.close();
                              inputStream.close();
                              client.close();
                              if(received[11] == 0) {
                                 showToast("\u8be5\u7248\u672c\u65e0\u6cd5\u56de\u8bfb\u5f53\u524d\u8282\u76ee\uff0c\u8bf7\u4f7f\u7528\u7535\u8111\u7aef\u8f6f\u4ef6\u56de\u8bfb");
                                 return;
                              }
                              if((received[11] & 0xFF) != 200 && (received[11] & 0xFF) != 100) {
                                 showToast("\u65e0\u6cd5\u56de\u8bfb\uff0c\u8bf7\u91cd\u65b0\u53d1\u9001\u540e\u518d\u8bd5");
                                 return;
                              }
                              showToast("\u8be5\u7248\u672c\u65e0\u6cd5\u56de\u8bfb\u5f53\u524d\u8282\u76ee\uff0c\u8bf7\u4f7f\u7528\u5206\u533a\u7248\u8f6f\u4ef6\u56de\u8bfb");
                              return;
                           }
                           // Bytes 3 to 6 of this reply become the start address and bytes 13 to
                           // 16 the total length. Lengths outside 0 to 8 MiB are refused.
                           data[8] = received[3];
                           data[9] = received[4];
                           data[10] = received[5];
                           data[11] = received[6];
                           int remaining = readIntFromBytes(received, 13, 4);
                           if(remaining < 0 || remaining > 8388608) {
                              outputStream.close();
                              inputStream.close();
                              client.close();
                              showToast("\u8282\u76ee\u957f\u5ea6\u51fa\u9519\uff0c\u65e0\u6cd5\u56de\u8bfb\uff0c\u8bf7\u91cd\u65b0\u53d1\u9001\u540e\u518d\u8bd5");
                              return;
                           }
                           // Requests the data in chunks of at most 8169 bytes, writing the chunk
                           // length big-endian into request bytes 12 to 15.
                           chunkLoop: while(true) {
                              int chunkSize;
                              if(remaining > 8169) {
                                 chunkSize = 8169;
                              }else {
                                 chunkSize = remaining;
                              }
                              data[12] = (byte) (chunkSize >> 24 & 0xFF);
                              data[13] = (byte) (chunkSize >> 16 & 0xFF);
                              data[14] = (byte) (chunkSize >> 8 & 0xFF);
                              data[15] = (byte) (chunkSize & 0xFF);
                              outputStream.write(data);
                              // A reply carries chunkSize + 23 bytes, so a full chunk of 8169
                              // fills the 8192-byte buffer exactly. Anything larger is treated as
                              // an error.
                              int total = 0;
                              Arrays.fill(buffer, (byte) 0);
                              readLoop: while(true) {
                                 int waits = 0;
                                 do {
                                    int chunkAvailable = inputStream.available();
                                    if(chunkAvailable > 0) {
                                       byte[] part = new byte[chunkAvailable];
                                       inputStream.read(part);
                                       if(total + chunkAvailable > buffer.length) {
                                          outputStream.close();
                                          inputStream.close();
                                          client.close();
                                          showToast("\u56de\u8bfb\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5");
                                          return;
                                       }
                                       for(int k = 0; k < chunkAvailable; k++) {
                                          buffer[total + k] = part[k];
                                       }
                                       total += chunkAvailable;
                                       // Once a whole chunk reply has arrived, bytes 11 up to
                                       // total-13 are the chunkSize bytes of payload, which are
                                       // appended to list.
                                       if(total == chunkSize + 23) {
                                          if(!isValidResponse(buffer, total)) {
                                             outputStream.close();
                                             inputStream.close();
                                             client.close();
                                             showToast("\u56de\u8bfb\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5");
                                             return;
                                          }
                                          for(int k = 11; k < total - 12; k++) {
                                             list.add(buffer[k]);
                                          }
                                          // remaining always drops by a full 8169 and the address
                                          // in bytes 8 to 11 moves on by 8169. A short last chunk
                                          // therefore takes remaining to zero or below, which ends
                                          // the transfer.
                                          remaining -= 8169;
                                          int address = readIntFromBytes(data, 8, 4) + 8169;
                                          data[8] = (byte) (address >> 24 & 0xFF);
                                          data[9] = (byte) (address >> 16 & 0xFF);
                                          data[10] = (byte) (address >> 8 & 0xFF);
                                          data[11] = (byte) (address & 0xFF);
                                          if(remaining <= 0) {
                                             sleepQuietly(500L);
                                             // After a 500 ms pause, the first eight bytes of the
                                             // request now match openCommand, and only those are
                                             // sent before the socket is closed.
                                             data[6] = 8;
                                             data[7] = 4;
                                             outputStream.write(data, 0, 8);
                                             client.close();
                                             // Widens the collected bytes to 0 to 255. Width and
                                             // height are each two bytes, for example values[10]=1
                                             // and values[11]=64 give 320. The bytes at indices
                                             // 14, 15, 16, 17 and 19 are saved as color, OE, data,
                                             // fastsetspinner and frequency.
                                             int[] values = new int[list.size()];
                                             for(int k = 0; k < list.size(); k++) {
                                                values[k] = (Byte) list.get(k) & 0xFF;
                                             }
                                             int width = values[10] * 256 + values[11];
                                             drawView.timeFlag = 0;
                                             drawView.clockFlag = 0;
                                             prefsEditor.putInt("clockFlag", 0);
                                             prefsEditor.putInt("timeFlag", 0);
                                             prefsEditor.commit();
                                             prefsEditor.putInt("width", width);
                                             drawView.setW(width);
                                             int height = values[12] * 256 + values[13];
                                             prefsEditor.putInt("height", height);
                                             drawView.setH(height);
                                             prefsEditor.putInt("color", values[14]);
                                             prefsEditor.commit();
                                             refreshColorSpinner();
                                             prefsEditor.putInt("OE", values[15]);
                                             prefsEditor.putInt("data", values[16]);
                                             prefsEditor.putInt("fastsetspinner", values[17]);
                                             prefsEditor.putInt("frequency", values[19]);
                                             // Byte 21 gives how far past index 22 the next block
                                             // starts. That block has a two-byte length and GBK
                                             // text, and the field after its first '*' is saved as
                                             // the brightness "liangdu".
                                             int offset = values[21] + 22;
                                             String brightnessText = decodeGbkString(values, offset + 2,
                                                   values[offset] * 256 + values[offset + 1]);
                                             prefsEditor.putInt("liangdu", Integer.parseInt(brightnessText.split("\\*")[1]));
                                             // nextLengthPos works out to offset + 2 + the block's
                                             // full length. The one-byte length stored there is
                                             // skipped to reach the timer block, which again has a
                                             // two-byte length.
                                             int nextBase = offset + 2 + values[offset] * 256;
                                             int nextLengthPos = values[offset + 1] + nextBase;
                                             int timerPos = values[nextLengthPos] + (nextLengthPos + 1);
                                             int timerLengthHigh = values[timerPos] * 256;
                                             String timerText = decodeGbkString(values, timerPos + 2,
                                                   values[timerPos + 1] + timerLengthHigh);
                                             // A timer text starting with "1" enables the timers.
                                             // After two characters it holds two comma-separated
                                             // entries of the form "flag|HH:MM|HH:MM", giving open
                                             // and close times; for example "1|08:00|20:30" saves
                                             // open 8:00 and close 20:30.
                                             if(timerText.substring(0, 1).equals("1")) {
                                                String[] timers = timerText.substring(2).split(",");
                                                if(timers[0].substring(0, 1).equals("1")) {
                                                   String[] parts = timers[0].split("\\|");
                                                   prefsEditor.putBoolean("openCheckBox1State", true);
                                                   prefsEditor.putInt("open1hour", Integer.parseInt(parts[1].split(":")[0]));
                                                   prefsEditor.putInt("open1minute", Integer.parseInt(parts[1].split(":")[1]));
                                                   prefsEditor.putInt("close1hour", Integer.parseInt(parts[2].split(":")[0]));
                                                   prefsEditor.putInt("close1minute", Integer.parseInt(parts[2].split(":")[1]));
                                                }else {
                                                   prefsEditor.putBoolean("openCheckBox1State", false);
                                                }
                                                if(timers[1].substring(0, 1).equals("1")) {
                                                   String[] parts = timers[1].split("\\|");
                                                   prefsEditor.putBoolean("openCheckBox2State", true);
                                                   prefsEditor.putInt("open2hour", Integer.parseInt(parts[1].split(":")[0]));
                                                   prefsEditor.putInt("open2minute", Integer.parseInt(parts[1].split(":")[1]));
                                                   prefsEditor.putInt("close2hour", Integer.parseInt(parts[2].split(":")[0]));
                                                   prefsEditor.putInt("close2minute", Integer.parseInt(parts[2].split(":")[1]));
                                                }else {
                                                   prefsEditor.putBoolean("openCheckBox2State", false);
                                                }
                                             }else {
                                                prefsEditor.putBoolean("openCheckBox1State", false);
                                                prefsEditor.putBoolean("openCheckBox2State", false);
                                             }
                                             // Bytes 6 to 8 point to the program table: a count
                                             // byte, then one three-byte offset per program. Each
                                             // program starts with its area count and area
                                             // offsets, then a three-byte text length and another
                                             // three-byte field, then the '|'-separated program
                                             // text.
                                             int programTable = readIntFromInts(values, 6, 3);
                                             for(int programIndex = 0; programIndex < values[programTable]; programIndex++) {
                                                int programOffset = readIntFromInts(values, programTable + 1 + programIndex * 3, 3);
                                                int programLength = readIntFromInts(values,
                                                      programOffset + 1 + values[programOffset] * 3, 3);
                                                readIntFromInts(values, programOffset + 1 + values[programOffset] * 3 + 3, 3);
                                                String[] programFields = decodeGbkString(values,
                                                      programOffset + 1 + values[programOffset] * 3 + 6, programLength)
                                                      .split("\\|");
                                                // Fewer than 31 fields is treated as corrupt data,
                                                // because fields 18, 22 and 23 (lace index, speed
                                                // and move) are read next.
                                                if(programFields.length <= 30) {
                                                   outputStream.close();
                                                   inputStream.close();
                                                   client.close();
                                                   showToast("\u56de\u8bfb\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5");
                                                   return;
                                                }
                                                laceSpinner.setSelection(Integer.parseInt(programFields[18]));
                                                laceSpeedSpinner.setSelection(Integer.parseInt(programFields[22]));
                                                laceMoveSpinner.setSelection(Integer.parseInt(programFields[23]));
                                                prefsEditor.putInt("laceIdx", Integer.parseInt(programFields[18]));
                                                prefsEditor.putInt("laceSpeed", Integer.parseInt(programFields[22]));
                                                prefsEditor.putInt("laceMove", Integer.parseInt(programFields[23]));
                                                // Each area's text must have exactly 10 '|' fields.
                                                // Field 0 is the area type: "2" for text, "6" for
                                                // the clock and "7" for time. For types 6 and 7, a
                                                // field 3 value of 0 saves flag 2, otherwise 1.
                                                // Fields 6 to 8 are the border settings.
                                                for(int areaIndex = 0; areaIndex < values[programOffset]; areaIndex++) {
                                                   int areaOffset = readIntFromInts(values, programOffset + 1 + areaIndex * 3, 3);
                                                   String[] areaFields = decodeGbkString(values,
                                                         areaOffset + 1 + values[areaOffset] * 3 + 3,
                                                         readIntFromInts(values, areaOffset + 1 + values[areaOffset] * 3, 3))
                                                         .split("\\|");
                                                   if(areaFields.length != 10) {
                                                      outputStream.close();
                                                      inputStream.close();
                                                      client.close();
                                                      showToast("\u56de\u8bfb\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5");
                                                      return;
                                                   }
                                                   if(areaFields[0].equals("6")) {
                                                      prefsEditor.putInt("clockFlag",
                                                            Integer.parseInt(areaFields[3]) == 0 ? 2 : 1);
                                                      prefsEditor.putInt("timeFlag", 0);
                                                   }else if(areaFields[0].equals("7")) {
                                                      prefsEditor.putInt("timeFlag",
                                                            Integer.parseInt(areaFields[3]) == 0 ? 2 : 1);
                                                      prefsEditor.putInt("clockFlag", 0);
                                                   }
                                                   prefsEditor.putBoolean("borderFlag", areaFields[6].equals("1"));
                                                   prefsEditor.putInt("borderColor", Integer.parseInt(areaFields[7]));
                                                   prefsEditor.putInt("move", Integer.parseInt(areaFields[8]));
                                                   // Each item begins with a three-byte length; its
                                                   // text starts six bytes in and its fields are
                                                   // separated by "{)&(}".
                                                   for(int itemIndex = 0; itemIndex < values[areaOffset]; itemIndex++) {
                                                      int itemOffset = readIntFromInts(values, areaOffset + 1 + itemIndex * 3, 3);
                                                      String[] itemFields = decodeGbkString(values, itemOffset + 6,
                                                            readIntFromInts(values, itemOffset, 3)).split("\\{\\)&\\(\\}");
                                                      if(areaFields[0].equals("2")) {
                                                         MyApp myApp = (MyApp) getApplicationContext();
                                                         int fontIndex = myApp.indexOfFont(itemFields[0]);
                                                         fontSpinner.setSelection(fontIndex);
                                                         prefsEditor.putInt("font", fontIndex);
                                                         drawView.setFontTypeface(myApp.getTypeface(fontIndex),
                                                               myApp.getFontName(fontIndex));
                                                         // Converts a point size to a spinner position with
                                                         // the setupFontSizes mapping; for example 16 gives
                                                         // (16 - 8) / 2 = 4.
                                                         int sizeIndex = (Integer.parseInt(itemFields[1]) - 8) / 2;
                                                         sizeSpinner.setSelection(sizeIndex);
                                                         prefsEditor.putInt("fontsize", sizeIndex);
                                                         drawView.setSize(sizeIndex);
                                                         drawView.setFontBold(itemFields[2].equals("1"));
                                                         int colorIndex = LedConstants.colorIndexOf(itemFields[5]);
                                                         fontColorIndex = colorIndex;
                                                         fontColorSpinner.setSelection(colorIndex);
                                                         prefsEditor.putInt("fontColor", colorIndex);
                                                         drawView.setPaintColor(colorIndex);
                                                         drawView.encodeText = itemFields[16].equals("1");
                                                         reverseSpinner.setSelection(Integer.parseInt(itemFields[16]));
                                                         messageEdit.setText(itemFields[7]);
                                                         prefsEditor.putString("editText", itemFields[7]);
                                                         drawView.setText(itemFields[7]);
                                                         showSpinner.setSelection(Integer.parseInt(itemFields[8]));
                                                         speedSpinner.setSelection(Integer.parseInt(itemFields[9]));
                                                         stopSpinner.setSelection(Integer.parseInt(itemFields[10]));
                                                         drawView.displayMode = Integer.parseInt(itemFields[8]);
                                                         prefsEditor.putInt("show", Integer.parseInt(itemFields[8]));
                                                         // Saved 1-based to match restorePreferences, which
                                                         // subtracts one.
                                                         prefsEditor.putInt("speed", Integer.parseInt(itemFields[9]) + 1);
                                                         prefsEditor.putInt("stop", Integer.parseInt(itemFields[10]));
                                                         drawView.vertical = itemFields[14].equals("1");
                                                         rotateSpinner.setSelection(Integer.parseInt(itemFields[14]));
                                                      }else if(areaFields[0].equals("6")) {
                                                         drawView.clockColor = Integer.parseInt(itemFields[3]);
                                                      }else if(areaFields[0].equals("7")) {
                                                         prefsEditor.putBoolean("timeDXFlag", !itemFields[7].contains("-"));
                                                         drawView.clockColor = Integer.parseInt(itemFields[8]);
                                                      }
                                                   }
                                                }
                                             }
                                             // The DrawView flags are read back from the committed
                                             // preferences, so when several areas are present the
                                             // last clock or time area wins.
                                             prefsEditor.commit();
                                             drawView.timeFlag = settingsPrefs.getInt("timeFlag", 0);
                                             drawView.clockFlag = settingsPrefs.getInt("clockFlag", 0);
                                             drawView.invalidate();
                                             return;
                                          }
                                          // A completed chunk goes back to the outer loop to
                                          // request the next one.
                                          continue chunkLoop;
                                       }
                                       // A partial chunk waits 500 ms and restarts the inner wait
                                       // with a fresh count of five empty polls.
                                       sleepQuietly(500L);
                                       continue readLoop;
                                    }
                                    waits++;
                                    sleepQuietly(100L);
                                 } while(waits < 5);
                                 showToast("\u56de\u8bfb\u6570\u636e\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5");
                                 return;
                              }
                           }
                        }
                        showToast("\u56de\u8bfb\u6570\u636e\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5");
                        outputStream.close();
                        inputStream.close();
                        client.close();
                        return;
                     }
                     timeout++;
                     sleepQuietly(100L);
                  } while(timeout < 5);
                  showToast("\u56de\u8bfb\u6570\u636e\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5");
                  return;
               }
               showToast("\u6b64\u5361\u4e0d\u652f\u6301\u8be5\u529f\u80fd");
               outputStream.close();
               inputStream.close();
               client.close();
               return;
            }
            attempt++;
            sleepQuietly(100L);
         } while(attempt < 5);
         showToast("\u6b64\u5361\u4e0d\u652f\u6301\u8be5\u529f\u80fd");
      }catch(IOException e) {
         Toast.makeText(this, "\u8bfb\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG).show();
         e.printStackTrace();
      }catch(IndexOutOfBoundsException e) {
         try {
            client.close();
         }catch(IOException closeError) {
            closeError.printStackTrace();
         }
         showToast("\u56de\u8bfb\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5");
         e.printStackTrace();
      }
   }
   
   /**
    * Never returns null; quotes are stripped. When the platform gives an empty name or "<unknown
    * ssid>", it uses ProtocolConfig.ssid if set, otherwise "". Callers such as sendProgram can
    * therefore call startsWith directly.
    */
   final String getSsid() {
      String ssidName;
      if(wifiHelper == null) {
         ssidName = "";
      }else if(wifiHelper.getConnectionInfo() == null) {
         ssidName = "";
      }else if(wifiHelper.getConnectionInfo().getSSID() == null) {
         ssidName = "";
      }else {
         ssidName = wifiHelper.getConnectionInfo().getSSID().replace("\"", "");
         if(ssidName == null || ssidName.length() == 0 || ssidName.equals("<unknown ssid>")) {
            if(ProtocolConfig.ssid != null) {
               ssidName = ProtocolConfig.ssid.replace("\"", "");
            }else {
               ssidName = "";
            }
         }
      }
      return ssidName;
   }
   
   /**
    * Tries a vendor permission editor, then a second activity name from the same vendor, and
    * finally the standard app details page. Only the second attempt uses startActivity without a
    * result code.
    */
   final void openMiuiPermissions() {
      try {
         Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
         intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
         intent.putExtra("extra_pkgname", getPackageName());
         startActivityForResult(intent, 1000);
      }catch(Exception e) {
         try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                  "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivity(intent);
         }catch(Exception e2) {
            startActivityForResult(appDetailsIntent(), 1000);
         }
      }
   }
   
   /**
    * For request code 1, collects a comma-led list of denied permissions. The two location entries
    * and the two Wi-Fi entries each add one item, guarded by the flags. Internet, vibrate and
    * storage are listed individually and all other permissions are ignored. The leading comma is
    * cut off before the non-cancelable dialog is shown.
    */
   @Override
   @SuppressLint({"Override", "NewApi"})
   public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
      String missing = "";
      if(requestCode == 1) {
         boolean wifiListed = false;
         boolean locationListed = false;
         for(int i = 0; i < grantResults.length; i++) {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
               if(!requested[i].equals(permissions[0]) && !requested[i].equals(permissions[1]) || locationListed) {
                  if(!requested[i].equals(permissions[2]) && !requested[i].equals(permissions[3]) || wifiListed) {
                     if(requested[i].equals(permissions[4])) {
                        missing = missing + ",\u4e92\u8054\u7f51\u8bbf\u95ee\u6743\u9650";
                     }else {
                        if(requested[i].equals(permissions[7])) {
                           missing = missing + ",\u9707\u52a8\u6743\u9650";
                        }else if(requested[i].equals(permissions[8])) {
                           missing = missing + ",\u6444\u50cf\u5934\u8bbf\u95ee\u6743\u9650";
                        }
                     }
                  }else {
                     missing = missing + ",WiFi\u8bbf\u95ee\u6743\u9650";
                     wifiListed = true;
                  }
               }else {
                  missing = missing + ",\u5b9a\u4f4d\u6743\u9650";
                  locationListed = true;
               }
            }
         }
      }
      if(missing.length() > 0) {
         String message = "\u8bf7\u542f\u7528\u4ee5\u4e0b\u6743\u9650 " + missing.substring(1)
               + "\uff0c\u5426\u5219\u5c06\u5f71\u54cd\u672c\u8f6f\u4ef6[\u53d1\u9001],[\u56de\u8bfb],[\u5bfb\u673a]\u7b49\u529f\u80fd";
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setCancelable(false);
         builder.setTitle("\u5f00\u542f\u6743\u9650").setMessage(message)
               .setPositiveButton("\u53bb\u8bbe\u7f6e", new PermissionSettingsListener(this))
               .setNegativeButton("\u53d6\u6d88", new PermissionCancelListener(this)).create().show();
      }
      super.onRequestPermissionsResult(requestCode, requested, grantResults);
   }
   
   /**
    * Click handler for three checkboxes: each one enables or disables its matching date, week or
    * time spinner.
    */
   public void checkOnclick(View view) {
      boolean isChecked = ((CheckBox) view).isChecked();
      switch(view.getId()) {
         case R.id.checkdate:
            if(isChecked) {
               dateSpinner.setEnabled(true);
               break;
            }
            dateSpinner.setEnabled(false);
            break;
         case R.id.checkweek:
            if(isChecked) {
               weekSpinner.setEnabled(true);
               break;
            }
            weekSpinner.setEnabled(false);
            break;
         case R.id.checktime:
            if(isChecked) {
               timeSpinner.setEnabled(true);
               break;
            }
            timeSpinner.setEnabled(false);
            break;
         default:
            break;
      }
   }
   
   /**
    * Limits the font color list to what the panel supports. Fast-set mode 10 shows 8 colors;
    * otherwise color mode 1 shows 3, mode 2 shows 7, and any other mode shows 1. For example, with
    * mode 2 and a saved index of 7, only seven entries are shown and the index goes back to 0.
    */
   protected void refreshColorSpinner() {
      int count = 3;
      int color = settingsPrefs.getInt("color", 0);
      switch(settingsPrefs.getInt("fastsetspinner", 0) == 10 ? 3 : color) {
         case 1:
            break;
         case 2:
            count = 7;
            break;
         case 3:
            count = 8;
            break;
         default:
            count = 1;
            break;
      }
      String[] allColors = getResources().getStringArray(R.array.fontcolorselect);
      String[] colors = new String[count];
      for(int i = 0; i < count; i++) {
         colors[i] = allColors[i];
      }
      ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, colors);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      fontColorSpinner.setAdapter(adapter);
      if(fontColorIndex >= count) {
         fontColorIndex = 0;
      }
      fontColorSpinner.setSelection(fontColorIndex);
   }
   
   /**
    * Builds the lace picture lists from LedConstants: every pattern, those whose group value is
    * under 5, and the first 21. They share the same map objects and keys that refreshLaceAdapter
    * binds.
    */
   protected void initPicLists() {
      allPics = new ArrayList<>();
      narrowPics = new ArrayList<>();
      firstPics = new ArrayList<>();
      for(int i = 0; i < LedConstants.patternDrawables.length; i++) {
         HashMap map = new HashMap<>();
         map.put("npic", LedConstants.patternDrawables[i]);
         map.put("picHeight", LedConstants.patternGroups[i]);
         allPics.add(map);
         if(LedConstants.patternGroups[i] < 5) {
            narrowPics.add(map);
         }
         if(i < 21) {
            firstPics.add(map);
         }
      }
   }
   
   /**
    * Chooses the narrow lace list for fast-set mode 10, the first-21 list for color mode 0, and
    * all patterns otherwise. A saved "laceIdx" past the end is lowered to the last item before the
    * adapter is set.
    */
   protected void refreshLaceAdapter() {
      SimpleAdapter adapter;
      if(settingsPrefs.getInt("fastsetspinner", 1) == 10) {
         adapter = new SimpleAdapter(this, narrowPics, R.layout.pic_item,
               new String[] {"npic", "picHeight"},
               new int[] {R.id.lace_img, R.id.lace_txt});
      }else if(settingsPrefs.getInt("color", 0) == 0) {
         adapter = new SimpleAdapter(this, firstPics, R.layout.pic_item,
               new String[] {"npic", "picHeight"},
               new int[] {R.id.lace_img, R.id.lace_txt});
      }else {
         adapter = new SimpleAdapter(this, allPics, R.layout.pic_item,
               new String[] {"npic", "picHeight"},
               new int[] {R.id.lace_img, R.id.lace_txt});
      }
      if(settingsPrefs.getInt("laceIdx", 0) >= adapter.getCount()) {
         prefsEditor.putInt("laceIdx", adapter.getCount() - 1);
         prefsEditor.commit();
      }
      laceSpinner.setAdapter(adapter);
      laceSpinner.setOnItemSelectedListener(new LaceSelectedListener(this));
   }
   
   /**
    * One bit per LED: 320 by 32 gives 1280 bytes of pixel data and a 1357-byte buffer including
    * the 77 extra bytes.
    */
   public void initCanvasSize() {
      canvasWidth = drawView.getLedWidth();
      canvasHeight = drawView.getLedHeight();
      frameLength = canvasWidth * canvasHeight / 8;
      frameBuffer = new byte[frameLength + 73 + 4];
   }
   
   /**
    * Request 0 comes from openSettings, and its int array is applied even though the result is
    * RESULT_CANCELED. Index 1 is width, 2 output enable, 3 height, 4 data mode, 5 scan and 6
    * color; index 7 is saved as fastsetspinner. Request 1 stores a background array, and 1001
    * re-runs checkPermissions.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
      if(requestCode == 0 && resultCode == RESULT_CANCELED) {
         if(drawView != null) {
            settingsArray = intent.getIntArrayExtra("HelloWorld");
            // The vertical offset resets when the returned height, before any halving, differs
            // from the current one.
            if(drawView.getLedHeight() != settingsArray[3]) {
               drawView.yOffset = 0;
            }
            // Mode 10 halves both sizes as readCardInfo does for code 15; 640 by 64 becomes 320 by
            // 32.
            if(settingsArray[7] == 10) {
               settingsArray[1] /= 2;
               settingsArray[3] /= 2;
            }
            setWidth(settingsArray[1]);
            setOutputEnable(settingsArray[2]);
            setHeight(settingsArray[3]);
            setDataMode(settingsArray[4]);
            setFastSetMode(settingsArray[5]);
            setColorMode(settingsArray[6]);
            drawView.timeFlag = settingsPrefs.getInt("timeFlag", 0);
            drawView.clockFlag = settingsPrefs.getInt("clockFlag", 0);
            prefsEditor.putInt("width", settingsArray[1]);
            prefsEditor.putInt("height", settingsArray[3]);
            prefsEditor.putInt("OE", settingsArray[2]);
            prefsEditor.putInt("data", settingsArray[4]);
            prefsEditor.putInt("scan", settingsArray[5]);
            prefsEditor.putInt("color", settingsArray[6]);
            prefsEditor.putInt("fastsetspinner", settingsArray[7]);
            prefsEditor.commit();
            drawView.postInvalidate();
         }
         refreshLaceAdapter();
      }else if(requestCode == 1) {
         backgroundArray = intent.getIntArrayExtra("setbackground");
      }else if(requestCode == 1001) {
         checkPermissions();
      }
   }
   
   @Override
   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.activity_main_new);
      // The permissive thread policy lets the card exchanges in sendWithRetry and readFromLed run
      // on the main thread without StrictMode errors.
      if(Build.VERSION.SDK_INT > 9) {
         StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
      }
      checkPermissions();
      networkMonitor = new NetworkMonitor(this);
      networkMonitor.setListener(new NetworkListener(this));
      externalPath = Environment.getExternalStorageDirectory().toString();
      sendButton = (Button) findViewById(R.id.send);
      messageEdit = (EditText) findViewById(R.id.message);
      passwordEdit = (EditText) findViewById(R.id.password);
      drawView = (DrawView) findViewById(R.id.drawView);
      contentGroup = (LinearLayout) findViewById(R.id.content_view_group);
      // initCanvasSize needs drawView, so it runs right after the view lookups; the header setters
      // later write into the buffer it allocates.
      initCanvasSize();
      fontSpinner = (Spinner) findViewById(R.id.fontselect);
      sizeSpinner = (Spinner) findViewById(R.id.sizeselect);
      showSpinner = (Spinner) findViewById(R.id.showselect);
      speedSpinner = (Spinner) findViewById(R.id.speedselect);
      stopSpinner = (Spinner) findViewById(R.id.stopselect);
      selectButton = (Button) findViewById(R.id.select);
      upButton = (ImageButton) findViewById(R.id.up);
      downButton = (ImageButton) findViewById(R.id.down);
      fontColorSpinner = (Spinner) findViewById(R.id.fontcolorselect);
      clockButton = (ImageButton) findViewById(R.id.clockSelect);
      timeButton = (ImageButton) findViewById(R.id.time);
      rotateSpinner = (Spinner) findViewById(R.id.Font_switch);
      reverseSpinner = (Spinner) findViewById(R.id.Font_Reverse);
      fontButton = (ImageButton) findViewById(R.id.button_font);
      historyButton = (ImageButton) findViewById(R.id.strings_his);
      connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      laceSpinner = (Spinner) findViewById(R.id.ProgramLace);
      laceMoveSpinner = (Spinner) findViewById(R.id.LaceMove);
      laceSpeedSpinner = (Spinner) findViewById(R.id.LaceSpeed);
      backgroundSpinner = (Spinner) findViewById(R.id.Background);
      bkColorSpinner = (Spinner) findViewById(R.id.bkColor);
      drawView.setOnTouchListener(new DrawTouchListener(this));
      contentGroup.setOnTouchListener(new DrawTouchListener(this));
      zoomControls = (ZoomControls) findViewById(R.id.zoom);
      zoomControls.hide();
      zoomControls.setZoomSpeed(100L);
      fontDownloadListener = new DownloadResultHandler(this);
      zoomControls.setOnZoomInClickListener(new ZoomInListener(this));
      zoomControls.setOnZoomOutClickListener(new ZoomOutListener(this));
      // Runs before settingsPrefs is assigned, so no saved font is selected here;
      // restorePreferences selects it at the end.
      refreshFontSpinner();
      initPicLists();
      fillSpinner(stopSpinner, 256);
      dialogBuilder = new AlertDialog.Builder(this);
      sendButton.setOnClickListener(new ConnectClickListener(this));
      messageEdit.addTextChangedListener(new MessageTextWatcher(this));
      fontSpinner.setOnItemSelectedListener(new FontSelectedListener(this));
      sizeSpinner.setOnItemSelectedListener(new SizeSelectedListener(this));
      showSpinner.setOnItemSelectedListener(new ShowSelectedListener(this));
      speedSpinner.setOnItemSelectedListener(new SpeedSelectedListener(this));
      stopSpinner.setOnItemSelectedListener(new StopSelectedListener(this));
      selectButton.setOnClickListener(new WifiScanClickListener(this));
      upButton.setOnClickListener(new UpClickListener(this));
      downButton.setOnClickListener(new DownClickListener(this));
      fontColorSpinner.setOnItemSelectedListener(new FontColorSelectedListener(this));
      clockButton.setOnClickListener(new ModeClickListener(this));
      clockButton.setOnLongClickListener(new ClockAttributeLongClickListener(this));
      timeButton.setOnClickListener(new TimeClickListener(this));
      timeButton.setOnLongClickListener(new TimingDialogLongClickListener(this));
      rotateSpinner.setOnItemSelectedListener(new RotateSelectedListener(this));
      reverseSpinner.setOnItemSelectedListener(new ReverseSelectedListener(this));
      laceMoveSpinner.setOnItemSelectedListener(new LaceMoveSelectedListener(this));
      laceSpeedSpinner.setOnItemSelectedListener(new LaceSpeedSelectedListener(this));
      backgroundSpinner.setOnItemSelectedListener(new BackgroundSelectedListener(this));
      bkColorSpinner.setOnItemSelectedListener(new BkColorSelectedListener(this));
      sendButton.setText(getString(R.string.send) + "\r\n" + getVersionName());
      fontButton.setOnClickListener(new FontToggleClickListener(this));
      historyButton.setOnClickListener(new HistoryClickListener(this));
      // The fixed command frames share one layout: the four-byte header, two zero bytes, a command
      // byte at index 6 and a trailing 4 in the last byte. The nine-byte frames leave index 7 for
      // a parameter, and command0D leaves indices 7 to 15.
      command78 = new byte[8];
      command78[0] = -86;
      command78[1] = 85;
      command78[2] = -86;
      command78[3] = 85;
      command78[6] = 120;
      command78[7] = 4;
      openCommand = new byte[8];
      openCommand[0] = -86;
      openCommand[1] = 85;
      openCommand[2] = -86;
      openCommand[3] = 85;
      openCommand[6] = 8;
      openCommand[7] = 4;
      closeCommand = new byte[8];
      closeCommand[0] = -86;
      closeCommand[1] = 85;
      closeCommand[2] = -86;
      closeCommand[3] = 85;
      closeCommand[6] = 9;
      closeCommand[7] = 4;
      command84 = new byte[8];
      command84[0] = -86;
      command84[1] = 85;
      command84[2] = -86;
      command84[3] = 85;
      command84[6] = -124;
      command84[7] = 4;
      command83 = new byte[8];
      command83[0] = -86;
      command83[1] = 85;
      command83[2] = -86;
      command83[3] = 85;
      command83[6] = -125;
      command83[7] = 4;
      command86 = new byte[9];
      command86[0] = -86;
      command86[1] = 85;
      command86[2] = -86;
      command86[3] = 85;
      command86[6] = -122;
      command86[8] = 4;
      command0A = new byte[9];
      command0A[0] = -86;
      command0A[1] = 85;
      command0A[2] = -86;
      command0A[3] = 85;
      command0A[6] = 10;
      command0A[8] = 4;
      command0D = new byte[17];
      command0D[0] = -86;
      command0D[1] = 85;
      command0D[2] = -86;
      command0D[3] = 85;
      command0D[6] = 13;
      command0D[16] = 4;
      command82 = new byte[8];
      command82[0] = -86;
      command82[1] = 85;
      command82[2] = -86;
      command82[3] = 85;
      command82[6] = -126;
      command82[7] = 4;
      wifiHelper = new WifiHelper(this);
      uiHandler = new DeviceStatusHandler(this);
      messageHandler = new ConnectionStateHandler(this);
      statusHandler = new DeviceStatusHandler(this);
      sendDialog = new ProgressDialog(this);
      waitDialog = new ProgressDialog(this);
      wifiHelper.openWifi();
      // Preferences become available only here, so refreshLaceAdapter, loadHistory and
      // restorePreferences must stay below this point.
      settingsPrefs = getSharedPreferences("WelteRa", MODE_PRIVATE);
      prefsEditor = settingsPrefs.edit();
      fontPrefs = getSharedPreferences("fontstate", MODE_PRIVATE);
      fontPrefsEditor = fontPrefs.edit();
      refreshLaceAdapter();
      loadHistory();
      drawView.setText(settingsPrefs.getString("editText", getResources().getString(R.string.message)));
      drawView.invalidate();
      messageEdit.setText(settingsPrefs.getString("editText", getResources().getString(R.string.message)));
      refreshWifiInfo();
      maxHeight = settingsPrefs.getInt("maxHeight", 300);
      // Sets up the size spinner's adapter before restorePreferences selects a saved position in
      // it.
      setupFontSizes(300);
      initPopupWindow();
      restorePreferences();
      initWifiReceiver();
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.main, menu);
      return true;
   }
   
   /**
    * Closes the card socket when connectionState is 1, then saves the message text. A known user
    * SSID is saved as "userSSID" and MyService is started; otherwise wifiHelper is released.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      if(connectionState == 1) {
         try {
            ledSocket.close();
            ledStream.close();
         }catch(IOException e) {
            lastError = e.getLocalizedMessage();
            e.printStackTrace();
         }
      }else {
         connectionState = 0;
      }
      saveMessage();
      if(hasUserSsid) {
         prefsEditor.putString("userSSID", userSsid);
         prefsEditor.commit();
         Intent intent = new Intent();
         intent.setClass(this, MyService.class);
         startService(intent);
      }else {
         wifiHelper.release();
      }
   }
   
   /**
    * Back needs two presses within two seconds to finish; for example, presses 1.5 seconds apart
    * exit. The first press only shows a toast and records the time, and any wait dialog is
    * dismissed on every press.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = true;
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         if(waitDialog.isShowing()) {
            waitDialog.dismiss();
         }
         if(System.currentTimeMillis() - lastBackPressTime > 2000L) {
            Toast.makeText(this, R.string.Press_again_to_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
         }else {
            sendDialog.dismiss();
            finish();
         }
      }else if(keyCode == KeyEvent.KEYCODE_HOME) {
         saveMessage();
      }else {
         handled = super.onKeyDown(keyCode, event);
      }
      return handled;
   }
   
   /**
    * Entries that open dialogs or activities run checkWifiReady first. Open, close and timing call
    * sendWithRetry directly, which makes the same check itself. Add_Fonts starts the index
    * download with fontDownloadListener and shows importDialog.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
         case R.id.frequency:
            if(checkWifiReady()) {
               showFrequencyDialog();
            }
            handled = true;
            break;
         case R.id.liangdu:
            if(checkWifiReady()) {
               showBrightnessDialog();
            }
            handled = true;
            break;
         case R.id.open:
            sendWithRetry(openCommand);
            handled = true;
            break;
         case R.id.close:
            sendWithRetry(closeCommand);
            handled = true;
            break;
         case R.id.border:
            showBorderDialog();
            handled = true;
            break;
         case R.id.changeWIFIpassword:
            if(checkWifiReady()) {
               showChangePasswordDialog();
            }
            handled = true;
            break;
         case R.id.changeWIFIname:
            if(checkWifiReady()) {
               showChangeNameDialog();
            }
            handled = true;
            break;
         case R.id.pcdata:
            startActivity(new Intent(this, mylist.class));
            handled = true;
            break;
         case R.id.timing:
            // Rebuilds timeCommand from the current time just before it is sent.
            buildTimePacket();
            sendWithRetry(timeCommand);
            handled = true;
            break;
         case R.id.action_setting:
            openSettings();
            handled = true;
            break;
         case R.id.Add_Fonts:
            FontDownloader.download("fontsIndex.ttf", fontDownloadListener, true);
            importDialog = new ProgressDialog(this);
            importDialog.show();
            handled = true;
            break;
         case R.id.Dskgj:
            if(checkWifiReady()) {
               startActivity(new Intent(this, Dskgj.class));
            }
            handled = true;
            break;
         case R.id.about: {
            AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
            View aboutView = View.inflate(this, R.layout.about, null);
            TextView versionText = (TextView) aboutView.findViewById(R.id.about_ver);
            try {
               versionText.setText("\u5f53\u524d\u7248\u672c:" + getVersionName());
            }catch(Exception e) {}
            ((ImageView) aboutView.findViewById(R.id.about_img))
                  .setOnLongClickListener(new ShareQrLongClickListener(this));
            aboutDialog.setTitle(R.string.about).setView(aboutView).create().show();
            handled = true;
            break;
         }
         case R.id.quit:
            finish();
         default:
            handled = super.onOptionsItemSelected(item);
            break;
      }
      return handled;
   }
   
   /**
    * Saves the clock and time flags and the vertical offset, and unregisters the receiver
    * registered in onResume.
    */
   @Override
   protected void onPause() {
      networkMonitor.stop();
      prefsEditor.putInt("clockFlag", drawView.clockFlag);
      prefsEditor.putInt("timeFlag", drawView.timeFlag);
      prefsEditor.putInt("y", drawView.yOffset);
      prefsEditor.commit();
      unregisterReceiver(wifiReceiver);
      super.onPause();
   }
   
   /**
    * Reapplies the saved geometry and modes to the DrawView and the frameBuffer header, then
    * rebuilds the font and color spinners and registers the Wi-Fi receiver.
    */
   @Override
   protected void onResume() {
      super.onResume();
      networkMonitor.start();
      setWidth(settingsPrefs.getInt("width", 320));
      setHeight(settingsPrefs.getInt("height", 32));
      setOutputEnable(settingsPrefs.getInt("OE", 1));
      setDataMode(settingsPrefs.getInt("data", 0));
      setFastSetMode(settingsPrefs.getInt("fastsetspinner", 1));
      setColorMode(settingsPrefs.getInt("color", 0));
      fontList.clear();
      refreshFontSpinner();
      refreshColorSpinner();
      registerReceiver(wifiReceiver, wifiFilter);
   }
   
   @Override
   protected void onStart() {
      super.onStart();
   }
   
   @Override
   protected void onStop() {
      super.onStop();
   }
   
   /**
    * Returns false so touches pass on; the views use DrawTouchListener for touch handling.
    */
   @Override
   public boolean onTouch(View view, MotionEvent event) {
      return false;
   }
}
