/*
 * A reusable list row for access points that inflates item_row_cloudaplist into itself and keeps
 * references to its border, type, star, lock and signal images and its SSID and state texts. Both
 * constructors run setupView first, so every child field is filled before callers use the setters.
 * Callers then drive the row only through small setters that pass text, color, image or visibility
 * values straight to one child view. The border is recolored between two fixed hex colors by
 * initLoginStatusView and initLogoutStatusView.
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

public class ItemRowCloudAPList extends LinearLayout {
    /**
     * Recolored by the two status methods; setBorderLayout can point it at a different layout.
     */
    private LinearLayout mBorderLayout;
    private LinearLayout	mTypeImageLL;
    private ImageView 		mTypeImage;
    private ImageView 		mStarImage;
    private TextView 		mSSID;
    private TextView 		mState;
    private TextView 		mActiveState;
    private ImageView 		mLockImage;
    private ImageView 		mRssiImage;

    public ItemRowCloudAPList(Context context) {
        super(context);
        setupView();
    }

    public ItemRowCloudAPList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public void setupView()
    {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String lang=Locale.getDefault().getLanguage();
        // Inflating with this row as root attaches the layout's views as children of the row,
        // which is why the findViewById calls below find them.
        inflater.inflate(R.layout.item_row_cloudaplist, this);

        // Each lookup expects the id to exist in item_row_cloudaplist; if one is absent the field
        // stays null and its setter throws NullPointerException.
        mBorderLayout = (LinearLayout)findViewById(R.id.ItemRowCloudAP_Border);
        mTypeImage = (ImageView)findViewById(R.id.ItemRowCloudAP_TypeImage);
        mTypeImageLL = (LinearLayout)findViewById(R.id.TypeImageLL);
        mStarImage = (ImageView)findViewById(R.id.ItemRowCloudAP_StarImage);
        mSSID = (TextView)findViewById(R.id.ItemRowCloudAP_SSID);
        mState = (TextView)findViewById(R.id.ItemRowCloudAP_State);
        mActiveState = (TextView)findViewById(R.id.ItemRowCloudAP_ActiveState);
        mLockImage = (ImageView)findViewById(R.id.ItemRowCloudAP_LockImage);
        mRssiImage = (ImageView)findViewById(R.id.ItemRowCloudAP_RssiImage);

    }

    public void initLoginStatusView()
    {
        // The hex string is parsed on each call, and initLogoutStatusView uses a different value,
        // so calling one or the other switches the row's look.
        mBorderLayout.setBackgroundColor(Color.parseColor("#FBB138"));
    }

    public void initLogoutStatusView()
    {
        mBorderLayout.setBackgroundColor(Color.parseColor("#29AAe1"));
    }

    public void setTypeImage(int res)
    {
        mTypeImage.setImageResource(res);
    }

    public void setTypeImageVisibility(int visibility)
    {
        // Acts on the layout that wraps the type image, not on the image itself, so View.GONE
        // removes the wrapper and the space it takes.
        mTypeImageLL.setVisibility(visibility);
    }

    public void setStarImageVisibility(int visibility)
    {
        mStarImage.setVisibility(visibility);
    }

    public void setSSID(String str)
    {
        mSSID.setText(str);
    }

    public void setSSIDColor(int color)
    {
        mSSID.setTextColor(color);
    }

    public void setState(String str)
    {
        mState.setText(str);
    }

    public void setStateColor(int color)
    {
        mState.setTextColor(color);
    }

    public void setStateVisibility(int visiblility)
    {
        mState.setVisibility(visiblility);
    }

    public void setActiveState(String str)
    {
        mActiveState.setText(str);
    }

    public void setActiveStateColor(int color)
    {
        mActiveState.setTextColor(color);
    }

    public void setActiveStateVisibility(int visibility)
    {
        mActiveState.setVisibility(visibility);
    }

    public void setLockImage(Drawable drawable)
    {
        // Two overloads, one taking a Drawable and one taking a resource id; both replace whatever
        // lock image was shown before.
        mLockImage.setImageDrawable(drawable);
    }

    public void setLockImageVisibility(int visibility)
    {
        mLockImage.setVisibility(visibility);
    }

    public void setLockImage(int res)
    {
        mLockImage.setImageResource(res);
    }

    public void setRssiImage(Drawable drawable)
    {
        mRssiImage.setImageDrawable(drawable);
    }

    public void setRssiImage(int res)
    {
        mRssiImage.setImageResource(res);
    }

    public void setRssiImageVisibility(int visibility)
    {
        mRssiImage.setVisibility(visibility);
    }

    public LinearLayout getBorderLayout() {
        return mBorderLayout;
    }


    public void setBorderLayout(LinearLayout mBorderLayout) {
        // Only the field changes: the given layout is not added to this row, but later
        // status-color calls and getBorderLayout act on it.
        this.mBorderLayout = mBorderLayout;
    }



}
