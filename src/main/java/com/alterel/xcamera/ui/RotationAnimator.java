/*
 * Animates a rotation toward a new angle together with a scale change, for a caller that applies
 * the current values to a matrix stack each frame. start() either begins at once or, while an
 * animation runs, keeps only the latest target. startAnimation runs two 500 ms linear animators,
 * one for the angle and one for scaling toward a width-to-height ratio. The caller uses
 * applyTransform while animating and applyFinalTransform at the end, which snaps to the final
 * values and starts any queued target on the main thread.
 */
package com.alterel.xcamera.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

/**
 * 旋转动画
 */
public class RotationAnimator {

    public interface AnimationListener {
        void onAnimationStart2();

        void onAnimationEnd2();
    }

    /**
     * startRotation is the angle animated to; endRotation picks the scale ratio and is also the
     * starting angle on the very first call. widthScale and heightScale give the ratio, and
     * listener receives per-update and end events.
     */
    public static class RotationTarget {
        public int startRotation;
        public int endRotation;
        public int widthScale;
        public int heightScale;
        public AnimationListener listener;
    }

    private ValueAnimator animator; // 第一段动画
    /**
     * Rotation progress from 0 to 1; applyTransform multiplies it by angleDelta.
     */
    private float progress; // 当前进度值
    private float angleDelta; // 旋转角度差值
    private RotationTarget currentTarget; // 当前旋转目标
    private RotationTarget pendingTarget; // 待执行旋转目标

    /**
     * Set by start and cleared when the first animator ends or when startAnimation finds no angle
     * change.
     */
    private volatile boolean running = false; // 是否正在运行

    private ValueAnimator secondAnimator; // 第二段动画
    private float secondaryProgress; // 第二段动画值
    private float ratio; // 缩放比例
    private Handler handler = new Handler(Looper.getMainLooper()); // 主线程Handler

    /**
     * 开始旋转, 动画完成后执行回调
     * @param target -- 旋转方向
     */
    public void start(RotationTarget target) {
        // A target arriving mid-animation replaces any earlier queued one, so only the latest
        // waits; it is started from applyFinalTransform's posted runnable, not when the animator
        // ends.
        if(running) {
            // 动画执行中, 暂不处理, 等待当前动画完成触发后再执行
            pendingTarget = target;
        }
        else {
            running = true;
            // 动画空闲, 直接开始
            startAnimation(target);
        }
    }

    /**
     * 是否是90度旋转
     */
    private boolean isQuarterTurn(int rotation) {
        return rotation == 270 || rotation == 90;
    }

    /**
     * 开始旋转动画
     * @param target -- 旋转目标
     */
    public void startAnimation(final RotationTarget target) {
        int start;
        // The first animation starts from target.endRotation; later ones start from the previous
        // target's startRotation, the angle it was rotated to.
        if(currentTarget == null) {
            start = target.endRotation;
        }
        else {
            start = currentTarget.startRotation;
        }
        int end = target.startRotation;

        // 避免从0顺时针旋转变成逆时针旋转270度
        int delta = end - start;
        // Normalises the difference into -180..180 so the shorter way round is taken: 0 to 270
        // gives 270, which becomes -90; 270 to 0 gives -270, which becomes 90.
        if (delta > 180) {
            angleDelta = delta - 360;
        } else if (delta < -180) {
            angleDelta = delta + 360;
        }
        else {
            angleDelta = delta;
        }

        if (0 == angleDelta) {
            // 角度未变化,不执行动画
            running = false;
            return;
        }

        // The ratio is width over height when start and target.endRotation are both 90/270 or both
        // not, else height over width: widthScale 4, heightScale 3, start 0 and endRotation 90
        // give 3/4 = 0.75.
        boolean quarterChange = ((isQuarterTurn(start) && isQuarterTurn(target.endRotation)) ||
                !isQuarterTurn(start) && !isQuarterTurn(target.endRotation));
        if (quarterChange) {
            ratio = ((float)target.widthScale) / target.heightScale;
        }
        else {
            ratio = ((float)target.heightScale) / target.widthScale;
        }

        progress = 0;
        secondaryProgress = 0;

        ValueAnimator animator = new ValueAnimator();
        this.animator = animator.ofFloat(0.0f, 1.0f);
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.setDuration(500);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // 值改变,触发回调
                target.listener.onAnimationStart2();
            }
        });
        this.animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both animators last 500 ms; cancelling the second here lets the end of the
                // rotation settle running, currentTarget and the listener in one place.
                if(secondAnimator != null){
                    // 强制结束第二段动画
                    secondAnimator.cancel();
                }
                running = false;
                currentTarget = target;
                target.listener.onAnimationEnd2();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        this.animator.start();

        // For a half turn the scale goes out and back (0, 1, 0) and ends unscaled; otherwise it
        // ends at the full ratio.
        if(Math.abs(angleDelta) == 180) {
            animator = new ValueAnimator();
            this.secondAnimator = animator.ofFloat(0.0f, 1.0f, 0.0f);
        }
        else {
            animator = new ValueAnimator();
            this.secondAnimator = animator.ofFloat(0.0f, 1.0f);
        }
        this.secondAnimator.setInterpolator(new LinearInterpolator());
        this.secondAnimator.setDuration(500);
        this.secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                secondaryProgress =  (float)animation.getAnimatedValue();
            }
        });
        this.secondAnimator.start();
    }

    /**
     * 插值计算
     */
    private float interpolate(float ratio, float progress) {
        float change = 0.0f;
        // Linear from 1 at progress 0 to ratio at progress 1: ratio 0.75 at progress 0.5 gives 1 -
        // 0.25 * 0.5 = 0.875. Both branches reduce to 1 + (ratio - 1) * progress.
        if (ratio < 1.0f) {
            change = 1.0f - ((1.0f - ratio) * progress);
        }
        else {
            change = ((ratio - 1.0f) * progress) + 1.0f;
        }

        return change;
    }

    /**
     * 应用动画值
     * @param ts -- 变换矩阵
     */
    public void applyTransform(jp.co.cyberagent.android.gpuimage.MatrixStack ts) {
        // Rotates about the z axis by the current share of angleDelta, then scales x and y
        // uniformly.
        ts.rotateModel( angleDelta * progress, 0, 0, 1);
        float change = interpolate(ratio, secondaryProgress);
        ts.scaleModel(change, change, 1.0f);
    }

    /**
     * 应用最终结果
     * @param ts -- 变换矩阵
     */
    public void applyFinalTransform(jp.co.cyberagent.android.gpuimage.MatrixStack ts) {
        progress = 1.0f;
        // Matches where each scale animation ends: back to 0 for a half turn, else 1.
        if(Math.abs(angleDelta) == 180) {
            secondaryProgress = 0.0f;
        }
        else {
            secondaryProgress = 1.0f;
        }
        applyTransform(ts);

        // 查看是否有待执行的动画
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after applyFinalTransform returns; pendingTarget is
                // cleared before start so the same target is started only once.
                if(pendingTarget != null) {
                    RotationTarget target = pendingTarget;
                    pendingTarget = null;
                    start(target);
                }
            }
        });
    }

    /**
     * 是否正在执行动画
     * @return true / false
     */
    public boolean isAnimating() {
        // True only strictly between 0 and 1, so it is false before the first update and after
        // applyFinalTransform sets progress to 1.
        return 0.0f != progress && 1.0f != progress;
    }
}
