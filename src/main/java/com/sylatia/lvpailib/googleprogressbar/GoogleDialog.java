/*
 * Shows a modal loading dialog whose progress bar spins a ChromeFloatingCirclesDrawable, tinted
 * with the colors from the google_colors resource array. newInstance stores the title in the
 * fragment arguments. onCreate reads it back into a field, and onCreateDialog copies it into the
 * text view. The dialog cannot be closed by the back key or an outside touch, so the caller has to
 * dismiss it.
 */
package com.sylatia.lvpailib.googleprogressbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylatia.lvpailib.R;

public class GoogleDialog extends DialogFragment {

	protected static final String KEY_TITLE = "title";
	private Activity activity;
	private ProgressBar mProgress;
	private String title;
	protected AlertDialog mAlertDialog;
	private TextView tv_loading;
	
	public static GoogleDialog newInstance(String title) {
		GoogleDialog ret = new GoogleDialog();
		ret.setArguments(title);
		return ret;
	}

	/**
	 * Putting the title in the argument Bundle under KEY_TITLE, rather than a field, lets it
	 * survive the fragment being recreated.
	 */
	public void setArguments(String title) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		setArguments(bundle);
	}

	/**
	 * The framework recreates fragments through a public no-argument constructor, so this must
	 * stay.
	 */
	public GoogleDialog(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			title = getArguments().getString(KEY_TITLE);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = this.getActivity();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_dialog, null);
		mProgress = (ProgressBar) view.findViewById(android.R.id.progress);
		tv_loading = (TextView) view.findViewById(R.id.tv_loading);
		// A null or empty title leaves the text already set in the layout.
		if(title != null && title.length()>0){
			tv_loading.setText(title);
		}
		int []mColors  = getResources().getIntArray(R.array.google_colors);
		
		// The old drawable's bounds are kept and applied to the replacement so that it draws in
		// the same area.
		Rect bounds = mProgress.getIndeterminateDrawable().getBounds();
		
		mProgress.setIndeterminateDrawable(new ChromeFloatingCirclesDrawable.Builder(activity).colors(mColors).build());

		mProgress.getIndeterminateDrawable().setBounds(bounds);

		mAlertDialog = new AlertDialog.Builder(activity).setView(view).create();
		mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		// A ColorDrawable with color 0 is fully transparent, so only the inflated view shows.
		mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return mAlertDialog;
	}
	
}
