/*
 * Minimal View subclass that takes a camera name and a connecting flag without storing or drawing
 * either.
 */
package com.Dalritor.smartphone.item;

import android.content.Context;
import android.view.View;

public class ItemCameraCell extends View {

	public ItemCameraCell(Context context) {
		super(context);
	}

	public void setCameraName(String name){

	}

	public void setConnecting(boolean isconnect){

	}

}
