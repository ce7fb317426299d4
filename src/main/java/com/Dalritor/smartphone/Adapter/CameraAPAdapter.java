/*
 * Binds a list of camera access points into rows of a list view, reusing one row view per
 * position. getView reads each entry's SSID, signal strength, type and connection state, and maps
 * them to a signal icon, a type icon, colors and a state label. The list is held by reference from
 * the caller, so changes to it, or a new list from setCameraAPList, appear only after the view
 * redraws. selectIndex records a chosen position and starts at -1, meaning none.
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
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.item.ItemRowCameraAPList;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraAP;

import java.util.ArrayList;
import java.util.List;

public class CameraAPAdapter extends BaseAdapter {

	
	/**
	 * The constructor replaces this with the caller's list, so the initial empty list is
	 * discarded.
	 */
	private List<CameraAP> mCameraAPList=new ArrayList<CameraAP>();
	private Camera camera;
	private InputMethodManager imm;
	private int selectIndex = -1;
	/**
	 * Holds whichever row getView returned last; each call overwrites it, so it carries no
	 * per-position state.
	 */
	private ItemRowCameraAPList mItemRowCameraAPList;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraCloudNScanListActivity mActivity;
	
	public CameraAPAdapter(SmartphoneApplication mSmartphoneApplication,
			CameraCloudNScanListActivity activity,
			List<CameraAP> cameraAPList) {
		this.mSmartphoneApplication = mSmartphoneApplication;
		this.mActivity = activity;
		this.mCameraAPList = cameraAPList;
		selectIndex=-1;
		imm=(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public int getCount() {
		return mCameraAPList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// A recycled convertView is reused instead of building a new row; the cast relies on the
		// list showing only rows this adapter created.
		if(convertView==null){
			mItemRowCameraAPList=new ItemRowCameraAPList(mActivity);
		}else{
			mItemRowCameraAPList=(ItemRowCameraAPList)convertView;
		}
		int rssi;
		Constants.WIFI_AP_TYPE type;
		Constants.WIFI_AP_STATE state;
		CameraAP cameraAP = mCameraAPList.get(position);
		// For a null entry the row is returned as is, so a recycled row keeps the previous entry's
		// text and icons.
		if (cameraAP != null) {
			String ssid = cameraAP.getSSID();
    		mItemRowCameraAPList.setSSID(ssid);
    		rssi = cameraAP.getRssi();   		
    		// Buckets are 10 dBm wide: -80 is not below -94 or -84 but is below -74, so it gets
    		// ico_signal_02. Exactly -94 falls into ico_signal_01, and -64 or stronger gets
    		// ico_signal_04.
    		if(rssi < -94) {
        		mItemRowCameraAPList.setRssiIamge(R.drawable.ico_signal_00);
    		} else if  (rssi < -84) {
        		mItemRowCameraAPList.setRssiIamge(R.drawable.ico_signal_01);
    		} else if (rssi < -74) {
        		mItemRowCameraAPList.setRssiIamge(R.drawable.ico_signal_02);
    		} else if (rssi < -64) {
        		mItemRowCameraAPList.setRssiIamge(R.drawable.ico_signal_03);
    		} else {
        		mItemRowCameraAPList.setRssiIamge(R.drawable.ico_signal_04);
    		}       	
    		type = cameraAP.getType();
    		if(type==Constants.WIFI_AP_TYPE.EXTERNAL_AP) {
        		mItemRowCameraAPList.setTypeImage(R.drawable.ico_ap);
    		} else {
        		mItemRowCameraAPList.setTypeImage(R.drawable.ico_ucam);
    		}
    		state = cameraAP.getState();
    		// Only CONNECTED gives the SSID a different color; every other state keeps the
    		// available SSID color and picks its own state color.
    		if (state == Constants.WIFI_AP_STATE.CONNECTED) {
    	    	mItemRowCameraAPList.setSSIDColor(mActivity.getResources().getColor(R.color.camera_ap_connected));
    	    	mItemRowCameraAPList.setStateColor(mActivity.getResources().getColor(R.color.camera_ap_connected));

    		} else if (state == Constants.WIFI_AP_STATE.DISCONNECTED) {
    	    	mItemRowCameraAPList.setSSIDColor(mActivity.getResources().getColor(R.color.camera_ap_available));
    	    	mItemRowCameraAPList.setStateColor(mActivity.getResources().getColor(R.color.camera_ap_disconnected));
    		} else if (state == Constants.WIFI_AP_STATE.CONNECTING) {
    	    	mItemRowCameraAPList.setSSIDColor(mActivity.getResources().getColor(R.color.camera_ap_available));
    	    	mItemRowCameraAPList.setStateColor(mActivity.getResources().getColor(R.color.camera_ap_connecting));
    		} else if (state == Constants.WIFI_AP_STATE.DISCONNECTING) {
    	    	mItemRowCameraAPList.setSSIDColor(mActivity.getResources().getColor(R.color.camera_ap_available));
    	    	mItemRowCameraAPList.setStateColor(mActivity.getResources().getColor(R.color.camera_ap_disconnecting));
    		} else {
    	    	mItemRowCameraAPList.setSSIDColor(mActivity.getResources().getColor(R.color.camera_ap_available));
    	    	mItemRowCameraAPList.setStateColor(mActivity.getResources().getColor(R.color.camera_ap_available));
    		}      
    		// state must be non-null here, since its string resource id is read directly.
    		mItemRowCameraAPList.setState(mActivity.getString(state.toStringID()));
			if(getSelectIndex() == position){//if click on a item
			}else{//if not
			}
		}
		return mItemRowCameraAPList;
	}

	public List<CameraAP> getCameraAPList() {
		return mCameraAPList;
	}

	public void setCameraAPList(List<CameraAP> mCameraAPList) {
		this.mCameraAPList = mCameraAPList;
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}
	/**
	 * Only stores the index; rows pick it up when the list is redrawn.
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
}
