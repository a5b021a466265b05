/*
 * Starts a Wi-Fi scan and offers the networks whose names begin with XB-. When the phone is
 * already on an XB- network, a three-button dialog offers readback, the module list or reading the
 * program. Otherwise an empty list opens the system Wi-Fi settings and a non-empty one shows a
 * pick list handled by ModuleItemClickListener. If startScan returns false,
 * showWifiPermissionDialog runs instead, and the results are kept in activity.scanResults.
 */
package com.weltera.wifiled;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.provider.Settings;
import android.view.View;

import com.xb2jianyi.wifiled.R;

import java.util.ArrayList;
import java.util.List;

public class WifiScanClickListener implements View.OnClickListener {

	final MainActivity activity;

    public WifiScanClickListener(MainActivity act) {
        super();
        this.activity = act;
    }
    
	@Override
	public void onClick(View v) {
		
        if (activity.wifiHelper.startScan()) {
        	activity.wifiHelper.startScan();
        	// wait until scan results are available
        	while ((activity.scanResults = activity.wifiHelper.getScanResults()) == null) {
				// This polls in 100 ms steps on the thread that delivered the click, with no
				// limit, and moves on only once getScanResults returns non-null.
				activity.sleepQuietly(100L);
			}
        	final ArrayList<String> wifilist = new ArrayList<String>();
			for (ScanResult result : (List<ScanResult>) activity.scanResults) {
				String name = result.SSID;
				if (name != null) {
					// A name must start with XB- and be at least ProtocolConfig.prefixLength long;
					// null SSIDs are skipped.
					if (name.length() >= ProtocolConfig.prefixLength
							&& name.startsWith("XB-")) {
						wifilist.add(name);
					}
				}
			}
			
            if (activity.getSsid().startsWith("XB-")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.rors)
                        .setPositiveButton(R.string.readback, new ReadbackClickListener(this))
                        .setNeutralButton(R.string.opensetting, new WifiModuleListClickListener(this, wifilist))
                        .setNegativeButton(R.string.readProgram, new ReadProgramClickListener(this));
                builder.create().show();
            } else {
            	
    	        if (wifilist.size() == 0) {
    		        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    	        } else {
    		        // items is passed to the listener too, so a tapped index maps to the name
    		        // shown.
    		        final String[] items = wifilist.toArray(new String[0]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setIcon(R.drawable.wifi)
                            .setTitle(activity.getResources().getString(R.string.Select_the_module) + "(" + wifilist.size() + ")")
                            .setItems(items, new ModuleItemClickListener(this, items));
                    AlertDialog alert = builder.create();
                    alert.show();
                    
    	        }
            
            }
            
        } else {
        	activity.showWifiPermissionDialog();
        }
        
	}

}
