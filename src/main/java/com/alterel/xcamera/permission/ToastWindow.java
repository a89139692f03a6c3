/*
 * Displays an arbitrary view as a system window by driving a Toast's internal TN object through
 * reflection. applyParams resolves TN, its show and hide methods and its LayoutParams once, so
 * setGravity and setSize must be called before the first show to take effect. show hands the view
 * to TN and invokes its show; hide invokes TN's hide and keeps the view invisible for 100 ms. The
 * showing flag guards both, so a repeated show or hide does nothing.
 */
package com.alterel.xcamera.permission;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastWindow {
	private Context context;
	private Field paramsField;

	/**
	 * Internal TN instance of toast, set in applyParams; show and hide invoke methods on it.
	 */
	private Object toastTn;
	private View contentView;
	private boolean showing = false;
	private boolean animate = true;
	private int gravity = Gravity.CENTER;
	/**
	 * Window kind selector. Nothing here changes it from -1, so applyParams takes the branch for
	 * values other than 0 and 1.
	 */
	private int windowType = -1;
	private int height = ViewGroup.LayoutParams.MATCH_PARENT;
	private int width = ViewGroup.LayoutParams.MATCH_PARENT;
	private int xOffset = 0;
	private int yOffset = 0;
	private boolean notTouchable = false;
	private boolean focusable = false;
	/**
	 * Set only after every reflective step succeeds, so a failure leaves it false and the next
	 * show retries applyParams.
	 */
	private boolean paramsReady = false;

	private Method showMethod;
	private Method hideMethod;
	private WindowManager.LayoutParams layoutParams;
	private Toast toast;

	public ToastWindow(Context context) {
		this.context = context;
		this.toast = new Toast(this.context);
	}

	// Reaches into the toast's internal TN object to drive show/hide and its window parameters directly.
	private void applyParams() {
		if (!this.paramsReady) {
			try {
				Field tnField = this.toast.getClass().getDeclaredField("mTN");
				tnField.setAccessible(true);
				// The toast receives the configured gravity and offsets, while the window
				// parameters below get CENTER.
				this.toast.setGravity(this.gravity, this.xOffset, this.yOffset);
				this.toastTn = tnField.get(this.toast);
				// From Android 8 on, TN.show takes a window token; the toast window is shown without one.
				this.showMethod = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? this.toastTn.getClass().getMethod("show", IBinder.class) : this.toastTn.getClass().getMethod("show");
				this.hideMethod = this.toastTn.getClass().getMethod("hide");
				this.paramsField = this.toastTn.getClass().getDeclaredField("mParams");
				this.paramsField.setAccessible(true);
				this.layoutParams = ((WindowManager.LayoutParams) this.paramsField.get(this.toastTn));
				this.layoutParams.height = this.height;
				this.layoutParams.width = this.width;
				this.layoutParams.gravity = Gravity.CENTER;
				if (!this.animate) {
					this.layoutParams.windowAnimations = android.R.style.Animation;
				}
				// With the default fields (windowType -1, focusable and notTouchable both false),
				// the flags end as keep-screen-on, layout-in-screen and not-focusable.
				this.layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				if ((this.windowType != 0) && (this.windowType != 1)) {
					if (this.focusable) {
						this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					} else if (!this.notTouchable) {
						this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					}
				} else {
					this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					if (HuaweiUtils.isEmui40Or50()) {
						this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					}
				}
				this.paramsReady = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void hide() {
		if (this.showing) {
			try {
				// The view turns invisible at once, then 100 ms later becomes visible again and is
				// released. If the hide call throws, showing stays true.
				if (this.contentView != null) {
					this.contentView.setVisibility(View.INVISIBLE);
					this.contentView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (ToastWindow.this.contentView != null) {
								ToastWindow.this.contentView.setVisibility(View.VISIBLE);
								ToastWindow.this.contentView = null;
							}
						}
					}, 100L);
					this.hideMethod.invoke(this.toastTn, new Object[0]);
					this.showing = false;
					return;
				} else {
					this.hideMethod.invoke(this.toastTn, new Object[0]);
					this.showing = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setGravity(int gravity, int x, int y) {
		this.gravity = gravity;
		this.xOffset = x;
		this.yOffset = y;
	}

	public void setSize(int height, int width) {
		this.height = height;
		this.width = width;
	}

	public void show(View view) {
		applyParams();
		// Ignored while already showing, so a second view is not swapped in until hide runs.
		if (!this.showing) {
			this.toast.setView(view);
			try {
				Field nextViewField = this.toastTn.getClass().getDeclaredField("mNextView");
				nextViewField.setAccessible(true);
				// TN displays from mNextView, so the toast's view is copied there before show is
				// invoked.
				nextViewField.set(this.toastTn, this.toast.getView());
				// The argument array matches the resolved signature: empty before Android 8,
				// otherwise a single null token.
				this.showMethod.invoke(this.toastTn, new Object[this.showMethod.getParameterTypes().length]);
				this.showing = true;
				this.contentView = view;
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}
}
