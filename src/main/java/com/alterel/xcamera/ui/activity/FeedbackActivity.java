/*
 * Collects feedback text and a contact entry, and keeps submit enabled only while at least one
 * field has text, the content is at most 200 characters and the contact at most 40. Two
 * TextWatchers repeat these checks after every edit and swap the button's background along with
 * its enabled state. Submitting hands both strings to FeedbackSender, shows a success toast and
 * finishes, while the close button finishes without sending. A separate click handler counts taps
 * on the title view and shows the device's Android ID on every sixth tap.
 */
package com.alterel.xcamera.ui.activity;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.stats.report.FeedbackSender;
import com.alterel.xcamera.ui.view.AlphaBtn;
import com.rengwuxian.materialedittext.MaterialEditText;


public class FeedbackActivity extends AppCompatActivity  {

    private AlphaBtn closeButton;
    private Button commitButton;
    private MaterialEditText contactEdit;
    private MaterialEditText contentEdit;

    /**
     * Counts title taps since the last reveal. It resets to 0 at 6, so the ID shows on taps 6, 12
     * and so on.
     */
    private int titleClickCount = 0 ;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);
        closeButton = (AlphaBtn)findViewById(R.id.feedback_closeK_btn);
        commitButton = (Button)findViewById(R.id.feedback_commit_btn);
        contactEdit = (MaterialEditText)findViewById(R.id.feedback_contact_tv);
        contentEdit = (MaterialEditText)findViewById(R.id.feedback_content_tv);
        // The fields may start with text from the layout, so submit is disabled at start only if
        // their combined length is zero.
        if (contactEdit.getText().length() + contentEdit.getText().length() == 0) {
            commitButton.setEnabled(false) ;
            commitButton.setBackground(getResources().getDrawable(R.drawable.corner_btn_unenable)) ;
        }
        setupListeners();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text1:
                showDeviceId();
                break;
        }
    }

    private void showDeviceId(){
        titleClickCount ++ ;
        if (titleClickCount == 6) {
            String androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Toast.makeText(getApplicationContext(), androidId, Toast.LENGTH_SHORT).show();
            titleClickCount = 0 ;
        }
    }

    private void setupListeners()
    {

        this.commitButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                FeedbackSender sender = new FeedbackSender();
                // Content is passed first and contact second.
                sender.send(contentEdit.getText().toString(),contactEdit.getText().toString());

                // The toast uses the application context, so it can still show after finish closes
                // this screen.
                Toast.makeText(getApplicationContext(), getString(R.string.feedback_submit_succ), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        this.closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than 200 characters disables submit and shows an error. Submit is
                // re-enabled only once both fields are within their limits and at least one field
                // is non-empty.
                if (contentEdit.getText().length() > 200) {
                    contentEdit.setError(getString(R.string.feedback_length_limit200));
                    if (commitButton.isEnabled()) {
                        commitButton.setEnabled(false) ;
                        commitButton.setBackground(getResources().getDrawable(R.drawable.corner_btn_unenable)) ;
                    }
                } else {
                    // Example: deleting the last content character while the contact is empty
                    // gives 0 + 0 = 0, which disables submit.
                    if (contactEdit.getText().length() + contentEdit.getText().length() == 0) {
                        if (commitButton.isEnabled()) {
                            commitButton.setEnabled(false) ;
                            commitButton.setBackground(getResources().getDrawable(R.drawable.corner_btn_unenable)) ;
                        }
                    } else if (!commitButton.isEnabled() && contactEdit.getText().length() <= 40) {
                        commitButton.setEnabled(true) ;
                        commitButton.setBackground(getResources().getDrawable(R.drawable.corner_btn_selector)) ;
                    }

                }
            }
        });

        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The contact field uses a 40-character limit with the same enable rules; neither
                // watcher re-enables submit while the other field is over its limit.
                if (contactEdit.getText().length() > 40) {
                    contactEdit.setError(getString(R.string.feedback_length_limit40));
                    if (commitButton.isEnabled()) {
                        commitButton.setEnabled(false) ;
                        commitButton.setBackground(getResources().getDrawable(R.drawable.corner_btn_unenable)) ;
                    }
                } else {
                    if (contactEdit.getText().length() + contentEdit.getText().length() == 0) {
                        if (commitButton.isEnabled()) {
                            commitButton.setEnabled(false) ;
                            commitButton.setBackground(getResources().getDrawable(R.drawable.corner_btn_unenable)) ;
                        }
                    } else if (!commitButton.isEnabled() && contentEdit.getText().length() <= 200) {
                        commitButton.setEnabled(true) ;
                        commitButton.setBackground(getResources().getDrawable(R.drawable.corner_btn_selector)) ;
                    }
                }
            }
        });
    }
}
