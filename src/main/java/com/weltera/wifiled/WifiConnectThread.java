/*
 * Background thread that joins the access point named by MainActivity.lastSsid and reports the
 * outcome to the activity's message handler. It picks a password and skips the connect if
 * ProtocolConfig.ssid already names that network. It then polls until the link is complete on an
 * XB- network with an IP address, sending code 6 on success or code 80 after 100 failed polls.
 */
package com.weltera.wifiled;

import android.net.wifi.SupplicantState;
import android.os.Message;

class WifiConnectThread extends Thread {
    final MainActivity activity;
    private boolean alreadyJoined=false;
    private boolean useDefaultPassword=false;
    public WifiConnectThread(MainActivity activity,boolean useDefaultPassword) {
        this.activity = activity;
        this.useDefaultPassword=useDefaultPassword;
    }

    @Override
    public void run() {
        String password=null;
        if(useDefaultPassword){
            password="12345678";
        }else{
            // Saved passwords are keyed by SSID; with none saved, the same default used for
            // useDefaultPassword applies.
            password=activity.settingsPrefs.getString(activity.lastSsid, "12345678");
        }

        try {
            if(ProtocolConfig.ssid!=null && activity.lastSsid !=null){
                // A length difference of 2 means the current SSID is wrapped in quotes, for
                // example a quoted XB-1 of 6 characters against XB-1 of 4. The first and last
                // characters are stripped before comparing.
                if(ProtocolConfig.ssid.length()-activity.lastSsid.length()==2){
                    alreadyJoined = ProtocolConfig.ssid.substring(1, ProtocolConfig.ssid.length()-1).equals(activity.lastSsid);

                }else if(ProtocolConfig.ssid.length()-activity.lastSsid.length()==0){
                    alreadyJoined = ProtocolConfig.ssid.equals(activity.lastSsid);

                }
            }
        } catch (Exception e) {
            // On failure alreadyJoined stays false and a connect is attempted.
            activity.lastError=e.getLocalizedMessage();
        }
        // first connect to AP
        if(!alreadyJoined){
            // Passwords shorter than 8 characters are padded with '~' to exactly 8. For example,
            // abc becomes abc~~~~~, and an empty password becomes eight tildes.
            if(password.length()<8){
                int letters=8-password.length();
                String auxstr="~~~~~~~~";
                password=password+auxstr.substring(0, letters);
                activity.wifiHelper.connect(activity.lastSsid, password);
            }else{
                activity.wifiHelper.connect(activity.lastSsid, password);
            }
            activity.sendInProgress=true;
        }


        int count=0;
        String currentSsid=null;
        boolean connectResult=false;
        do {

           activity.sleepQuietly(100);
           currentSsid=activity.getSsid();
           // The prefix test accepts the SSID either bare or after a leading quote, by checking at
           // offset 0 and at offset 1.
           if (activity.wifiHelper.getWifiInfo().getSupplicantState()
                   .equals(SupplicantState.COMPLETED)
                   && currentSsid != null && currentSsid.length()>=(ProtocolConfig.prefixLength+1) && (currentSsid.substring(0, ProtocolConfig.prefixLength).equals("XB-")
                   || currentSsid.substring(1, ProtocolConfig.prefixLength+1).equals("XB-"))) {
               // Association alone is not enough: the loop keeps polling until a nonzero IP
               // address is assigned.
               if(activity.wifiHelper.getWifiInfo().getIpAddress()!=0){
                Message msg = activity.messageHandler.obtainMessage(6);
                activity.messageHandler.sendMessage(msg);
                connectResult=true;break;}
            }
            count++;
        } while (count < 100);
        if(!connectResult){
            Message msg=activity.messageHandler.obtainMessage(80);
            activity.messageHandler.sendMessage(msg);
        }
    }
}
