/*
 * Hosts a picture-editing fragment built from the launch intent's extras. The fragment's exit
 * callback finishes the activity, and back presses are offered to the fragment first.
 */
package com.alterel.xcamera.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alterel.ezzjxmastercamera.R;

public class PictureEditorActivity extends BaseActivity {
    private PictureEditFragment editorFragment;
    private PictureEditFragment.EditActionListener editorListener = new PictureEditFragment.EditActionListener() {
        public void onLayoutReady() {
        }

        public void onExit() {
            PictureEditorActivity.this.finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        // Passing null discards any restored state, so each creation adds one fresh fragment
        // instead of also bringing back an old one.
        super.onCreate(null);
        setContentView(R.layout.activity_picture_editor);
        showEditor(getIntent().getExtras());
    }

    public void showEditor(Bundle params) {
        this.editorFragment = new PictureEditFragment();
        this.editorFragment.setArguments(params);
        this.editorFragment.setEditActionListener(this.editorListener);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.pictureEditorFragment, this.editorFragment);
        // Allowing state loss means the add does not throw when it runs after the state has
        // already been saved.
        transaction.commitAllowingStateLoss();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drops the fragment entry stored under this key from the outgoing bundle, so it is not
        // carried into a later restore.
        outState.remove("android:support:fragments");
    }

    public void onBackPressed() {
        // The fragment gets first chance at the back press; only when it does not consume it is
        // exitEditor called and the activity closed.
        if (this.editorFragment == null || !this.editorFragment.handleBack()) {
            if (this.editorFragment != null) {
                this.editorFragment.exitEditor();
            }
            super.onBackPressed();
        }
    }
}
