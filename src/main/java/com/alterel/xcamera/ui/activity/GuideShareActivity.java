package com.alterel.xcamera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;

public class GuideShareActivity extends BaseActivity implements View.OnClickListener , View.OnTouchListener {

    private int guideType ;
    /**
     * Static, so startGuideShare can pass it without an intent extra. Each launch overwrites it
     * for every later instance.
     */
    private static boolean emotionTip = false ;

    private Button iKnowButton ;
    private TextView dontRemindText ;
    private TextView tipText ;
    private ImageView thumbImage ;

    private FrameLayout rootLayout ;

    /**
     * Set by the two buttons and by Back. onPause checks it to decide whether to relaunch.
     */
    private boolean finishedByUser ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishedByUser = false ;
        guideType = getIntent().getIntExtra("guide_type" , 0) ;
        // A missing extra reads as 0 and closes the screen before any layout is set.
        if (guideType == 0) {
            finish() ;
        } else {
            setContentView(R.layout.activity_guide_share);
            bindGuideViews();
            setGuideContent();
        }
    }

    private void bindGuideViews() {
        rootLayout = findViewById(R.id.rootLayout) ;
        rootLayout.setOnTouchListener(this);
        thumbImage = findViewById(R.id.thumbImageView) ;
        tipText = findViewById(R.id.tipTextView) ;
        iKnowButton = findViewById(R.id.iKnowButton) ;
        dontRemindText = findViewById(R.id.dontRemindTextView) ;
        dontRemindText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG) ;
        iKnowButton.setOnClickListener(this);
        iKnowButton.setOnTouchListener(new IKnowTouchListener());
        dontRemindText.setOnTouchListener(new DontRemindTouchListener());
        dontRemindText.setOnClickListener(this);
    }

    /**
     * Dims the button to 40% alpha while pressed and restores it on release. Returning false
     * leaves the click to onClick.
     */
    class IKnowTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    iKnowButton.setAlpha(0.4f) ;
                    break ;
                }
                case MotionEvent.ACTION_UP: {
                    iKnowButton.setAlpha(1f) ;
                    break ;
                }
            }
            return false;
        }
    }

    /**
     * Gives the same press feedback to the text, turning it green on press and white on release.
     */
    class DontRemindTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView textView = (TextView)v ;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    textView.setTextColor(getResources().getColor(R.color.text_green)) ;
                    break ;
                }
                case MotionEvent.ACTION_UP: {
                    textView.setTextColor(Color.WHITE) ;
                    break ;
                }
            }
            return false;
        }
    }

    /**
     * Types outside 1 to 4 keep the layout's default image and text.
     */
    private void setGuideContent(){
        switch (guideType) {
            case 1:
                thumbImage.setImageResource(R.drawable.guide_weixin_timeline_thumb) ;
                tipText.setText(R.string.guide_video_tip_weixin_timeline) ;
                break ;
            case 2:
                thumbImage.setImageResource(R.drawable.guide_qq_zone_thumb) ;
                if (emotionTip) {
                    tipText.setText(R.string.guide_emotion_tip_qq_zone) ;
                } else {
                    tipText.setText(R.string.guide_video_tip_qq_zone) ;
                }
                break ;
            case 3:
                thumbImage.setImageResource(R.drawable.guide_qq_zone_thumb) ;
                tipText.setText(R.string.guide_picture_tip_qq_zone) ;
                break ;
            case 4:
                thumbImage.setImageResource(R.drawable.guide_weibo_thumb) ;
                if (emotionTip) {
                    tipText.setText(R.string.guide_emotion_tip_sina_weibo) ;
                } else {
                    tipText.setText(R.string.guide_video_tip_sina_weibo) ;
                }
                break ;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iKnowButton : {
                finishedByUser = true ;
                finish() ;
                break ;
            }
            case R.id.dontRemindTextView : {
                // onPause comes after this handler returns, so setting the flag after
                // disableGuideType has called finish still stops the relaunch.
                disableGuideType() ;
                finishedByUser = true ;
                break ;
            }
        }
    }

    /**
     * Types outside 1 to 4 neither clear a flag nor finish.
     */
    private void disableGuideType() {
        switch (guideType) {
            case 1:
                AppConfig.setShowGuideVideoWeixinTimeline(false);
                finish() ;
                break ;
            case 2:
                AppConfig.setShowGuideVideoQqZone(false);
                finish() ;
                break ;
            case 3:
                AppConfig.setShowGuidePictureQqZone(false);
                finish() ;
                break ;
            case 4:
                AppConfig.setShowGuideVideoSinaWeibo(false);
                finish() ;
                break ;
        }
    }

    /**
     * Returns false, so touches on the root layout are not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Sleeps 20 ms on the caller's thread before launching. The new-task flag is needed when
     * context is not an Activity.
     */
    public static void startGuideShare(Context context , int guideType , boolean showEmotionTip) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        emotionTip = showEmotionTip ;
        Intent intent = new Intent(context , GuideShareActivity.class) ;
        intent.putExtra("guide_type" , guideType) ;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
        context.startActivity(intent) ;
    }

    @Override
    public void onBackPressed() {
        // The flag is set after super, and onPause still sees it because it runs later.
        super.onBackPressed();
        finishedByUser = true ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The guide relaunches itself whenever it is paused without an explicit dismissal, for
        // example by Home. The relaunch keeps the emotion wording.
        if (!finishedByUser) {
            startGuideShare(this , guideType , emotionTip) ;
        }
    }
}
