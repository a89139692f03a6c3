/*
 * Shows a permission guide overlay in the top-right corner through a ToastWindow, offset below the
 * status bar, with rows for whichever of camera, record audio and storage were requested. The
 * constructor builds the view; show wires the close button, displays the view and registers a
 * receiver for close-system-dialogs and power-connected broadcasts. dismiss, reached from the
 * button, either broadcast or destroy, hides the view and unregisters the receiver.
 */
package com.alterel.xcamera.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.activity.PermissionActivity;

import java.util.Arrays;
import java.util.List;

public class PermissionFloatWindow {
	private Context context;
	private View rootView;
	private ToastWindow toastWindow;
	private List<String> permissions;
	/**
	 * Active only between show and dismiss; either watched broadcast closes the overlay.
	 */
	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
				PermissionFloatWindow.this.dismiss();
			}
			if ("android.intent.action.ACTION_POWER_CONNECTED".equals(action)) {
				PermissionFloatWindow.this.dismiss();
			}
		}
	};

	/**
	 * The array must be non-empty; otherwise permissions stays null and inflateContent throws at
	 * its first contains call.
	 */
	public PermissionFloatWindow(Context ctx, String[] requested) {
		this.context = ctx;
		if (requested != null && requested.length > 0) {
			this.permissions = Arrays.asList(requested);
		}
		inflateContent();
	}

	private void inflateContent() {
		// Inflated once. Rows are set to GONE for permissions that were not requested, and storage
		// is also hidden below Android 6.0.
		if (this.rootView == null) {
			this.rootView = View.inflate(this.context, R.layout.camera_permission_float_window, null);
			RelativeLayout storageLayout = this.rootView.findViewById(R.id.permission_float_window_guide_storage);
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					|| (!this.permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")))
				storageLayout.setVisibility(View.GONE);
			RelativeLayout cameraLayout = this.rootView.findViewById(R.id.permission_float_window_guide_camera);
			if (!this.permissions.contains("android.permission.CAMERA"))
				cameraLayout.setVisibility(View.GONE);
			RelativeLayout recordLayout = this.rootView.findViewById(R.id.permission_float_window_guide_record);
			if (!this.permissions.contains("android.permission.RECORD_AUDIO"))
				recordLayout.setVisibility(View.GONE);
			((TextView) this.rootView.findViewById(R.id.permission_float_window_camera_tv)).setText(PermissionActivity.getPermissionName("android.permission.CAMERA"));

			((TextView) this.rootView.findViewById(R.id.permission_float_window_audio_tv)).setText(PermissionActivity.getPermissionName("android.permission.RECORD_AUDIO"));

			((TextView) this.rootView.findViewById(R.id.permission_float_window_storage_tv)).setText(PermissionActivity.getPermissionName("android.permission.WRITE_EXTERNAL_STORAGE"));

			// These repeat the checks above, and nothing here sets a row visible again, so a row
			// ends hidden if either pass hides it. Storage below Android 6.0 therefore stays
			// hidden, though this pass skips the SDK test.
			if (!this.permissions.contains("android.permission.CAMERA"))
				cameraLayout.setVisibility(View.GONE);
			if (!this.permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE"))
				storageLayout.setVisibility(View.GONE);
			if (!this.permissions.contains("android.permission.RECORD_AUDIO"))
				recordLayout.setVisibility(View.GONE);
		}
	}

	private void registerCloseReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		if (this.context != null) {
			try {
				this.context.registerReceiver(this.closeReceiver, filter);
				return;
			} catch (Throwable t) {
				t.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Hides and unregisters the receiver as dismiss does, then drops the view.
	 */
	public void destroy() {
		// show must not follow destroy, since show dereferences rootView.
		try {
			dismiss();
			this.rootView = null;

			return;

		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	public void dismiss() {
		if (this.toastWindow != null) {
			this.toastWindow.hide();
		}
		if (this.context != null) {
			try {
				// A second dismiss, such as a broadcast after the close button, makes
				// unregisterReceiver throw IllegalArgumentException, which is caught and printed.
				this.context.unregisterReceiver(this.closeReceiver);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	// Reads the system status bar height through the internal dimen resource.
	public int getStatusBarHeight(Context context)
	{
		int statusBarHeight = 0;
		try
		{
			// Looks up the resource id in the internal R.dimen class by reflection and converts it
			// to pixels for this context. Any failure is printed and yields 0, in which case the
			// overlay sits at the very top.
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object instance = dimenClass.newInstance();
			int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(instance).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return statusBarHeight;
	}


	public void show() {
		// Each call makes a new ToastWindow and registers the receiver again. setSize takes height
		// first, so height is WRAP_CONTENT and width is MATCH_PARENT.
		this.rootView.findViewById(R.id.btn_close_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PermissionFloatWindow.this.dismiss();
			}
		});
		this.toastWindow = new ToastWindow(this.context);
		// Offset down by the status bar height so the overlay sits below it.
		this.toastWindow.setGravity(Gravity.TOP | Gravity.RIGHT, 0, getStatusBarHeight(this.context));
		this.toastWindow.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.toastWindow.show(this.rootView);
		registerCloseReceiver();
	}
}
