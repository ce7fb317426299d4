/*
 * Maps a main category to the activity class for its tab page, filling in the given intent or a
 * new one.
 */
package com.Dalritor.smartphone.activity;

import android.app.Activity;
import android.content.Intent;

import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.activity.album.AlbumActivity;
import com.Dalritor.smartphone.activity.preview.Preview8Activity;
import com.Dalritor.smartphone.activity.setup.SetupAllActivity;

public class MainCatalogResource
{

	public static Intent getPadMainCatelogIntent(Activity activity, Constants.MAIN_CATEGORY_TYPE main_CATEGORY_TYPE, Intent intent)
	{
		if (intent == null)
			intent = new Intent();

		// An intent that already names a component is returned as is; a category other than VIEW,
		// ALBUM or SETUP leaves the component unset.
		if (intent.getComponent() == null)
		{
			switch (main_CATEGORY_TYPE)
			{
				case VIEW:
					intent.setClass(activity, Preview8Activity.class);
				break;
				case ALBUM:
					intent.setClass(activity, AlbumActivity.class);
				break;
				case SETUP:
					intent.setClass(activity, SetupAllActivity.class);
				break;
				default:
				break;
			}
		}
		return intent;
	}

}
