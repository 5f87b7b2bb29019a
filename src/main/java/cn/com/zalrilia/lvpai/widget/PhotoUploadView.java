/*
 * Keeps a list of picked file paths and one child view per path, with the add tile always as the
 * last child. A gallery pick goes out through openPicFromTuKu, and the hosting activity must
 * forward its onActivityResult here. The returned URI is turned into a file path, stored, and
 * shown as a down-sampled thumbnail inserted before the tile. onMeasure and onLayout place all
 * children in square cells, four per row.
 */
package cn.com.zalrilia.lvpai.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A grid of square thumbnails of the pictures picked for upload, ending with a "+" tile. A tap
 * on the tile asks the OnPhotoAddListener to offer a source; openPicFromTuKu picks from the
 * gallery and onActivityResult adds the picked file.
 */
public class PhotoUploadView extends ViewGroup {

	public interface OnPhotoAddListener {
		void onPhotoAdd();
	}

	/**
	 * Lets onActivityResult recognise the pick result among the activity's other results.
	 */
	private static final int REQUEST_PICK = 0x3e1;
	private static final int COLUMNS = 4;
	/**
	 * Target thumbnail side in pixels, used to choose the decode sample size.
	 */
	private static final int THUMB_SIZE = 200;

	private final ArrayList<String> images = new ArrayList<String>();
	/**
	 * Space between cells, eight dp, used both across and down.
	 */
	private final int gap;
	private OnPhotoAddListener onPhotoAddListener;

	public PhotoUploadView(Context context) {
		this(context, null);
	}

	public PhotoUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		gap = (int) (8 * dp);
		TextView add = new TextView(context);
		add.setText("+");
		add.setGravity(Gravity.CENTER);
		add.setTextColor(Color.GRAY);
		add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		GradientDrawable border = new GradientDrawable();
		border.setStroke(Math.max(1, (int) dp), Color.LTGRAY);
		add.setBackgroundDrawable(border);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPhotoAddListener != null) {
					onPhotoAddListener.onPhotoAdd();
				}
			}
		});
		addView(add);
	}

	public void setOnPhotoAddListener(OnPhotoAddListener listener) {
		onPhotoAddListener = listener;
	}

	/** File paths of the picked pictures, in the order they were added. */
	public ArrayList<String> getImages() {
		return images;
	}

	public void openPicFromTuKu(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	/**
	 * Takes the result of openPicFromTuKu; other requests are ignored.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// The path lookup happens before anything is added, so a URI with no file path leaves both
		// the list and the views unchanged.
		String path = pathOf(activity, data.getData());
		if (path == null) {
			return;
		}
		images.add(path);
		ImageView thumb = new ImageView(getContext());
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The first decode reads only the image size. The sample size is the shorter side divided
		// by THUMB_SIZE, never below one; for example, 3000x2000 gives 2000 / 200 = 10.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / THUMB_SIZE);
		opts.inJustDecodeBounds = false;
		thumb.setImageBitmap(BitmapFactory.decodeFile(path, opts));
		// Index getChildCount() - 1 inserts just before the add tile. This keeps the tile last and
		// keeps child order matching the order of images.
		addView(thumb, getChildCount() - 1);
	}

	private static String pathOf(Activity activity, Uri uri) {
		// File URIs already carry the path. Other URIs are looked up through the content
		// resolver's DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null, and the cursor is closed on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The cell side is the width left after padding and three gaps, split four ways. For
		// example, 720 px wide with no padding and 16 px gaps gives (720 - 48) / 4 = 168.
		int cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS);
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		// The row count rounds up, so five children give two rows; gaps are added only between
		// rows.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(0, rows - 1) * gap);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int size = child.getMeasuredWidth();
			// Children fill row by row: child i goes to column i % 4 and row i / 4.
			int left = getPaddingLeft() + (i % COLUMNS) * (size + gap);
			int top = getPaddingTop() + (i / COLUMNS) * (size + gap);
			child.layout(left, top, left + size, top + size);
		}
	}
}
