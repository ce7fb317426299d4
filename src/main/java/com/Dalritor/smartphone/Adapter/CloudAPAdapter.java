/*
 * Binds a list of access points into rows showing the SSID, signal level, lock, active state and
 * star. getView derives each indicator from the entry's type, scan/save state, active state, auth
 * and cipher strings and star flag, then returns the reused row. The list is held by reference and
 * swapped with setCloudAPList; selectIndex starts at -1 and is only stored and returned.
 */
package com.Dalritor.smartphone.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.setup.CloudAPListActivity;
import com.Dalritor.smartphone.item.ItemRowCloudAPList;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CloudAP;

import java.util.ArrayList;
import java.util.List;

public class CloudAPAdapter extends BaseAdapter {
	
	/**
	 * Starts true, so stars follow each entry's flag; when false, every star is hidden with GONE.
	 */
	private boolean bShowStar=true;
	private List<CloudAP> mCloudAPList=new ArrayList<CloudAP>();
	private Camera camera;
	private int selectIndex;
	private ItemRowCloudAPList mItemRowCloudAPList;
	private SmartphoneApplication mSmartphoneApplication;
	private CloudAPListActivity mActivity;

	private InputMethodManager imm;
	
	
	public CloudAPAdapter(SmartphoneApplication application,
	CloudAPListActivity activity, List<CloudAP> cloudAPList) {
		this.mSmartphoneApplication = application;
		this.mActivity = activity;
		this.mCloudAPList = cloudAPList;
		selectIndex=-1;
		imm=(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}

	public int getCount() {
		return mCloudAPList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Constants.CLOUD_AP_STATE mAPState;
		Constants.CLOUD_AP_TYPE mAPType;
		Constants.CLOUD_AP_ACTIVE_STATE mAPActiveState;
		// A recycled row is reused and every indicator below is set again for the new entry; only
		// a null entry leaves the old content in place.
		if (convertView == null) {
			mItemRowCloudAPList = new ItemRowCloudAPList(this.mActivity);
		} else {
			mItemRowCloudAPList = (ItemRowCloudAPList)convertView;
		}
		CloudAP cloudAP = mCloudAPList.get(position);
		
		if(cloudAP != null){
			String ssid = cloudAP.getSSID();
			mItemRowCloudAPList.setSSID(ssid);
			int rssi = cloudAP.getRssi();
			// The signal here is a level, not dBm. A value of 2 is not below 1 or 2 but is below
			// 3, giving ico_signal_02; 0 or negative gives ico_signal_00, and 4 or more gives
			// ico_signal_04.
			if(rssi < 1) {
	    		mItemRowCloudAPList.setRssiImage(R.drawable.ico_signal_00);
			} else if  (rssi < 2) {
	    		mItemRowCloudAPList.setRssiImage(R.drawable.ico_signal_01);
			} else if (rssi < 3) {
	    		mItemRowCloudAPList.setRssiImage(R.drawable.ico_signal_02);
			} else if (rssi < 4) {
	    		mItemRowCloudAPList.setRssiImage(R.drawable.ico_signal_03);
			} else {
	    		mItemRowCloudAPList.setRssiImage(R.drawable.ico_signal_04);
			}
			boolean star = cloudAP.getStar();
			String auth = cloudAP.getAuth();
			String cipher = cloudAP.getCipher();
			String password = cloudAP.getPassword();
			
			mAPType = cloudAP.getType();
			mAPState = cloudAP.getState();
			mAPActiveState = cloudAP.getActiveState();
			
			// OTHER_AP entries never show a lock, whatever their auth or cipher.
			if (mAPType == Constants.CLOUD_AP_TYPE.OTHER_AP) {
	    		mItemRowCloudAPList.setLockImageVisibility(View.INVISIBLE);
			} else {
				// A lock is shown when auth is present and is neither NONE nor OPEN, or when
				// cipher is not NONE. Auth OPEN with cipher NONE leaves it hidden, while cipher
				// AES shows it even with auth OPEN. The cipher check calls equals on cipher, so
				// cipher must be non-null here.
				if((auth != null && !auth.equals("NONE")  && !auth.equals("OPEN")) || (cipher.equals("NONE") != true)) {
					// lock_0 marks the active access point; lock_1 marks any other secured one.
					if (mAPActiveState == Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE) {
						mItemRowCloudAPList.setLockImage(R.drawable.lock_0);
					} else {
						mItemRowCloudAPList.setLockImage(R.drawable.lock_1);
					}
					mItemRowCloudAPList.setLockImageVisibility(View.VISIBLE);
				} else {
		    		mItemRowCloudAPList.setLockImageVisibility(View.INVISIBLE);
				}
			}
			
			// The signal icon is shown only for SCANNED and SCANNED_SAVED entries, so a SAVED
			// entry hides it.
			if (mAPState == Constants.CLOUD_AP_STATE.SCANNED || mAPState == Constants.CLOUD_AP_STATE.SCANNED_SAVED) {	
				mItemRowCloudAPList.setRssiImageVisibility(View.VISIBLE);
			} else {
				mItemRowCloudAPList.setRssiImageVisibility(View.INVISIBLE);
			}
			
			// An active entry shows its active-state label in the connected color. Otherwise the
			// label is removed with GONE, and the SSID and state use the available color for every
			// state.
			if (mAPActiveState == Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE) {
				mItemRowCloudAPList.setSSIDColor(mActivity.getResources().getColor(R.color.cloudap_connected));
				mItemRowCloudAPList.setActiveStateColor(mActivity.getResources().getColor(R.color.cloudap_connected));
				mItemRowCloudAPList.setActiveStateVisibility(View.VISIBLE);
			} else {
				mItemRowCloudAPList.setActiveStateVisibility(View.GONE);
				if (mAPState == Constants.CLOUD_AP_STATE.SCANNED) {	
					mItemRowCloudAPList.setSSIDColor(mActivity.getResources().getColor(R.color.ap_available));
					mItemRowCloudAPList.setStateColor(mActivity.getResources().getColor(R.color.ap_available));					
				} else if (mAPState == Constants.CLOUD_AP_STATE.SCANNED_SAVED) {
					mItemRowCloudAPList.setSSIDColor(mActivity.getResources().getColor(R.color.ap_available));
					mItemRowCloudAPList.setStateColor(mActivity.getResources().getColor(R.color.ap_available));
				} else if (mAPState == Constants.CLOUD_AP_STATE.SAVED) {				
					mItemRowCloudAPList.setSSIDColor(mActivity.getResources().getColor(R.color.ap_available));
					mItemRowCloudAPList.setStateColor(mActivity.getResources().getColor(R.color.ap_available));
				} else {					
					mItemRowCloudAPList.setSSIDColor(mActivity.getResources().getColor(R.color.ap_available));
					mItemRowCloudAPList.setStateColor(mActivity.getResources().getColor(R.color.ap_available));
				}
			}
			
			
			// An unstarred entry uses INVISIBLE, which keeps the star's space in the row; turning
			// stars off uses GONE, which removes it.
			if (bShowStar == false) {
				mItemRowCloudAPList.setStarImageVisibility(View.GONE);	
			} else {
				if (star == true) {
					mItemRowCloudAPList.setStarImageVisibility(View.VISIBLE);	
				} else {
					mItemRowCloudAPList.setStarImageVisibility(View.INVISIBLE);
				}

			}
						
		}
		return mItemRowCloudAPList;
	}
	

	public List<CloudAP> getCloudAPList() {
		return mCloudAPList;
	}

	public void setCloudAPList(List<CloudAP> cloudAPList) {
		this.mCloudAPList = cloudAPList;
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
}
