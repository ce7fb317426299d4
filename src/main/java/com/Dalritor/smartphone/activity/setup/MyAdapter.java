/*
 * Adapts a list of string maps into rows of two radio buttons and keeps two flags per entry. The
 * "checked" flag marks one entry and is mirrored into each map as "1" or "0" under the active key.
 * The "selected" flag marks one entry and draws a highlight. List entry 0 is never shown, because
 * getCount reports one fewer row and getView maps each position to the next entry. Clicks on
 * either button update the flags through ItemButton_Click and then call notifyDataSetChanged to
 * redraw.
 */
package com.Dalritor.smartphone.activity.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.Dalritor.smartphone.R;
import com.Jalvotro.smartphone.util.Log;

import java.util.HashMap;
import java.util.List;

public class MyAdapter extends BaseAdapter {
	
	
	/**
	 * Lets the inner click listener call notifyDataSetChanged on this adapter.
	 */
	private BaseAdapter adapt = this;
	private Context mContext;
	private List<HashMap<String,String>> mAppList;
	private LayoutInflater mInflater;
	/**
	 * Index [i][0] is the checked flag and [i][1] is the selected flag of list entry i. Both
	 * arrays are sized to the list and rebuilt in setList.
	 */
	private boolean[][] bChecked;
	private boolean[] bTagged;
	private boolean bEnableSelection = true;
	private ItemView itemView; 
	/**
	 * keyString[activeIndex] is the map key holding the checked state, and keyString[1] holds the
	 * label text. valueViewID[0] and valueViewID[1] are the two button view IDs.
	 */
	private String[] keyString;
	private int[] valueViewID;
	private int activeIndex = 0;
	
	public MyAdapter(Context context, List<HashMap<String,String>> fillMaps,
            int gridItem, String[] from, int[] to) {
		mAppList = fillMaps;
		mContext = context;
		// 由context取得相關訊息
		mInflater = (LayoutInflater)mContext.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		keyString = new String[from.length];
		valueViewID = new int[to.length];
		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);
		// Marks only the first entry whose active key equals "1", and leaves nothing checked if
		// there is none. Every map must contain that key.
		bTagged = new boolean[ mAppList.size()];
		bChecked = new boolean[mAppList.size()][2];
		for( int i = 0; i < mAppList.size(); ++i) {
			if( mAppList.get(i).get(keyString[activeIndex]).equals("1")) {
				bChecked[i][0] = true;
				break;
			}
		}
	}
	
	@Override
	public int getCount() {
		// For example, 5 entries give 4 rows, showing list entries 1 through 4.
		return mAppList.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Turns the row position into a list index. All flags and listeners use the list index.
		int savePos= position + 1;
		// The label text is only set here, when the row view is inflated.
		if( convertView == null || bTagged[savePos] == false) { 
			// 使用自訂的 grid_item作為Layout
			convertView = mInflater.inflate(R.layout.grid_item, null);
			// 初始化介面單元
			itemView = new ItemView(); 
			itemView.ItemButton1 = (RadioButton)convertView.findViewById(valueViewID[0]); 
			itemView.ItemButton2 = (RadioButton)convertView.findViewById(valueViewID[1]); 
			itemView.ItemImg = (ImageView)convertView.findViewById(R.id.imageview);
			// 取得 mAppList中Key值為keyString的資料
			itemView.ItemButton2.setText("  " + mAppList.get(savePos).get(keyString[1]));
		} else {
			// 取得 convertView中的標籤
			itemView = (ItemView)convertView.getTag();
		}
		
		if( bChecked[savePos][0]) 
			itemView.ItemButton1.setChecked(true);
		else
			itemView.ItemButton1.setChecked(false);
		
		// The highlight only applies while selection is enabled and this entry is the selected
		// one.
		if( savePos != 0 && bEnableSelection) {
			if( bChecked[savePos][1]) {
				itemView.ItemButton2.setBackgroundColor( mContext.getResources().getColor( R.color.gray_listview_sel));
			} 
		}

		HashMap<String, String> appInfo = mAppList.get(savePos);
		if(appInfo != null) {
			// New listeners are made on each bind, so they carry the list index of the entry
			// currently shown.
			itemView.ItemButton1.setOnClickListener(new ItemButton_Click(savePos)); 
			itemView.ItemButton2.setOnClickListener(new ItemButton_Click(savePos));
		}
		
		return convertView;
	}
	
	/**
	 * Returns a list index, not a row position, or -1 when no entry is checked.
	 */
	public int getChecked() {
		int index = -1;
		for( int i = 0; i < mAppList.size(); ++i) {
			if( bChecked[i][0]) {
				index = i;
				break;
			}
		}
		
		return index;			
	}
	
	/**
	 * Clears every checked flag and map value before setting the one given, so at most one entry
	 * stays checked.
	 */
	public void setChecked( int position) {
		for( int i = 0; i < mAppList.size(); ++i) {
			bChecked[i][0] = false;
			mAppList.get(i).put( keyString[activeIndex], "0");
		}
		bChecked[position][0] = true;
		mAppList.get(position).put( keyString[activeIndex], "1");
	}
	
	public int getSelected() {
		int index = -1;
		for( int i = 0; i < mAppList.size(); ++i) {
			if( bChecked[i][1]) {
				index = i;
				break;
			}
		}
		
		return index;			
	}	

	/**
	 * Works like setChecked for the selected flag, but writes nothing into the maps.
	 */
	public void setSelected( int position) {
		for( int i = 0; i < mAppList.size(); ++i) {
			bChecked[i][1] = false;
		}
		bChecked[position][1] = true;
	}
	
	/**
	 * Only the map is replaced, and the flags for that index stay as they were.
	 */
	public void setItem( int index, HashMap<String,String> item) {
		mAppList.set(index, item);
	}

	/**
	 * Rebuilds all flags and clears any selection. If no entry has "1" under the active key, entry
	 * 0 becomes checked, so the list must not be empty.
	 */
	public void setList( List<HashMap<String,String>> List) {
		boolean bCheck = false;
		mAppList = List;
		bTagged = new boolean[mAppList.size()];
		bChecked = new boolean[mAppList.size()][2];
		for( int i = 0; i < mAppList.size(); ++i) {
			if( mAppList.get(i).get(keyString[activeIndex]).equals("1")) {
				bChecked[i][0] = true;
				bCheck = true;
				break;
			}
		}
		if( bCheck == false) {
			mAppList.get(0).put(keyString[activeIndex], "1");
			bChecked[0][0] = true;
		}
	}
	
	public void enableSelection( boolean bSel) {
		bEnableSelection = bSel;
	}
	
	/**
	 * Changes which key the checked state is read from and written to. The existing flags are only
	 * recomputed on the next setList.
	 */
	public void SetActiveKeyIndex( int idx) {
		activeIndex = idx;
	}

	// 內部類別宣告元件
	private class ItemView{
		RadioButton ItemButton1;
		RadioButton ItemButton2;
		ImageView ItemImg;
	
	}
	
	/**
	 * The clicked view's ID is matched against the button IDs of the last bound row. These come
	 * from valueViewID, so they are the same for every row.
	 */
	class ItemButton_Click implements android.view.View.OnClickListener
	{
		private int position;
 
		ItemButton_Click(int pos)
		{
			position = pos;
		}
  
		public void onClick(View v)
		{
			int vid = v.getId();
			
			if( vid == itemView.ItemButton1.getId()) {
				Log.i("ModaLog", "ItemButton1, " + String.valueOf( position));
				// An already checked entry is left alone. Otherwise every entry is cleared and
				// this one is set, in both the flags and the maps.
				if( bChecked[position][0] == false)
				{
					for( int i = 0; i < mAppList.size(); ++i) 
	        		{
	        			bChecked[i][0] = false;
	        			mAppList.get(i).put( keyString[activeIndex], "0");
	        		}
					bChecked[position][0] = true;
					mAppList.get(position).put( keyString[activeIndex], "1");

				}
			} else if( vid == itemView.ItemButton2.getId()) {
				if( position == 0) // the 1st item can't be selected
					return;
				Log.i("ModaLog", "ItemButton2, " + String.valueOf( position));
				for( int i = 0; i < mAppList.size(); ++i) 
				{
					bChecked[i][1] = false;
				}
				bChecked[position][1] = true;

			}
			
			// Redraws every row so the radio states and highlight match the new flags.
			adapt.notifyDataSetChanged();
		}
	}
}
