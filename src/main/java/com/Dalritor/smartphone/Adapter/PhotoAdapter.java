/*
 * Binds a list of album photos into rows with a name, a size, a formatted time, a thumbnail and a
 * delete button. A photo whose bitmap is still null shows a loading image until the row is bound
 * again. Delete clicks are passed to the album activity as the photo's URI wrapped in File tags,
 * and are ignored while isShowContent is true.
 */
package com.Dalritor.smartphone.Adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.activity.album.AlbumActivity;
import com.Dalritor.smartphone.item.ItemAlbumPhoto;
import com.Dalritor.smartphone.pojo.Photo;
import com.Dalritor.smartphone.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter{
	private static final String TAG="PhotoAdapter";
	
	private List<Photo> mPhotoList=new ArrayList<Photo>();
	private ItemAlbumPhoto mItemAlbumPhoto;
	private AlbumActivity mAlbumActivity;
	/**
	 * While true, delete buttons do nothing; it is set through setShowContent.
	 */
	private boolean isShowContent=false;
	
	public PhotoAdapter(AlbumActivity albumActivity, List<Photo> photoList) {
		this.mAlbumActivity=albumActivity;
		this.mPhotoList=photoList;
	}
	
	@Override
	public int getCount() {
		return mPhotoList.size();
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
		if(convertView==null){
			mItemAlbumPhoto=new ItemAlbumPhoto(mAlbumActivity);
		}else {
			mItemAlbumPhoto=(ItemAlbumPhoto)convertView;
		}
		mItemAlbumPhoto.setPhotoName(mPhotoList.get(position).getName());
		mItemAlbumPhoto.setPhotoSize(mPhotoList.get(position).getSize());
		String date=DateUtil.albumListDate(mPhotoList.get(position).getTime());
		mItemAlbumPhoto.setPhotoTime(date);
		// When the entry exists, the thumbnail is always set to either the bitmap or the loading
		// image, so a recycled row never keeps another photo's picture.
		if(mPhotoList!=null && mPhotoList.size()>position && mPhotoList.get(position)!=null){
			if(mPhotoList.get(position).getPhotoBitmap()!=null){
				Drawable d=new BitmapDrawable(mPhotoList.get(position).getPhotoBitmap());
				mItemAlbumPhoto.getPhotoImage().setImageDrawable(d);
			}else{
				//未加载完成
				mItemAlbumPhoto.getPhotoImage().setImageResource(R.drawable.loading);
			}
		}
		
		mItemAlbumPhoto.getPhotoDelete().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the one captured at bind time, and the listener is replaced on each
				// bind, so a recycled row deletes the photo it now shows.
				if(!isShowContent){
					String name=mPhotoList.get(position).getName();
					deleteDilog(name,position);
				}
			}
		});
		return mItemAlbumPhoto;
	}
	
	public void deleteDilog(String imageName,int index){
		// The activity receives the photo's URI wrapped as <File>…</File>; imageName is not used
		// in the request.
		mAlbumActivity.deleteSelectFileDilog("<File>"+mPhotoList.get(index).getUri()+"</File>");
	}


	public boolean isShowContent() {
		return isShowContent;
	}


	public void setShowContent(boolean isShowContent) {
		this.isShowContent = isShowContent;
	}
	
}
