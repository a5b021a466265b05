/*
 * Cycles the draw view's clockFlag only when the text is not vertical, timeFlag is 0, the LED
 * height is at least 32 and the width leaves room; each failed check shows its own toast instead
 * and changes nothing.
 */
package com.weltera.wifiled;

import android.view.View;

import com.xb2jianyi.wifiled.R;

class ModeClickListener implements View.OnClickListener {
    final MainActivity activity;
    
    ModeClickListener(MainActivity mainActivity) {
            activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
       if(!activity.drawView.vertical){
       if(activity.drawView.timeFlag==0){
       if(activity.drawView.getLedHeight()>=32){
      // Spinner position p means a font size of 2p+8; with p=4 and height 32, the width must be at
      // least 48.
      int fontSize = activity.sizeSpinner.getSelectedItemPosition()*2+8;
      if(activity.drawView.getLedWidth()>=fontSize+activity.drawView.getLedHeight()){
      // Cycle through the dial modes 0..2
      activity.drawView.clockFlag++;
    
      if(activity.drawView.clockFlag==3){
      activity.drawView.clockFlag=0;
      
      }
      activity.drawView.invalidate();
      }else{
       activity.showToastRes(R.string.Width_is_too_narrow);
      }
      }else{
  	 activity.showToastRes(R.string.Height_at_least_32);
      }
      }else{
      activity.showToastRes(R.string.Dial_with_time_can_only_choose_one);
      }
      }else{
      activity.showToastRes(R.string.Flip_fonts_can_not_be_added_dial);
      }
      
    }
}
