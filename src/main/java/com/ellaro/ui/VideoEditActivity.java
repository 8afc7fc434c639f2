/*
 * Trims a local video before publishing. It receives the video path and an activity id, shows a
 * muted still of the video, and lets the user pick a start and end on a two-thumb SeekBarPressure
 * whose positions become mStartSec and mEndSec. Preview seeks are queued through mCutHandler with
 * the target position in msg.what. Finishing clips the chosen range through ClipUtil, swaps the
 * clip in under the original file name, and opens PublishVideoActivity with the clip path and the
 * activity id.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ClipUtil;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.FullScreenVideoView;
import com.ellaro.view.SeekBarPressure;

import java.io.File;
import java.io.IOException;

public class VideoEditActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
        SeekBarPressure.OnSeekBarChangeListener {
    private static final String EXTRA_VIDEO_PATH = "videoPath";
    private static final String EXTRA_ACTIVITY_ID = "activity_id";
    private String mVideoPath;
    private FullScreenVideoView mVideoView;
    private AudioManager mAudioManager;
    private SeekBarPressure mSeek;
    private TextView mFinishTv;
    private Handler mCutHandler = null;
    private Handler mPlayHandler = null;
    /**
     * Positions in the unit returned by AndroidUtils.getMediaDurationTime, divided by 1000 for
     * display and before clipping. The range starts as the whole video.
     */
    private long mSumSec, mStartSec = 0, mEndSec;
    private ImageButton mVideoPlayBtn;
    private TextView mDurationTv, mSeekTips;
    private TextView mCanelTv;
    private String mCutFilePath;
    private String activityID;
    /**
     * Passed to the seek bar as its duration and used by isDisableCut, where a length of 12 000 or
     * less counts as too short to cut.
     */
    private static final int CUT_MIN_SEC = 10 * 1000;// 10SEC

    public static void actives(Context context, String videoPath, String activity_id) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_ACTIVITY_ID, activity_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mVideoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        activityID = getIntent().getStringExtra(EXTRA_ACTIVITY_ID);
        initView();
        initMiniatureView();
        initHandler();
    }

    private void initView() {
        mVideoView = (FullScreenVideoView) findViewById(R.id.video_view);
        mSeek = (SeekBarPressure) findViewById(R.id.seek);
        mFinishTv = (TextView) findViewById(R.id.tv_finish);
        mVideoPlayBtn = (ImageButton) findViewById(R.id.ib_video_play);
        mDurationTv = (TextView) findViewById(R.id.tv_duration);
        mSeekTips = (TextView) findViewById(R.id.tv_seek_tips);
        mCanelTv = (TextView) findViewById(R.id.tv_canel);
        // The duration divided by 1000 fills the two-digit field, so 45 000 shows as 00:45.
        mDurationTv.setText(String.format("00:%02d", AndroidUtils.getMediaDuration(mVideoPath) / 1000));
        mFinishTv.setOnClickListener(this);
        mVideoPlayBtn.setOnClickListener(this);
        mCanelTv.setOnClickListener(this);

    }

    private void initMiniatureView() {
        mVideoView.setVideoPath(mVideoPath);
        // The end thumb starts at the full length, so an untouched selection covers the whole
        // video.
        mSumSec = AndroidUtils.getMediaDurationTime(mVideoPath);
        mEndSec = mSumSec;
        mSeek.setMin(0);
        mSeek.setMax(mSumSec);
        mSeek.setProgressHigh(mEndSec);
        mSeek.setDuration(CUT_MIN_SEC);

        mVideoView.setOnPreparedListener(this);
        mSeek.setOnSeekBarChangeListener(this);

    }

    private void initHandler() {
        mCutHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The seek target travels as msg.what, which also lets onProgressChanged drop a
                // pending message for the same position.
                int seekPosition = msg.what;
                mVideoView.seekTo(seekPosition);
                mVideoView.invalidate();
            }
        };

        mPlayHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 1000 carries the playback position in arg1. The low thumb follows it
                    // only while the video plays and is before the selected end; otherwise
                    // playback is stopped.
                    case 1000:
                        long position = msg.arg1;
                        if (mVideoView.isPlaying() && position < mEndSec) {
                            mSeek.setProgressLow(position);
                        } else {
                            stopPlayVideo();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void startPlayVideo() {

    }

    private void stopPlayVideo() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning with a start already chosen restores the preview there. Otherwise the first
        // frame is shown by playing muted and then pausing.
        if (mStartSec > 0) {
            mVideoView.seekTo((int) mStartSec);
        } else {
            initVideoPicture();
        }
    }

    /**
     * Starts playback so the view renders a frame, with the music stream muted meanwhile. After
     * 500 ms it pauses and restores the volume captured before muting.
     */
    private void initVideoPicture() {
        mVideoView.start();
        final int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        mVideoView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mVideoView.pause();
                mVideoView.invalidate();
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);

            }

        }, 500);
        mVideoView.invalidate();

    }

    private boolean isDisableCut() {
        mSumSec = AndroidUtils.getMediaDurationTime(mVideoPath);// 获取视频时长
        mEndSec = mSumSec;
        if (mSumSec <= CUT_MIN_SEC + 2 * 1000) {// 视频过短时不裁剪
            return true;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Once the player is ready it jumps to the chosen start, which is 0 on first load.
        mVideoView.seekTo((int) mStartSec);
    }

    @Override
    public void onProgressChanged(SeekBarPressure bar, double mprogressLow, double mprogressHigh, int pDraggedProgress,
                                  int pProgress, double length, double endPadding) {
        // Thumb moves are ignored during playback. A changed start schedules a preview seek to the
        // start after 200 ms; otherwise a changed end schedules one to the end, so each change
        // queues one seek.
        if (!mVideoView.isPlaying()) {
            if (mStartSec != (int) mprogressLow) {
                mCutHandler.removeMessages((int) mprogressLow);
                mCutHandler.sendEmptyMessageDelayed((int) mprogressLow, 200);
            } else if (mEndSec != (int) mprogressHigh) {
                mCutHandler.removeMessages((int) mprogressHigh);
                mCutHandler.sendEmptyMessageDelayed((int) mprogressHigh, 200);
            }
            mStartSec = (long) mprogressLow;
            mEndSec = (long) mprogressHigh;

            if (mStartSec > 0) {
                mSeekTips.setVisibility(View.VISIBLE);
                // For example, a start of 12 000 and an end of 30 000 show as 00:12-00:30. The
                // label stays hidden while the start is 0.
                mSeekTips.setText(String.format("00:%02d-00:%d", mStartSec / 1000, mEndSec / 1000));
            }

            LogUtils.d("xx", "mStartSec=" + mStartSec + ",mEndSec=" + mEndSec);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mFinishTv) {
            try {
                // ClipUtil gets whole seconds, so 12 500 becomes 12.
                mCutFilePath = ClipUtil.clipVideo(mContext, mVideoPath, mStartSec / 1000, mEndSec / 1000);
                removeFile();
            } catch (IOException e) {
                e.printStackTrace();
                // Without a clip there is nothing to publish: the user stays here to try again.
                ToastUtil.showToast(mContext, "裁剪失败", Toast.LENGTH_SHORT);
                return;
            }
            PublishVideoActivity.actives(mContext, mCutFilePath, activityID);
            LogUtils.e("active", activityID);
        } else if (v == mVideoPlayBtn) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(mVideoPath);
            // The raw video opens in an external viewer only if the file still exists.
            if (file.exists()) {
                intent.setDataAndType(Uri.fromFile(file), "video/*");
                mContext.startActivity(intent);
            }
        } else if (v == mCanelTv) {
            finish();
        }

    }

    /**
     * Replaces the original with the clip. It deletes the original and a .jpg of the same base
     * name beside it, then renames the clip, inside its own folder, to the original name. For
     * /a/v.mp4 and a clip /b/c.mp4, it deletes /a/v.mp4 and /a/v.jpg and renames the clip to
     * /b/v.mp4.
     */
    private void removeFile() {
        if (!TextUtils.isEmpty(mCutFilePath)) {
            File file = new File(mVideoPath);
            String name = file.getName();
            File jpgFile = new File(file.getParent() + File.separator + file.getName().substring(0, file.getName().lastIndexOf(".")) + ".jpg");
            if (file.exists()) {
                file.delete();
            }
            if (jpgFile.exists()) {
                jpgFile.delete();
            }
            File mFileNew = new File(mCutFilePath);
            String filePath = mFileNew.getParent() + File.separator + name;
            boolean renameTo = mFileNew.renameTo(new File(filePath));
            // Both paths point at the renamed file only after a successful rename. Otherwise
            // mCutFilePath keeps the clip's own path.
            if (renameTo) {
                File newFile = new File(filePath);
                if (newFile.exists()) {
                    mCutFilePath = newFile.getAbsolutePath();
                    mVideoPath = mCutFilePath;
                }
            }
        }
    }
}
