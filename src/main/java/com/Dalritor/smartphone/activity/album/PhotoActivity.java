package com.Dalritor.smartphone.activity.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.util.ImageUtil;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

/*
 *  Shows one photo of the camera's album
 */

public class PhotoActivity extends Activity {

	private ImageView mImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_album_photoview);

		Button mBackBtn = (Button) findViewById(R.id.view_cam_return2);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});

		mImageView = new ImageView(this);
		((LinearLayout) findViewById(R.id.page_album_photoview_layout)).addView(mImageView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		new GetPhoto(this).execute(getIntent().getStringExtra("AlbumContentImageUrl"));
	}

	protected class GetPhoto extends SmartPhoneAsyncTask<String, Void, Bitmap> {
		public GetPhoto(Activity context) {
			super(context, true);
		}

		@Override
		protected Bitmap doInBackground(String url) throws ConnectionException, InvalidNetworkException {
			byte[] data = ImageUtil.getByteByUrl(url, PhotoActivity.this);
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		}

		@Override
		protected void doOnSuccess(Bitmap result) {
			mImageView.setImageBitmap(result);
		}
	}
}
