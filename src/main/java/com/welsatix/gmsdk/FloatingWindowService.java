/*
 * Bound service that overlays a small toolbar while this app's own task is in front. Binding
 * creates one background MyThread, which builds the toolbar views and animations, then polls the
 * top running task every 500 ms, showing the FloatingWindow when that task's base activity belongs
 * to this package and hiding it otherwise. Unbinding clears the scan flag; the loop then exits,
 * hides the window and clears the thread field so a later bind starts a new thread. Toolbar
 * buttons open pages through The9GameZone, and the handle button folds or unfolds the button panel
 * with scale and fade animations.
 */
package com.welsatix.gmsdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

public class FloatingWindowService extends Service {
	public static final String EXTRA_MOVEABLE = "moveable"; 
	/**
	 * Volatile because run clears it from the worker thread while onBind reads it on the service's
	 * main thread.
	 */
	private volatile MyThread thread;
	private final IBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		FloatingWindowService getService() {
			return FloatingWindowService.this;
		}
	}

	private ActivityManager activityManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Only a bind made while no scan thread exists creates one; later binds get the same
		// binder and window.
		if (thread == null) {
			thread = new MyThread(intent, this);
			thread.start();
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// This only flags the loop; the thread hides the window itself once its current pass ends,
		// within about 500 ms.
		if(thread != null){
			thread.stopScan();
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	}

	private class MyThread extends Thread implements AnimationListener, OnClickListener {
		private Context context;
		private View root;
		private View expand;
		private ImageButton btnExpand;
		private FloatingWindow floatingWindow;

		private Animation animationFold;
		private Animation animationUnfold;

		private Animation alphaAnimationOut;
		private Animation alphaAnimationIn;

		private BitmapDrawable drawableFold;
		private BitmapDrawable drawableUnfold;
		
		private volatile boolean scaning = true;

		public MyThread(Intent intent, Context context) {
			this.context = context;
			initAnimation();
			initView();

			float density = context.getResources().getDisplayMetrics().density;
			// The moveable extra defaults to false when absent; one argument is 24 scaled by
			// display density, for example 36 pixels at density 1.5.
			floatingWindow = FloatingWindow.create(context, root, 150, 200, 0, (int)(24 * density), intent.getBooleanExtra(FloatingWindowService.EXTRA_MOVEABLE, false));
		}

		@Override
		public void run() {
			while (scaning) {
				// Only the topmost task is requested; scaning is checked again before showing so a
				// stop that arrives mid-pass does not reopen the window.
				List<ActivityManager.RunningTaskInfo> runningList = activityManager.getRunningTasks(1);
				if (runningList != null && runningList.size() > 0 && scaning) {
					ActivityManager.RunningTaskInfo taskinfo = runningList.get(0);
					if (taskinfo.baseActivity.getPackageName().equals(getPackageName())) {
						if (!floatingWindow.isShown() && scaning) {
							floatingWindow.show();
						}
					} else {
						if (floatingWindow.isShown()) {
							floatingWindow.hide();
						}
					}
				}
				try {
					if (scaning) {
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Clearing the shared field lets the next onBind create a fresh thread.
			thread = null;
			floatingWindow.hide();
		}
		
		void stopScan(){
			scaning = false;
		}

		@Override
		public synchronized void start() {
			// Dims the toolbar to 0.8 opacity before polling begins; fillAfter keeps it dimmed
			// after the 200 ms fade.
			root.startAnimation(alphaAnimationOut);
			super.start();
		}

		private void initAnimation() {
			// Fold shrinks the width from full to a fifth around the left edge in 200 ms; it alone
			// has this thread as listener, so onAnimationEnd fires only after a fold.
			animationFold = new ScaleAnimation(1.0f, 0.2f, 1.0f, 1.0f, 0.0f, 0.0f);
			animationFold.setDuration(200);
			animationFold.setDetachWallpaper(false);
			animationFold.setAnimationListener(this);
			
			animationUnfold = new ScaleAnimation(0.2f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f);
			animationUnfold.setDuration(200);
			animationUnfold.setDetachWallpaper(false);
			
			alphaAnimationIn = new AlphaAnimation(0.8f, 1.0f);
			alphaAnimationIn.setDuration(200);
			alphaAnimationIn.setFillAfter(true);
			alphaAnimationIn.setDetachWallpaper(false);
			
			alphaAnimationOut = new AlphaAnimation(1.0f, 0.8f);
			alphaAnimationOut.setDuration(200);
			alphaAnimationOut.setFillAfter(true);
			alphaAnimationOut.setDetachWallpaper(false);
			
			// Unfold is wrapped with the fade back to full opacity so both run together; false
			// lets each child keep its own interpolator.
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(animationUnfold);
			animationSet.addAnimation(alphaAnimationIn);
			animationUnfold = animationSet;
		}

		private void initView() {
			drawableFold = getDrawable("btn_fold.png");
			drawableUnfold = getDrawable("btn_unfold.png");
			int paddingLeft = 3;
			int paddingTop = 0;
			int paddingRight = 4;
			int paddingBottom = 2;

			// These locals shadow the fields and are assigned to them only at the end. The
			// horizontal row holds the hidden panel of five buttons, each followed by a separator,
			// then a handle holding the toggle button.
			LinearLayout root = new LinearLayout(context);

			LinearLayout expand = new LinearLayout(context);
			expand.setVisibility(View.GONE);
			// Images come from the class path under res/, not from Android resources.
			BitmapDrawable bdExpand = new BitmapDrawable(getClass().getResourceAsStream("res/bg.png"));//background
			expand.setBackgroundDrawable(bdExpand);

			ImageButton btnGame = new ImageButton(context);
			btnGame.setImageDrawable(getDrawable("btn_game.png"));
			btnGame.setBackgroundColor(Color.TRANSPARENT);
			btnGame.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			btnGame.setId(1);
			btnGame.setOnClickListener(this);

			ImageButton btnMore = new ImageButton(context);
			btnMore.setImageDrawable(getDrawable("btn_more.png"));
			btnMore.setBackgroundColor(Color.TRANSPARENT);
			btnMore.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			btnMore.setId(2);
			btnMore.setOnClickListener(this);

			ImageButton btnMsg = new ImageButton(context);
			btnMsg.setImageDrawable(getDrawable("btn_msg.png"));
			btnMsg.setBackgroundColor(Color.TRANSPARENT);
			btnMsg.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			btnMsg.setId(3);
			btnMsg.setOnClickListener(this);
			
			ImageButton btnZone = new ImageButton(context);
			btnZone.setImageDrawable(getDrawable("btn_zone.png"));
			btnZone.setBackgroundColor(Color.TRANSPARENT);
			btnZone.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			btnZone.setId(4);
			btnZone.setOnClickListener(this);
			
			ImageButton btnShop = new ImageButton(context);
			btnShop.setImageDrawable(getDrawable("btn_shop.png"));
			btnShop.setBackgroundColor(Color.TRANSPARENT);
			btnShop.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			btnShop.setId(5);
			btnShop.setOnClickListener(this);

			expand.addView(btnGame);
			expand.addView(getLine());
			expand.addView(btnMore);
			expand.addView(getLine());
			expand.addView(btnMsg);
			expand.addView(getLine());
			expand.addView(btnZone);
			expand.addView(getLine());
			expand.addView(btnShop);
			expand.addView(getLine());
			root.addView(expand);

			ImageButton btnExpand = new ImageButton(context);
			btnExpand.setImageDrawable(drawableUnfold);
			btnExpand.setBackgroundColor(Color.TRANSPARENT);
			btnExpand.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			btnExpand.setId(6);
			btnExpand.setOnClickListener(this);

			LinearLayout llExpand = new LinearLayout(context);
			llExpand.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeStream(getClass().getResourceAsStream("res/bg_handle.png"))));//background
			// An invisible separator before the toggle takes the same space as the panel's visible
			// separators.
			View invisibleView = getLine();
			invisibleView.setVisibility(View.INVISIBLE);
			llExpand.addView(invisibleView);
			llExpand.addView(btnExpand);

			root.addView(llExpand);

			this.expand = expand;
			this.btnExpand = btnExpand;

			this.root = root;
		}

		/**
		 * The separator is an ImageButton showing line.png with no id or listener, so tapping it
		 * does nothing.
		 */
		private View getLine() {
			int paddingLeft = 4;
			int paddingTop = 2;
			int paddingRight = 4;
			int paddingBottom = 4;
			ImageButton line = new ImageButton(context);
			line.setImageDrawable(getDrawable("line.png"));
			line.setBackgroundColor(Color.TRANSPARENT);
			line.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			return line;
		}

		private BitmapDrawable getDrawable(String name) {
			Options options = new Options();
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			// Source density depends on screen size: a longest side over 960 px decodes as 120
			// dpi, otherwise 160 dpi. With the target set to the device dpi, the bitmap is scaled
			// by target over source, for example 320 dpi at 1280x720 gives about 2.67 times.
			if(Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) > 960){
				options.inDensity = DisplayMetrics.DENSITY_LOW;
			}else{
				options.inDensity = DisplayMetrics.DENSITY_MEDIUM;//TODO 根据分辨率选择密度信息
			}
			
			options.inScreenDensity = displayMetrics.densityDpi;
			options.inTargetDensity = displayMetrics.densityDpi;
			options.inScaled = true;
			return new BitmapDrawable(BitmapFactory.decodeStream(getClass().getResourceAsStream("res/" + name), null, options));
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case 1:// 游戏主页
				The9GameZone.getInstance().openGamePage();
				break;
			case 2:// 游戏列表
				The9GameZone.getInstance().openGameList();
				break;
			case 3:// 获取消息
				The9GameZone.getInstance().openMailBox();
				break;
			case 4:// 进入圈子
				The9GameZone.getInstance().openZone();
				break;
			case 5:// 进入商城
				The9GameZone.getInstance().openShop();
				break;
			case 6:// 展开、折叠
				// Unfolding shows the panel before animating; folding leaves it visible until
				// onAnimationEnd hides it, so the shrink can be seen.
				if (expand.getVisibility() == View.GONE) {
					expand.setVisibility(View.VISIBLE);
					btnExpand.setImageDrawable(drawableFold);// 收起
					root.startAnimation(animationUnfold);
				} else {
					root.startAnimation(animationFold);
					btnExpand.setImageDrawable(drawableUnfold);// 展开
				}
				break;
			}
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs only after a fold, the one animation with this listener; it hides the panel and
			// dims the toolbar again.
			expand.setVisibility(View.GONE);
			root.startAnimation(alphaAnimationOut);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}

	}

}
