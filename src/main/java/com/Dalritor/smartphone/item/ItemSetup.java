/*
 * A settings row with an icon, a check image, a progress spinner and a label, inflated into this
 * LinearLayout when it is built. The layout is picked by the device language, so an Arabic variant
 * can arrange the same views differently. Callers set the icon, text and background through
 * setters and use the getters to reach the check image, spinner and label directly.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dalritor.smartphone.R;

import java.util.Locale;

public class ItemSetup extends LinearLayout {

    private ImageView  mImageView;
    private ImageView  mIsCheck;
    private ProgressBar mLoading;
    private TextView   mText;
    private View       view;
    private RelativeLayout mLayout;

    public ItemSetup(Context context) {
        super(context);
        setUpViews();
    }

    public ItemSetup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews();
    }

    private void setUpViews() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          // Both layout variants must define the same ids, because the lookups below run on
          // whichever one was inflated.
          if (Locale.getDefault().getLanguage().equals("ar")) {// 如果是阿拉伯语
              // With a root given, inflate returns that root, so view is this row itself and
              // view.findViewById searches the same tree as findViewById.
              view = mLayoutInflater.inflate(R.layout.item_arab_setup, this);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_setup, this);
        }

        mImageView = (ImageView) view.findViewById(R.id.item_setup_image);
        mIsCheck = (ImageView) view.findViewById(R.id.item_setup_imagView);
        mText = (TextView) view.findViewById(R.id.item_setup_text);
        mLoading = (ProgressBar) view.findViewById(R.id.item_setup_loading);
        mLayout = (RelativeLayout) findViewById(R.id.item_setup_layout);

    }

    public void setImageView(int resid) {
        mImageView.setImageResource(resid);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setText(String str) {
        mText.setText(str);
    }

    public TextView getText() {
        return mText;
    }

    /**
     * setItemBackGround sets a plain color and setBackGround sets a drawable resource; both act on
     * item_setup_layout, and the later call replaces the earlier one.
     */
    public void setItemBackGround(int color) {
        mLayout.setBackgroundColor(color);
    }

    public void setBackGround(int res) {
        mLayout.setBackgroundResource(res);
    }

    public ImageView getIsCheckImage() {
        return mIsCheck;
    }

    public ProgressBar getLoading() {
        return mLoading;
    }

    public void setLoading(ProgressBar mLoading) {
        // Only the field is replaced; the spinner shown in the row stays the one from the layout.
        this.mLoading = mLoading;
    }
}
