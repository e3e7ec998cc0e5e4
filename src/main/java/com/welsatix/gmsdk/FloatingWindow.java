package com.welsatix.gmsdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Puts a view in a window over other apps, at a fixed place and size, and takes it away. show()
 * and hide() may be called from any thread; the window work runs on the main thread. The view sits
 * in a container, since a window's own root view gets no view animations.
 */
public class FloatingWindow {

	private final View view;
	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because show and hide write it from any thread while update reads it on the main
	 * thread.
	 */
	private volatile boolean shown;
	/**
	 * Read and written only on the main thread inside update.
	 */
	private boolean added;

	private final Runnable update = new Runnable() {
		@Override
		public void run() {
			// Acts on the latest value of shown, so queued posts collapse: show then hide before
			// the handler runs adds nothing.
			if (shown && !added) {
				windowManager.addView(view, params);
				added = true;
			} else if (!shown && added) {
				windowManager.removeView(view);
				added = false;
			}
		}
	};

	private FloatingWindow(Context context, View view, WindowManager.LayoutParams params) {
		FrameLayout container = new FrameLayout(context);
		container.addView(view);
		this.view = container;
		this.params = params;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * The window is width x height pixels with its top left corner at (x, y); it is never moved,
	 * whatever moveable says.
	 */
	public static FloatingWindow create(Context context, View view, int width, int height, int x, int y, boolean moveable) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// With this gravity, x and y count from the screen's top left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = x;
		params.y = y;
		return new FloatingWindow(context, view, params);
	}

	public boolean isShown() {
		return shown;
	}

	public void show() {
		shown = true;
		handler.post(update);
	}

	public void hide() {
		shown = false;
		handler.post(update);
	}
}
