/*
 * Builds its view in code: a full-size image with a centred progress bar on top of it. The
 * arguments set by newInstance carry the URL and two flags. The URL goes to the Universal Image
 * Loader singleton, whose listener hides the spinner when loading completes, fails or is
 * cancelled. When the finish flag is set, a tap on the image closes the screen, either through the
 * activity's OnFinishedCurrentListener or by finishing the activity directly.
 */
package cn.com.zalrilia.lvpai.widget.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of an image pager: the image at a URL, fitted to the screen, with a spinner while it
 * loads.
 */
public class ImageDetailFragment extends Fragment {

	/**
	 * Implemented by the activity when closing the pager has to go through it, e.g. to return a
	 * result.
	 */
	public interface OnFinishedCurrentListener {
		void doFinish(boolean isFinish);
	}

	private static final String ARG_URL = "url";
	private static final String ARG_FINISH = "finishOnTap";
	private static final String ARG_NOTIFY = "notifyActivity";

	public static ImageDetailFragment newInstance(String imageUrl, boolean finishOnTap) {
		// The two-argument form leaves notifyActivity false, so a tap finishes the activity
		// directly.
		return newInstance(imageUrl, finishOnTap, false);
	}

	/**
	 * @param finishOnTap    a tap on the image closes the screen
	 * @param notifyActivity the closing is left to the activity's OnFinishedCurrentListener
	 */
	public static ImageDetailFragment newInstance(String imageUrl, boolean finishOnTap, boolean notifyActivity) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		args.putBoolean(ARG_FINISH, finishOnTap);
		args.putBoolean(ARG_NOTIFY, notifyActivity);
		// Values go through the arguments bundle so they survive the system recreating the
		// fragment.
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final ProgressBar progress = new ProgressBar(getActivity());
		root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// Requires arguments set by newInstance; the URL and both flags are read from them.
		final Bundle args = getArguments();
		if (args.getBoolean(ARG_FINISH)) {
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentActivity activity = getActivity();
					// The activity can already be gone when a late click arrives, and such a click
					// then does nothing.
					if (activity == null) {
						return;
					}
					// Both conditions must hold for the activity to be told. If the flag is set
					// but the activity lacks the interface, the activity is finished directly.
					if (args.getBoolean(ARG_NOTIFY) && activity instanceof OnFinishedCurrentListener) {
						((OnFinishedCurrentListener) activity).doFinish(true);
					} else {
						activity.finish();
					}
				}
			});
		}
		// Each of the three end states of the load hides the spinner.
		ImageLoader.getInstance().displayImage(args.getString(ARG_URL), image, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progress.setVisibility(View.GONE);
			}
		});
		return root;
	}
}
