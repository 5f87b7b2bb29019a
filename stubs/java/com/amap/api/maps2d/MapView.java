// Stand-in for AMap 2D map (com.amap.api.maps2d): a renderer with no map tiles. A plain view that draws
// its map's markers as dots (with the titles of shown info windows) around the camera target, and
// passes a tap on a shown info window to the map's listener.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp = getResources().getDisplayMetrics().density;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** Screen x, y of a point; the camera target (else the first marker) is the centre. */
	private float[] toScreen(LatLng p) {
		LatLng c = map.target != null ? map.target : map.markers.get(0).getPosition();
		double scale = 256 * Math.pow(2, map.zoom) / 360;
		return new float[] { (float) (getWidth() / 2 + (p.longitude - c.longitude) * scale),
				(float) (getHeight() / 2 - (p.latitude - c.latitude) * scale) };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		paint.setTextSize(14 * dp);
		for (Marker m : map.markers) {
			float[] xy = toScreen(m.getPosition());
			paint.setColor(Color.HSVToColor(new float[] { m.getHue(), 0.8f, 0.9f }));
			canvas.drawCircle(xy[0], xy[1], 8 * dp, paint);
			if (m.isInfoWindowShown() && m.getTitle() != null) {
				paint.setColor(Color.BLACK);
				String[] lines = m.getTitle().split("\n");
				for (int i = 0; i < lines.length; i++) {
					canvas.drawText(lines[i], xy[0] - paint.measureText(lines[i]) / 2, xy[1] - (12 + 18 * (lines.length - 1 - i)) * dp, paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.infoWindowClickListener != null) {
			for (Marker m : map.markers) {
				float[] xy = toScreen(m.getPosition());
				if (m.isInfoWindowShown() && Math.abs(event.getX() - xy[0]) < 60 * dp && event.getY() < xy[1] && xy[1] - event.getY() < 60 * dp) {
					map.infoWindowClickListener.onInfoWindowClick(m);
					break;
				}
			}
		}
		return map.infoWindowClickListener != null;
	}
}
