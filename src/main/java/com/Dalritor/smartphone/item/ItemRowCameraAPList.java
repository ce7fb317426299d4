/*
 * Builds one row of an access-point list: a type icon, SSID and state text, an RSSI icon, and a
 * border layout whose color marks login or logout status. It inflates one layout whatever the
 * locale. Setters write into the views cached by setupView, which both constructors call first.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalritor.smartphone.R;

import java.util.Locale;

public class ItemRowCameraAPList extends LinearLayout {

  private LinearLayout mBorderLayout;

  /*
   * AP 型態圖示
   */
  private ImageView mTypeImage;
  /*
   * AP SSID 名稱。
   */
  private TextView mSSID, mState;
  /*
   * RSSI 訊號圖示。
   */
  private ImageView mRssiImage;

  public ItemRowCameraAPList(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupView();
  }

  public ItemRowCameraAPList(Context context) {
	  super(context);
	  setupView();
  }
  
  public void setupView() {
    String inflater = Context.LAYOUT_INFLATER_SERVICE;
    LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
    Locale.getDefault().getLanguage();
    li.inflate(R.layout.item_row_cameraaplist, this);

    mBorderLayout = (LinearLayout)findViewById(R.id.ItemRowCameraAP_Border);
    mTypeImage = (ImageView) findViewById(R.id.ItemRowCameraAP_TypeImage);
    mSSID = (TextView) findViewById(R.id.ItemRowCameraAP_SSID);
    mState = (TextView)findViewById(R.id.ItemRowCameraAP_State);
    mRssiImage = (ImageView) findViewById(R.id.ItemRowCameraAP_RssiImage);
  }

  /**
   * Not calling super means this call never puts the row into the pressed state, so pressed-state
   * drawables do not react when the row is touched.
   */
  @Override
  public void setPressed(boolean pressed) {

  }
  
  public void initLoginStatusView(){
	  // Login and logout differ only in this border background color, and the hex string is parsed
	  // again on every call.
	  mBorderLayout.setBackgroundColor(Color.parseColor("#FBB138"));
  }
  
  public void initLogoutStatusView(){
	  mBorderLayout.setBackgroundColor(Color.parseColor("#29AAe1"));
  }
  
  
  public void setTypeImage(int id) {
    mTypeImage.setImageResource(id);
  }

  public void setSSID(String title) {
    mSSID.setText(title);
  }

  /**
   * Despite the parameter name, the value goes to setTextColor, so it must be a resolved color
   * int, not a resource id.
   */
  public void setSSIDColor(int ResId) {
    mSSID.setTextColor(ResId);
  }
  
  public void setState(String state){
	  mState.setText(state);
  }
  
  /**
   * This also takes a color int, since setTextColor does not resolve resource ids.
   */
  public void setStateColor(int state){
	  mState.setTextColor(state);
  }

  /**
   * Sets the RSSI icon from an already built drawable; the int overload below takes a resource id
   * instead.
   */
  public void setRssiIamge(Drawable picture) {
    mRssiImage.setImageDrawable(picture);
  }

  public void setRssiIamge(int image) {
    mRssiImage.setImageResource(image);
  }

  public LinearLayout getBorderLayout() {
	return mBorderLayout;
  }
  
  /**
   * Swaps only the reference; initLoginStatusView and initLogoutStatusView then color the given
   * layout.
   */
  public void setBorderLayout(LinearLayout border){
	  mBorderLayout = border;
  }

}
