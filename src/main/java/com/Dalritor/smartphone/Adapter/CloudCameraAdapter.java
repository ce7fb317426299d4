/*
 * Binds a list of cloud cameras into rows with a name, a status label colored by status, and an
 * edit button. Clicking edit hands the row position to the activity's toCloudSetupHandle, which
 * receives only that position. selectIndex starts at -1 and is only stored and returned.
 */
package com.Dalritor.smartphone.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.cameraList.CameraCloudNScanListActivity;
import com.Dalritor.smartphone.item.ItemRowCloudCameraList;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CloudCamera;

import java.util.ArrayList;
import java.util.List;

public class CloudCameraAdapter extends BaseAdapter {

	private List<CloudCamera> mCloudCameraList=new ArrayList<CloudCamera>();
	private Camera camera;
	private InputMethodManager imm;
	private int selectIndex = -1;
	private ItemRowCloudCameraList mItemRowCloudCameraList;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraCloudNScanListActivity mActivity;
	
	public CloudCameraAdapter(SmartphoneApplication mSmartphoneApplication,
			CameraCloudNScanListActivity activity, List<CloudCamera> mCameraList) {
		super();
		this.mSmartphoneApplication = mSmartphoneApplication;
		this.mActivity = activity;
		this.mCloudCameraList = mCameraList;
		selectIndex=-1;
		
		imm=(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mCloudCameraList.size();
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
			mItemRowCloudCameraList=new ItemRowCloudCameraList(mActivity);
		}else{
			mItemRowCloudCameraList=(ItemRowCloudCameraList)convertView;
		}
		
		CloudCamera cloudCamera = mCloudCameraList.get(position);
		if(cloudCamera != null) {
			String name = cloudCamera.getName();
			Constants.CLOUD_CAMERA_STATUS status = cloudCamera.getStatus();
			mItemRowCloudCameraList.setName(name);
			// status must be non-null, since its string resource id is read before the color
			// checks.
			mItemRowCloudCameraList.setState(mActivity.getResources().getString(status.toStringID()));

			// ONLINE is green, OFFLINE and UNKNOWN are red, and SEARCHING is white; a status
			// outside these four keeps the color the recycled row last had.
			if (status == Constants.CLOUD_CAMERA_STATUS.ONLINE) {
				mItemRowCloudCameraList.setStateColor(Color.GREEN);
			} else if (status == Constants.CLOUD_CAMERA_STATUS.OFFLINE) {
				mItemRowCloudCameraList.setStateColor(Color.RED);
			} else if (status == Constants.CLOUD_CAMERA_STATUS.UNKNOWN) {
				mItemRowCloudCameraList.setStateColor(Color.RED);
			} else if (status == Constants.CLOUD_CAMERA_STATUS.SEARCHING) {
				mItemRowCloudCameraList.setStateColor(Color.WHITE);
			}

			if(getSelectIndex() == position){//if click on a item
			}else{//if not
			}
		}			
		// The listener is set on every bind, even for a null entry. It replaces the one a recycled
		// row carried, so a click reports the position this row now shows.
		mItemRowCloudCameraList.getEditButton().setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {
				mActivity.toCloudSetupHandle(position);
			}
			
		});
		return mItemRowCloudCameraList;
	}

	public List<CloudCamera> getCloudCameraList() {
		return mCloudCameraList;
	}
	public void setCloudCameraList(List<CloudCamera> cloudCameraList) {
		this.mCloudCameraList = cloudCameraList;
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
}
