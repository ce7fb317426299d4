/*
 * Binds a list of Video records to album rows, showing name, size, date, resolution, recording
 * time and thumbnail, with a check box and a delete button on each row. Each row's checked state
 * lives in its Video object, and an application-wide select-all flag overrides it while set.
 * Tapping a check box updates the model, then rescans the whole list to choose between the confirm
 * bar, the select-all layout and the deselect-all action. selectAll and disSelectAll rewrite every
 * item's state and ask the list to rebind. Deleting goes through a confirmation dialog that hands
 * the item's URI and position to the album activity.
 */
package com.Dalritor.smartphone.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.activity.album.AlbumActivity;
import com.Dalritor.smartphone.item.ItemAlbumVideo;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.util.DateUtil;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter
{

	private static final String TAG = "VideoAdapter";
	private List<Video> mVideoList = new ArrayList<Video>();
	private Drawable drawable;
	/**
	 * The holder and row fields are overwritten on every getView call, so click listeners capture
	 * the local checktextView and position instead of reading these fields later.
	 */
	private Holder holder = null;
	private ItemAlbumVideo mItemAlbumVideo;
	private AlbumActivity mAlbumActivity;
	private boolean isShowContent;
	private boolean bVideoChecked;
	
	/**
	 * The confirm bar is shown when an item is checked and hidden when none are; the deselect-all
	 * layout is clicked from code when the last check is cleared.
	 */
	private LinearLayout mAlbumConfirmLinearLayout;
	private LinearLayout mDeSelectAllLinearLayout;
	private SmartphoneApplication mSmartphoneApplication ;

    private Activity activity;
	
	public VideoAdapter(AlbumActivity album, List<Video> arrayList)
	{
		this.mAlbumActivity = album;
		this.mVideoList = arrayList;
	}

	/**
	 * getView, the check-box handler and disSelectAll need the layouts and the application
	 * reference that only this constructor sets.
	 */
	public VideoAdapter(AlbumActivity album, List<Video> arrayList,LinearLayout mlinearlayout,LinearLayout mDislinearlayout)
	{
		this.mAlbumActivity = album;
		
		this.activity = album;
		
		this.mVideoList = arrayList;
		this.mAlbumConfirmLinearLayout = mlinearlayout;
		this.mDeSelectAllLinearLayout = mDislinearlayout;
		mSmartphoneApplication = (SmartphoneApplication) activity.getApplicationContext();
	}

	public int getCount()
	{
		return this.mVideoList.size();
	}

	public Object getItem(int index)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * 
	 * 1. holder.ctv = mItemAlbumVideo.getVideoCheckNew();用哪個做為呈現更新
	 * 
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final CheckedTextView checktextView;

		// A new row gets a fresh holder whose check box is the row's check view. A recycled row
		// reuses its holder and first takes the checked state from the model at this position.
		if (convertView == null)
		{
			mItemAlbumVideo = new ItemAlbumVideo(mAlbumActivity);
			holder = new Holder();
			holder.ctv = mItemAlbumVideo.getVideoCheckNew();
			mItemAlbumVideo.setTag(holder);
			
		}
		else
		{
			mItemAlbumVideo = (ItemAlbumVideo) convertView;
			holder = (Holder) convertView.getTag();
			holder.ctv.setChecked(mVideoList.get(position).getVideoChecked());
			
		}
		
		checktextView = holder.ctv;
		
		// While select-all is set, every bound row is shown checked and its Video is marked
		// checked as well, so the model catches up with rows as they are bound.
		if(mSmartphoneApplication.getAlbumSelectAllFlag() == true)
		{
			checktextView.setCheckMarkDrawable(R.drawable.btn_check_on);
			checktextView.setChecked(true);
			if(!mVideoList.get(position).getVideoChecked())
			{
				mVideoList.get(position).setVideoChecked(true);
			}
		}
		else
		{
			if(mVideoList.get(position).getVideoChecked() ==true)
			{
				checktextView.setCheckMarkDrawable(R.drawable.btn_check_on);
			}
			else
			{
				checktextView.setCheckMarkDrawable(R.drawable.btn_check_off);
			}		
			
			checktextView.setChecked(mVideoList.get(position).getVideoChecked());
		}
		
		mItemAlbumVideo.setVideoName(mVideoList.get(position).getName());
		mItemAlbumVideo.setVideoSize(mVideoList.get(position).getLength());
		mItemAlbumVideo.setVideoTime(DateUtil.albumListDate(mVideoList.get(position).getTime()));
		mItemAlbumVideo.setVideoRevolution(mVideoList.get(position).getResolution());
		mItemAlbumVideo.setVideoRecordTimeHourMinSec(DateUtil.albumListTimeofDate(mVideoList.get(position).getTime()));
		Log.i("ModaLog", "VideoAdapter mItemAlbumVideo position=" + position+" getVideoChecked="+mVideoList.get(position).getVideoChecked());

		// Uses the loaded bitmap when one is present; otherwise shows the loading image.
		if (mVideoList != null && mVideoList.size() > position && mVideoList.get(position) != null)
		{
			if (mVideoList.get(position).getBitmap() != null)
			{
				Drawable drawable = new BitmapDrawable(mVideoList.get(position).getBitmap());
				mItemAlbumVideo.getVideoImage().setImageDrawable(drawable);
			}
			else
			{
				mItemAlbumVideo.getVideoImage().setImageResource(R.drawable.loading);
			}
		}
		// Listeners are set again on each bind, so a recycled row acts on its current position.
		mItemAlbumVideo.getVideoDelete().setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				deleteDilog(mVideoList.get(position).getName(), position);
			}
		});

		mItemAlbumVideo.getVideoCheckNew().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((CheckedTextView) v).toggle();

                // The new state comes from the model, not from the toggled view: an unchecked item
                // gives true here.
                bVideoChecked  = !mVideoList.get(position).getVideoChecked();
									
				if(bVideoChecked ==true)
				{
					checktextView.setCheckMarkDrawable(R.drawable.btn_check_on);
					mVideoList.get(position).setVideoChecked(true);
					mAlbumConfirmLinearLayout.setVisibility(View.VISIBLE);
					if(mSmartphoneApplication.getAlbumSelectAllFlag() == false)
					{
						mAlbumActivity.showStateIsNotSelectAllLayout();
					}
				}
				else
				{
					checktextView.setCheckMarkDrawable(R.drawable.btn_check_off);
					mVideoList.get(position).setVideoChecked(false);
					// Unchecking any item drops the select-all flag.
					mSmartphoneApplication.setAlbumSelectAllFlag(false);
				}
				
				// After the loop, tempdeselect_count is 1 if any item is checked and
				// tempselect_count is 1 if any item is unchecked. With three videos, two of them
				// checked, both are 1 and the not-select-all layout is shown. With none checked,
				// the deselect path runs and hides the confirm bar. With all checked, the
				// select-all layout is shown.
				int tempdeselect_count=-1;
				int tempselect_count=-1;
				for(int i= 0; i< mVideoList.size();i++)
				{
					if((mVideoList.get(i).getVideoChecked())== true)
					{
						tempdeselect_count = 1;
					}
					else
					{
						tempselect_count=1;
					}
				}
				
				if(tempdeselect_count == -1)
				{
					mSmartphoneApplication.setAlbumSelectAllFlag(false);
					mDeSelectAllLinearLayout.performClick();
					mAlbumConfirmLinearLayout.setVisibility(View.GONE);
				}
				if(tempselect_count==-1)
				{
					mSmartphoneApplication.setAlbumSelectAllFlag(true);
					mAlbumActivity.showSelectAllLayout();
				}
				else if(tempselect_count ==1)
				{
					mSmartphoneApplication.setAlbumSelectAllFlag(false);
					mAlbumActivity.showStateIsNotSelectAllLayout();
				}

				Log.d("ModaLog", "mItemAlbumVideo position:" + position + ",getName:"
						+ mVideoList.get(position).getName());
				Log.d("ModaLog", "mItemAlbumVideo position:" + position + ",getVideoChecked:"
						+ mVideoList.get(position).getVideoChecked());
			}
		});

		return mItemAlbumVideo;
	}

	/**
	 * The button in the negative slot carries the OK label and calls deleteList with the item's
	 * URI. The positive slot holds Cancel and only dismisses the dialog.
	 */
	public void deleteDilog(String string, final int position)
	{

		/***** for delete *****/
		final String fileUri = mVideoList.get(position).getUri();
		String s = mAlbumActivity.getString(R.string.ID_AskDeleteVideo);

		AlertDialog.Builder b = new AlertDialog.Builder(mAlbumActivity);
		b
				.setMessage(s)
				.setNegativeButton(mAlbumActivity.getString(R.string.ID_OK), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						mAlbumActivity.deleteList(fileUri, 0, position);
					}
				})
				.setPositiveButton(mAlbumActivity.getString(R.string.ID_Cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				}).create();
		// Not cancelable, so the dialog closes only through one of its two buttons.
		b.setCancelable(false);
		b.show();
	}

	public boolean isShowContent()
	{
		return isShowContent;
	}

	public void setShowContent(boolean isShowContent)
	{
		this.isShowContent = isShowContent;
	}
	
	class Holder
	{
		CheckedTextView ctv;
	}
	
	/**
	 * Marks every item checked and rebinds the rows; it leaves the select-all flag and the confirm
	 * bar unchanged.
	 */
	public void selectAll()
	{
		Log.d("ModaLog", "VideoAdapter selectAll mVideoList.size():"+ mVideoList.size());
		for(int i=0; i< mVideoList.size();i++)
		{
			mVideoList.get(i).setVideoChecked(true);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Clears every item's check and hides the confirm bar. If the application's select-all flag is
	 * still set when the rows rebind, getView checks them again, so the flag has to be cleared as
	 * well.
	 */
	public void disSelectAll()
	{
		Log.d("ModaLog", "VideoAdapter disSelectAll mVideoList.size():"+ mVideoList.size());
		for(int i=0; i< mVideoList.size();i++)
		{
			mVideoList.get(i).setVideoChecked(false);
		}
		
		notifyDataSetChanged();
		
		mAlbumConfirmLinearLayout.setVisibility(View.GONE);
	}

}
