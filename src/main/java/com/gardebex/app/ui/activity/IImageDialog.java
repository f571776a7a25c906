package com.gardebex.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gardebex.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Shows a review picture at full size; a tap closes it. isloging is true when the thumbnail that
 * was tapped still shows the fallback picture (downloads are off on a slow network), so the
 * picture is fetched over the network for this one load.
 */
public class IImageDialog extends Dialog {

	private String url;
	private boolean isloging;

	public IImageDialog(Context context, String url, boolean isloging) {
		// Full-screen black theme with no title bar; setLayout below stretches the window to
		// match.
		super(context, android.R.style.Theme_Black_NoTitleBar);
		this.url = url;
		this.isloging = isloging;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_image);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		// With a full-screen window there is little outside area, so a tap on the image also
		// closes it.
		setCanceledOnTouchOutside(true);

		ImageView image = (ImageView) findViewById(R.id.dialog_image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		if (isloging) {
			// Downloads are allowed for this load only; both ends of it switch them off again.
			ImageLoader.getInstance().denyNetworkDownloads(false);
			// denyNetworkDownloads acts on the shared ImageLoader, so other images loading
			// meanwhile may also download until one of the callbacks below turns it off again.
			ImageLoader.getInstance().displayImage(url, image, null, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ImageLoader.getInstance().denyNetworkDownloads(true);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ImageLoader.getInstance().denyNetworkDownloads(true);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					ImageLoader.getInstance().denyNetworkDownloads(true);
				}
			});
		} else {
			// Uses the current setting: when downloads are denied, only what is already cached can
			// show.
			ImageLoader.getInstance().displayImage(url, image);
		}
	}
}
