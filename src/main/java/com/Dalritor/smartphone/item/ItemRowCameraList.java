/*
 * Builds one row of a camera list with a title image, the camera name and a border layout, and
 * uses a separate layout when the default language is "ar". setupView, called by both
 * constructors, caches the three views right after inflation. The login and logout status methods
 * have empty bodies, so the border is changed only by callers that use getBorderLayout.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalritor.smartphone.R;

import java.util.Locale;

public class ItemRowCameraList extends LinearLayout {

  private LinearLayout mBorderLayout;
  
  private ImageView mTitleImage;

  private TextView mCameraName;

  public ItemRowCameraList(Context context) {
    super(context);
    setupView();
  }

  public ItemRowCameraList(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupView();
  }

  public void setupView() {
    String inflater = Context.LAYOUT_INFLATER_SERVICE;
    LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
    String local = Locale.getDefault().getLanguage();
    // The language is checked once at inflation, so an existing row keeps its layout after a
    // locale change.
    if (local.equals("ar")) {
      li.inflate(R.layout.item_arab_row_cameralist, this);
    } else {
      li.inflate(R.layout.item_row_cameralist, this);
    }
    mTitleImage = (ImageView) findViewById(R.id.ItemRowCamera_CameraTitleImage);
    mCameraName = (TextView) findViewById(R.id.ItemRowCamera_CameraName);
    mBorderLayout = (LinearLayout)findViewById(R.id.ItemRowCamera_CameraBorder);

  }

  /**
   * Both status methods leave the row unchanged, unlike their counterparts in ItemRowCameraAPList,
   * which recolor the border.
   */
  public void initLoginStatusView(){}
  
  public void initLogoutStatusView(){}
  
  public void setTitleImage(int id) {
    mTitleImage.setImageResource(id);
  }

  public void setCameraName(String name) {
    mCameraName.setText(name);
  }

  public LinearLayout getBorderLayout() {
    return mBorderLayout;
  }
  
  /**
   * Replaces the cached reference only; getBorderLayout then returns the given layout while the
   * inflated one stays in the row.
   */
  public void setBorderLayout(LinearLayout border){
	  mBorderLayout = border;
  }

}
