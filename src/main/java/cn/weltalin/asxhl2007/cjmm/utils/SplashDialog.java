/*
 * Shows a full-screen dialog that the user cannot cancel, steps through a sequence of drawable
 * resources and then closes itself. onCreate builds the layout, paints the background colour,
 * shows the first image without animation and fills in the app's version name. show() schedules
 * each later image and the final dismiss on a Handler before it displays the dialog. Each later
 * image goes through setSplashImage, which fades the current image out and the new one in.
 */
package cn.weltalin.asxhl2007.cjmm.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.cjmm2012.R;

/**
 * 游戏启动页面
 * 
 */
public class SplashDialog extends Dialog {

	private Context context;

	private Handler handler;

	/**
	 * Drawable resource ids in display order; there must be at least one, because onCreate reads
	 * index 0.
	 */
	private int[] splashRes;
	
	/**
	 * Seconds each image stays on screen; show() adds one extra second to each image's slot.
	 */
	private int duration;
	private int backgroundColor;

	public static SplashDialog getSplashDialog(Context context, int[] splashRes,int duration, int backgroundColor) {
		return new SplashDialog(context, splashRes,duration, backgroundColor);
	}

	public SplashDialog(Context context, int[] splashRes,int duration, int backgroundColor) {
		super(context, R.style.Theme_Dialog_Fullscreen);
		this.splashRes = splashRes;
		this.context = context;
		this.duration = duration;
		this.backgroundColor = backgroundColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		setContentView(getLayoutInflater().inflate(R.layout.splash_screen, null), params);
		setCancelable(false);
		View ll = findViewById(R.id.logoview);
		ll.setBackgroundColor(backgroundColor);
		Drawable d = context.getResources().getDrawable(splashRes[0]);
		setSplashImage(d, false);
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getApplicationInfo().packageName,
					PackageManager.GET_CONFIGURATIONS);
			// If the package lookup fails, version stays empty and the label reads "Version: ".
			version = info.versionName;
		} catch (NameNotFoundException e) {
			Log.i(SplashDialog.class.getSimpleName(), e.getMessage());
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.txt_version)).setText("Version: " + version);
	}

	@Override
	public void show() {
		// The Handler binds to the looper of the thread that calls show(), so that thread needs a
		// looper, normally the UI thread.
		handler = new Handler();
		for (int i = 1; i < splashRes.length; i++) {
			final int index = i;
			// Image i is swapped in at (duration + 1) * i seconds; with duration 2 and three
			// images, images 1 and 2 appear at 3000 ms and 6000 ms.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Drawable d = context.getResources().getDrawable(
							splashRes[index]);
					setSplashImage(d, true);
				}
			}, (duration + 1) * i * 1000);
		}
		// Dismiss comes one slot after the last image; with the same numbers that is 3 * 3 * 1000
		// = 9000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, splashRes.length * (duration + 1) * 1000);
		super.show();
	}

	/**
	 * 把指定资源图片加载到Dialog里面
	 */
	protected void setSplashImage(final Drawable drawable, boolean animation) {
		if (animation) {
			float startAlpha = 1.0f;
			float endAlpha = 0.0f;
			AlphaAnimation fadeOut = new AlphaAnimation(startAlpha, endAlpha);
			final AlphaAnimation fadeIn = new AlphaAnimation(endAlpha, startAlpha);
			fadeOut.setDuration(500);
			fadeIn.setDuration(500);
			// The new drawable is set only when the fade-out ends, so the image goes from fully
			// visible to invisible in 500 ms, switches, then fades back in over another 500 ms.
			fadeOut.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					((ImageView) findViewById(R.id.splash_image))
							.setImageDrawable(drawable);
					findViewById(R.id.splash_image).startAnimation(
							fadeIn);
				}
			});
			findViewById(R.id.splash_image).startAnimation(fadeOut);
		} else {
			((ImageView) findViewById(R.id.splash_image))
					.setImageDrawable(drawable);
		}
	}

}
