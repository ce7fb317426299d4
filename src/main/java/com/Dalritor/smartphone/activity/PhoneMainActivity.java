/*
 * Hosts the app's tab pages as child activities inside one window, with a shared header, a
 * container for the current page and a bottom tab bar. Switching tabs takes two steps. First,
 * startActivity records the category and the target intent built by MainCatalogResource and sends
 * a CHANGETABBROADCAST broadcast. Then changeTab passes the stored mIntent to startAnitivity,
 * which swaps the page in. startAnitivity resets the header, marks the tab and embeds the child's
 * window in the container. Child pages reach back through the public header, tab and
 * progress-dialog methods to adjust the shared parts of the screen.
 */
package com.Dalritor.smartphone.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.album.AlbumActivity;
import com.Dalritor.smartphone.item.ItemBottomView;
import com.Dalritor.smartphone.item.ItemContainer;
import com.Dalritor.smartphone.item.ItemHeader;
import com.Dalritor.smartphone.service.WindowOrientationService;
import com.Jalvotro.smartphone.util.Log;

public class PhoneMainActivity extends ActivityGroup implements ItemBottomView.OnTabClickListener
{

	public static final String EXTR_CLASS_NAME = "EXTR_CLASS_NAME";
	public static final String IS_PARENT = "IS_PARENT";
	private static final String mModelTypeC120 = "C120";

	private SmartphoneApplication mSmartphoneApplication;
	private ItemContainer mItemContainer;
	private ItemBottomView mItemBottomView;
	protected ItemHeader mItemHeader;
	private Constants.MAIN_CATEGORY_TYPE mCategoryType;
	private Intent mIntent;
	private LocalActivityManager mActivityManager;
	private View mShowingView;
	private String activityClassName;
	private static final String TAG = "SmartphoneActivity";
	private ProgressDialog progressDialog;
	private WindowOrientationService mWindowOrientationService;
	public OnOrientationListener mOnConfigChangeListener;
	protected static int tabStatu = 1;

	public interface OnOrientationListener
	{
		void onOrientationChange(boolean orientation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mSmartphoneApplication = (SmartphoneApplication) this.getApplication();
		mWindowOrientationService = mSmartphoneApplication.getWindowOrientationService();

		mActivityManager = getLocalActivityManager();
		// The views have to exist before startAnitivity runs, because it uses the header, the tab
		// bar and the container.
		setUpViews();

		mCategoryType = Constants.MAIN_CATEGORY_TYPE.VIEW; // start bar

		mIntent = MainCatalogResource.getPadMainCatelogIntent(this, mCategoryType, null);
		startAnitivity(mIntent);
		// 暫停服務釋放資源
		mSmartphoneApplication.stopBackgroundService();
	}

	protected void setUpViews()
	{
		this.setContentView(R.layout.page_smark_phone);
		mItemHeader = (ItemHeader) this.findViewById(R.id.SmarkPhone_header);
		mItemContainer = (ItemContainer) this.findViewById(R.id.SmarkPhone_ContainerView);
		mItemBottomView = (ItemBottomView) this.findViewById(R.id.SmarkPhone_BottomView);
		mItemBottomView.setOnTabClickListener(this);
	}

	public void onTabClick(Constants.MAIN_CATEGORY_TYPE categoryType)
	{
		Log.i("ModaLog", "TabDebuglog: PhoneMainActivity onTabClick categoryType=" + categoryType);
		startActivity(categoryType, null);
	}

	public void setOnOrientationChangeListener(WindowOrientationService.OnOrientationChangeListener onOrientationChangeListener)
	{
		mWindowOrientationService.setOnOrientationChangeListener(onOrientationChangeListener);
	}

	public void startActivity(Constants.MAIN_CATEGORY_TYPE categoryType)
	{
		startActivity(categoryType, null);
	}

	public void startActivity(Constants.MAIN_CATEGORY_TYPE categoryType, Intent intent)
	{
		Log.i("ModaLog", "TabDebuglog: PhoneMainActivity startActivity 2 argus categoryType=" + categoryType
				+ " intent=" + intent);
		// mCategoryType and mIntent hold the pending tab until changeTab shows it; another call
		// made before that replaces them.
		this.mCategoryType = categoryType;
		mIntent = MainCatalogResource.getPadMainCatelogIntent(this, mCategoryType, intent);
		Intent secondoryIntent = new Intent("CHANGETABBROADCAST");
		mSmartphoneApplication.sendBroadcast(secondoryIntent);
	}

	public void changeTab()
	{
		startAnitivity(mIntent);
	}

	/**
	 * Unlike startActivity, this switches to the VIEW page at once, without a broadcast.
	 */
	public void changeTabToView()
	{
		mCategoryType = Constants.MAIN_CATEGORY_TYPE.VIEW;
		mIntent = MainCatalogResource.getPadMainCatelogIntent(this, mCategoryType, null);
		startAnitivity(mIntent);
	}
	
	/**
	 * AlbumActivity is started single-top so it keeps its current state;
	 * other pages are started with clear-top.
	 */
	public void startAnitivity(Intent intent)
	{
		setDefaultHeader();
		// The intent must carry a component, which getPadMainCatelogIntent sets for VIEW, ALBUM
		// and SETUP. The class name doubles as the LocalActivityManager id, so each page class
		// maps to one embedded activity.
		activityClassName = intent.getComponent().getClassName();
		// setFlags replaces any flags already on the intent.
		if(activityClassName.equals(AlbumActivity.class.getName())){
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}else{
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// The tab is highlighted from mCategoryType, which callers set before this call.
		mItemBottomView.selectedItem(mCategoryType);
		mShowingView = mActivityManager.startActivity(activityClassName, intent).getDecorView();
		mItemContainer.showView(mShowingView);
	}

	public void disableOtherTab(Constants.MAIN_CATEGORY_TYPE categoryType)
	{
		mItemBottomView.disableOtherItem(categoryType);
	}

	public void enableTab(Constants.MAIN_CATEGORY_TYPE categoryType)
	{
		mItemBottomView.enableAllItemAndSelect(categoryType);
	}

	public void showDialog()
	{
		// The dialog is built once and reused; the key listener is set again on every call.
		if (null == progressDialog)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.ID_Waiting));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// swallow the back key while waiting
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;

				else
					return false;
			}
		});
		// An exception from show() is printed and ignored, so callers go on as if the dialog were
		// up.
		try
		{
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void closeDialog()
	{
		if (null != progressDialog && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	public void removeView()
	{
		mItemContainer.removeAllViews();
	}

	public void setItemTitle(String title)
	{
		mItemHeader.setHeaderTitle(title);
	}

	public void setItemTitleTextColor(int colors)
	{
		mItemHeader.setHeaderTitleTextColor(colors);
	}

	/**
	 * setDefaultHeader hides the header buttons on every page switch, so setting the text also
	 * makes the button visible again.
	 */
	public void setHeaderLeftBtnText(String text)
	{
		mItemHeader.getLeft_btn().setVisibility(View.VISIBLE);
		mItemHeader.setLeft_btn(text);
	}

	public void setHeaderLeftBtnImage(int resid)
	{
		mItemHeader.getLeft_btn().setBackgroundResource(resid);
	}

	public void setHeaderRightBtnText(String text)
	{
		mItemHeader.getRight_btn().setVisibility(View.VISIBLE);
		mItemHeader.setRight_btn(text);
	}

	public void setHeaderRightBtnImage(int resid)
	{
		mItemHeader.getRight_btn().setBackgroundResource(resid);
	}

	public Button getLeftButton()
	{
		return mItemHeader.getLeft_btn();
	}

	public Button getRightButton()
	{
		return mItemHeader.getRight_btn();
	}

	private void setDefaultHeader()
	{
		mItemHeader.getLeft_btn().setVisibility(View.INVISIBLE);
		mItemHeader.getRight_btn().setVisibility(View.INVISIBLE);
	}

	public void setHeaderBkgImage(int resid)
	{
		mItemHeader.getBkg().setBackgroundResource(resid);
	}

	public void setBottomBkgImage(int resid)
	{
		mItemBottomView.getBkg().setBackgroundResource(resid);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow()
	{
		// window type 2004 (keyguard)
		this.getWindow().setType(2004);
		super.onAttachedToWindow();
	}

	@Override
	// Handle KeyDown with Activity method
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "onKeyDown~~");
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
		{
			// back and home are passed on to the current child activity
			LocalActivityManager localActivityGroup = this.getLocalActivityManager();
			localActivityGroup.getCurrentActivity().dispatchKeyEvent(event);
			// Returning true keeps the group from handling these keys itself; the child activity
			// decides what back and home do.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
