/*
 * Full-screen image viewer. It inflates page_image_view, initializes its MyScrollViewImage and
 * records the display metrics that the two pixel getters return. Pressing back finishes the
 * activity and then recycles the bitmap held by ModeleCartes.
 */
package com.telvarel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class TelvarelImageViewActivity extends Activity {

	/**
	 * instance.
	 */
	public static TelvarelImageViewActivity telvarelImageViewActivity = null;
	private static final Logger logger = Logger.getLogger(TelvarelWebActivity.class);

	MyScrollViewImage imageView;
	DisplayMetrics ecran = new DisplayMetrics();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		telvarelImageViewActivity = this;
		setContentView(R.layout.page_image_view);
		imageView = (MyScrollViewImage)findViewById(R.id.image_view);
		imageView.init();
		// The metrics are filled once here, so both getters return 0 until onCreate has run.
		getWindowManager().getDefaultDisplay().getMetrics(ecran);
	}

	int getWidthPixels(){
		return ecran.widthPixels;
	}
	int getHeightPixels(){
		return ecran.heightPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The current bitmap is recycled only after the base class has handled back; a null bitmap
		// is skipped.
		Bitmap b =ModeleCartes.getInstance().getImageViewCour() ;
		if (b!=null) b.recycle();
	}
}
