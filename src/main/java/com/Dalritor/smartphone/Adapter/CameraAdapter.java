/*
 * Binds a list of cameras into rows showing each camera's name. The row at selectIndex is drawn in
 * its logged-in state and every other row in its logged-out state. The camera list and a bitmap
 * list are held by reference from the caller and can be swapped through the setters.
 */
package com.Dalritor.smartphone.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.item.ItemRowCameraList;
import com.Dalritor.smartphone.pojo.Camera;

import java.util.ArrayList;
import java.util.List;

public class CameraAdapter extends BaseAdapter {

	private List<Camera> mCameraList=new ArrayList<Camera>();
	private List<Bitmap> mBitmapList=new ArrayList<Bitmap>();
	private Camera camera;
	private InputMethodManager imm;
	
	/**
	 * -1 means no row is selected, since positions start at 0.
	 */
	private int selectIndex = -1;
	
	private ItemRowCameraList mItemRowCameraList;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraCloudNScanListActivity mActivity;
	
	public CameraAdapter(SmartphoneApplication mSmartphoneApplication,
			CameraCloudNScanListActivity activity, List<Camera> mCameraList,
			List<Bitmap> mBitmapList) {
		super();
		this.mSmartphoneApplication = mSmartphoneApplication;
		this.mActivity = activity;
		this.mCameraList = mCameraList;
		this.mBitmapList = mBitmapList;
		
		selectIndex=-1;
		
		imm=(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mCameraList.size();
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
		// Reuses a recycled row when one is given; the cast assumes it came from this adapter.
		if(convertView==null){
			mItemRowCameraList=new ItemRowCameraList(mActivity);
		}else{
			mItemRowCameraList=(ItemRowCameraList)convertView;
		}
		
		Camera camera = mCameraList.get(position);
		// A null entry leaves a recycled row showing the previous camera and status.
		if (camera!=null) {
			camera.getName();
			String cameraName = camera.getName();
			mItemRowCameraList.setCameraName(cameraName);
			// Each bind resets the status view, so a recycled row that was selected is redrawn as
			// logged out unless it now sits at selectIndex.
			if(getSelectIndex() == position){
				mItemRowCameraList.initLoginStatusView();
			}else{
				mItemRowCameraList.initLogoutStatusView();
			}
		}
		
		return mItemRowCameraList;
	}

	public List<Camera> getCameraList() {
		return mCameraList;
	}
	public void setCameraList(List<Camera> mCameraList) {
		this.mCameraList = mCameraList;
	}
	
	public List<Bitmap> getBitmapList() {
		return mBitmapList;
	}
	public void setBitmapList(List<Bitmap> mBitmapList) {
		this.mBitmapList = mBitmapList;
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}
	/**
	 * Changing the index does not redraw anything by itself; rows show it on the next getView call
	 * for their position.
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
}
