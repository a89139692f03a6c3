package com.alterel.xcamera.ui.fragment;

import android.app.Fragment;

/**
 * Common base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /** True once the fragment can no longer show anything: detached or its activity finishing. */
    public boolean isInvalid() {
        // The null check runs first, and || stops there, so isFinishing is never called on a
        // missing activity.
        return getActivity() == null || getActivity().isFinishing() || isDetached() || isRemoving();
    }
}
