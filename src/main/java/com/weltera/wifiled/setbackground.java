/*
 * Lets the user pick a background image from a grid and set colour toggles and layout buttons,
 * then hands a five-int array back to the caller when Back is pressed. onCreate binds the views,
 * fills the grid from LedConstants.itemDrawables and wires the listeners. A grid click writes its
 * position into resultValues[2], while each toggle only swaps its own background. The add,
 * subtract, horizontal and vertical buttons go to separate listener classes given this activity,
 * and finishWithResult returns the array under the "setbackground" extra with result code 1.
 */
package com.weltera.wifiled;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.xb2jianyi.wifiled.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class setbackground extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,CompoundButton.OnCheckedChangeListener{
	ToggleButton redToggle;
	ToggleButton greenToggle;
	ToggleButton yellowToggle;
	ToggleButton blueToggle;
	ToggleButton pinkToggle;
	ToggleButton cyanToggle;
	ToggleButton whiteToggle;
	Button horizontalButton;
	Button verticalButton;
	Button addButton1;
	Button addButton2;
	Button subButton1;
	Button subButton2;
	TextView rowText;
	TextView columnText;
	int colorIndex;
	int orientationIndex;
	/**
	 * Position labels for the two axes, three each; being public static, they are shared by every
	 * instance and reachable from other classes.
	 */
	public static String[] horizontalLabels={"左","中","右"};
	public static String[] verticalLabels={"上","中","下"};
	/**
	 * The array returned to the caller, created in onCreate with five zeroed slots; this class
	 * writes only slot 2 (grid position) and slot 1 (reset to 0 on exit).
	 */
	private int[] resultValues;
	/**
	 * Mirrors the last clicked grid position and stays 0, the first cell, if no cell is clicked.
	 */
	private int selectedIndex=0;
	int widthStep=0;
	int heightStep=0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screenbackground);
		// setAlpha takes 0 to 255, so 50 makes the background drawable about one fifth opaque.
		findViewById(R.id.lineScreenBck).getBackground().setAlpha(50);
		redToggle=(ToggleButton)findViewById(R.id.hong);
		greenToggle=(ToggleButton)findViewById(R.id.lv);
		yellowToggle=(ToggleButton)findViewById(R.id.huang);
		blueToggle=(ToggleButton)findViewById(R.id.lan);
		pinkToggle=(ToggleButton)findViewById(R.id.pinhong);
		cyanToggle=(ToggleButton)findViewById(R.id.qing);
		whiteToggle=(ToggleButton)findViewById(R.id.bai);
		
		horizontalButton=(Button)findViewById(R.id.shuiping);
		verticalButton=(Button)findViewById(R.id.chuizhi);
		addButton1=(Button)findViewById(R.id.addbutton1);
		addButton2=(Button)findViewById(R.id.addbutton2);
		subButton1=(Button)findViewById(R.id.subbutton1);
		subButton2=(Button)findViewById(R.id.subbutton2);
		rowText=(TextView)findViewById(R.id.hangtext);
		columnText=(TextView)findViewById(R.id.lietext);
		// Allocated before any listener is registered, since onItemClick and finishWithResult
		// index into it.
		resultValues=new int[5];
		//准备要添加的数据条目
		List<Map<String,Object>> items=new ArrayList<Map<String,Object>>();
		// One grid cell per entry of LedConstants.itemDrawables, in that order, so a click
		// position is an index into this array.
		for(int i=0;i<LedConstants.itemDrawables.length;i++){
			// Each map has the single key "imageview", which the SimpleAdapter below binds to
			// R.id.imageview1 in the cell layout.
			Map<String,Object> item1=new HashMap<String,Object>();
			item1.put("imageview", LedConstants.itemDrawables[i]);
			items.add(item1); 
		}
		//实例化SImpleAdapter
		SimpleAdapter adapter=new SimpleAdapter(this,items,R.layout.cell,
				new String[]{"imageview"},new int[]{R.id.imageview1});	
		
		//实例化相关组件
		GridView gridView=(GridView)findViewById(R.id.gridview);
		//为GridView设置适配器
		gridView.setAdapter(adapter);
		//为GridView设置条目单击时间监听器
		gridView.setOnItemClickListener(this);
		gridView.setOnItemSelectedListener(this);	
		
		redToggle.setOnCheckedChangeListener(this);
		greenToggle.setOnCheckedChangeListener(this);
		yellowToggle.setOnCheckedChangeListener(this);
		blueToggle.setOnCheckedChangeListener(this);
		pinkToggle.setOnCheckedChangeListener(this);
		cyanToggle.setOnCheckedChangeListener(this);
		whiteToggle.setOnCheckedChangeListener(this);
		
		// Each step and orientation button gets its own listener object holding this activity;
		// none of their clicks is handled in this class.
		subButton1.setOnClickListener(new SubButton1ClickListener(this));
		addButton2.setOnClickListener(new AddButton2ClickListener(this));
		addButton1.setOnClickListener(new AddButton1ClickListener(this));
		subButton2.setOnClickListener(new SubButton2ClickListener(this));
		horizontalButton.setOnClickListener(new HorizontalButtonClickListener(this));
		verticalButton.setOnClickListener(new VerticalButtonClickListener(this));
	}
	/**
	 * A click at position 3 stores 3 in both resultValues[2] and selectedIndex; the position
	 * equals the index into LedConstants.itemDrawables because the grid was filled in that order.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		resultValues[2] = position;
		this.selectedIndex=position;
	}
	/**
	 * Selection by focus does nothing here; only a click records a choice.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
	}
	public void onNothingSelected(AdapterView<?> parent) {
	}
	 
	 /**
	  * Back first packs and sends the result and then passes the event on to the superclass; other
	  * keys go straight to the superclass.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event)  {   
		   //按下的如果是BACK
		   if (keyCode == KeyEvent.KEYCODE_BACK)  {
			   finishWithResult();
		      }
		   	    return super.onKeyDown(keyCode, event);
		   
	}
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	  // Only request code 5002 is matched; any other code falls through with no effect.
	  switch(requestCode){
	  case 5002:
	   if(data!=null){
		 data.getData();
	   }
	   break;
	  }
	 }
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// All seven toggles share this handler; the view id picks which button to restyle,
		// imagebutton_back3 when checked and imagebutton_back when not, with no other state
		// changed.
		switch (buttonView.getId()) {
		case R.id.hong:
			if (isChecked) {
				redToggle.setBackgroundResource(R.drawable.imagebutton_back3);
			} else {
				redToggle.setBackgroundResource(R.drawable.imagebutton_back);
			}
			break;
		case R.id .lv:
			if (isChecked) {
				greenToggle.setBackgroundResource(R.drawable.imagebutton_back3);
			} else {
				greenToggle.setBackgroundResource(R.drawable.imagebutton_back);
			}
			break;
		case R.id.huang:
			if (isChecked) {
				yellowToggle.setBackgroundResource(R.drawable.imagebutton_back3);
			} else {
				yellowToggle.setBackgroundResource(R.drawable.imagebutton_back);
			}
			break;
		case R.id .lan:
			if (isChecked) {
				blueToggle.setBackgroundResource(R.drawable.imagebutton_back3);
			} else {
				blueToggle.setBackgroundResource(R.drawable.imagebutton_back);
			}
			break;
		case R.id.pinhong:
			if (isChecked) {
				pinkToggle.setBackgroundResource(R.drawable.imagebutton_back3);
			} else {
				pinkToggle.setBackgroundResource(R.drawable.imagebutton_back);
			}
			break;
		case R.id.qing:
			if (isChecked) {
				cyanToggle.setBackgroundResource(R.drawable.imagebutton_back3);
			} else {
				cyanToggle.setBackgroundResource(R.drawable.imagebutton_back);
			}
			break;
		case R.id .bai:
			if (isChecked) {
				whiteToggle.setBackgroundResource(R.drawable.imagebutton_back3);
			} else {
				whiteToggle.setBackgroundResource(R.drawable.imagebutton_back);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Slot 1 is set to 0 before packing, so the caller always sees 0 there; the result code is 1
	 * rather than RESULT_OK, which is -1.
	 */
	private void finishWithResult()  
	{
	    resultValues[1] = 0;
		Intent intent=new Intent();
		intent.putExtra("setbackground", resultValues);
		this.setResult(1, intent);
		this.finish();	        
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	    switch (menuItem.getItemId()) {
	        case android.R.id.home:
	            return true;
	        default:
	            return super.onOptionsItemSelected(menuItem);
	    }
	}
}
