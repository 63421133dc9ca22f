/*
 * Shows a loading dialog built from an inflated layout and keeps it in one static field, so a
 * later dismisDialog call can close it from anywhere. showToast is a separate short Toast helper.
 */
package com.dalvora.android.bitmapfun.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zendara.dalvora.R;

public class DialogUtil {
	/**
	 * Only the most recent dialog is held. A second createLoadingDialog call replaces the
	 * reference, and dismisDialog then reaches only the newer dialog.
	 */
	static Dialog loadingDialog;
	
    public static void createLoadingDialog(Context context)
    {
         LayoutInflater inflater = LayoutInflater.from(context);
         // The layout is inflated with a null root, so its root layout params are not applied;
         // setContentView below supplies MATCH_PARENT params instead.
         View dialogView = inflater.inflate(R.layout.alertlayout, null);
         LinearLayout dialogViews=(LinearLayout)dialogView.findViewById(R.id.dialog_view);
         loadingDialog = new Dialog(context,R.style.loading_dialog);
         loadingDialog.setContentView(dialogViews,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
         // Because the dialog is cancelable, the back key can close it without going through
         // dismisDialog, and the static field stays set until dismisDialog runs.
         loadingDialog.setCancelable(true);
         loadingDialog.show();
    }
    public static void dismisDialog(){
    	if(loadingDialog!=null){
    		loadingDialog.dismiss();
    		// Clearing the field makes a repeat dismisDialog call do nothing.
    		loadingDialog=null;
    	}
    }
    /**
     * 显示Toast
     */
	public static void showToast(String msg,Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
