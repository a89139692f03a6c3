/*
 * Shows a guide overlay at the bottom of the screen through a ToastWindow, with a row for each of
 * camera, audio and storage that the caller requested. The constructor builds the view; show wires
 * the close button, displays the view and registers a receiver; dismiss hides it and unregisters
 * that receiver. The close button and the close-system-dialogs and power-connected broadcasts each
 * lead to dismiss.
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

public class EmuiPermissionWindow {
	private Context context;
	private View rootView;
	private ToastWindow toastWindow;
	private List<String> permissions;
	/**
	 * Registered only while shown; both watched broadcasts close the overlay through dismiss,
	 * which also unregisters this receiver.
	 */
	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
				EmuiPermissionWindow.this.dismiss();
			}
			if ("android.intent.action.ACTION_POWER_CONNECTED".equals(action)) {
				EmuiPermissionWindow.this.dismiss();
			}
		}
	};

	/**
	 * The array must be non-empty; otherwise permissions stays null and inflateContent throws on
	 * its first contains call. Arrays.asList wraps the array, so later changes to it show through.
	 */
	public EmuiPermissionWindow(Context context, String[] requested) {
		this.context = context;
		if (requested != null && requested.length > 0) {
			this.permissions = Arrays.asList(requested);
		}
		inflateContent();
	}

	private void inflateContent() {
		// Builds the view once. Labels come from PermissionActivity.getPermissionName, and a row
		// stays visible only if its permission was requested.
		if (this.rootView == null) {
			this.rootView = View.inflate(this.context, R.layout.emui_permission_window_layout, null);
			View separator = this.rootView.findViewById(R.id.permission_float_window_guide_sepline1);
			RelativeLayout cameraLayout = this.rootView.findViewById(R.id.permission_float_window_guide_camera);
			RelativeLayout audioLayout = this.rootView.findViewById(R.id.permission_float_window_guide_audio);
			RelativeLayout storageLayout = this.rootView.findViewById(R.id.permission_float_window_guide_storage);
			((TextView) this.rootView.findViewById(R.id.permission_float_window_camera_tv)).setText(PermissionActivity.getPermissionName("android.permission.CAMERA"));

			((TextView) this.rootView.findViewById(R.id.permission_float_window_audio_tv)).setText(PermissionActivity.getPermissionName("android.permission.RECORD_AUDIO"));

			((TextView) this.rootView.findViewById(R.id.permission_float_window_storage_tv)).setText(PermissionActivity.getPermissionName("android.permission.WRITE_EXTERNAL_STORAGE"));

			// The shared separator is hidden when either the camera row or the audio row is
			// hidden.
			if (!this.permissions.contains("android.permission.CAMERA")) {
				cameraLayout.setVisibility(View.GONE);
				separator.setVisibility(View.GONE);
			}
			// Storage is also hidden below Android 6.0, even when requested.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (!this.permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")))
				storageLayout.setVisibility(View.GONE);
			if (!this.permissions.contains("android.permission.RECORD_AUDIO")) {
				audioLayout.setVisibility(View.GONE);
				separator.setVisibility(View.GONE);
			}
		}
	}

	private void registerCloseReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		// Registration failures are printed and otherwise ignored, which leaves the overlay
		// without broadcast dismissal.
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

	public void dismiss() {
		if (this.toastWindow != null) {
			this.toastWindow.hide();
		}
		if (this.context != null) {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// for example on a second dismiss after a broadcast already dismissed. The
				// exception is caught and printed.
				this.context.unregisterReceiver(this.closeReceiver);
				return;
			} catch (Exception e) {
				e.printStackTrace();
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
			e.printStackTrace();
		}
	}

	public void show() {
		// Each call builds a new ToastWindow and registers the receiver again. setSize takes
		// height first, so height is WRAP_CONTENT and width is MATCH_PARENT.
		this.rootView.findViewById(R.id.emui_window_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EmuiPermissionWindow.this.dismiss();
			}
		});
		this.toastWindow = new ToastWindow(this.context);
		this.toastWindow.setGravity(Gravity.BOTTOM, 0, 0);
		this.toastWindow.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.toastWindow.show(this.rootView);
		registerCloseReceiver();
	}
}
