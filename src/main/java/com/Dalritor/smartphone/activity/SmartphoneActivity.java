/*
 * Base for pages embedded in PhoneMainActivity, giving them access to the hosting group.
 */
package com.Dalritor.smartphone.activity;

import android.app.Activity;
import android.os.Bundle;

public class SmartphoneActivity extends Activity
{
	private PhoneMainActivity mPhoneMainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Works only when the activity's parent is a PhoneMainActivity; otherwise the cast throws.
	 */
	public PhoneMainActivity getPhoneMainActivity()
	{
		mPhoneMainActivity = (PhoneMainActivity) getParent();
		return mPhoneMainActivity;
	}

}
