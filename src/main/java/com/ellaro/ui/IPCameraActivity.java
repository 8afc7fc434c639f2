/*
 * Base screen for camera preview with optional live streaming and recording through the IPCamera
 * singleton. onCreate takes a wake lock, sizes the SurfaceView and registers for its callbacks,
 * then sets up the camera. surfaceChanged and surfaceDestroyed post messages to MyHandler, which
 * starts or stops the preview; a started preview also begins streaming when setIpCamera asked for
 * live. onPause and onResume stop or pause the camera and bring it back. onStarted begins a
 * once-per-second timer whose text is handed to the protected onRecordTime hook.
 */
package com.ellaro.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.tools.DateUtil;
import com.kuplay.ipcamera.IPCamera;
import com.kuplay.ipcamera.IPCameraListener;

public class IPCameraActivity extends BaseActivity implements IPCameraListener, SurfaceHolder.Callback {

    private static final String TAG = "IPCamera";

    /**
     * Width and height written into the camera's videoSize in initCamera.
     */
    private static final int CAMERA_SIZE_WIDTH  = 360;
	private static final int CAMERA_SIZE_HEIGHT = 640;

    private IPCamera ipCamera;

    private int cameraType;
    private int cameraOrientation;

    private MyHandler mHandler;

    private SurfaceView mSurfaceViewCamera;
    /**
     * Set in onPause when a live stream was stopped, so onResume knows to start it again;
     * startPreview and onResume clear it.
     */
    private boolean bLiveWhenEnterBackground;
    private PowerManager.WakeLock mWakeLock;
    protected long next;

    private Handler timehandle;
    private String time;
    private long startTime; //录屏开始时间

    /**
     * These three are copied into the camera by initType on every start.
     */
    private boolean mIsLive;
    private boolean mIsRecord;
    private String mRecordPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is whatever getMainLayout returns; here it returns -1.
        setContentView(getMainLayout());
        startWakeLock();
        initView();
        initCamera();
    }

    protected int getMainLayout() {
        return -1;
    }

    private void initView() {
        mSurfaceViewCamera = (SurfaceView) findViewById(R.id.surfaceview);
        DisplayMetrics dm = DamiTVAPP.getInstance().getMetrics();
        // Only the two named subclasses get a surface sized to the full screen in pixels, with
        // params for a FrameLayout or a RelativeLayout parent respectively.
        if (this instanceof CameraLiveActivity) {
            //使surfaceView全屏显示
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
            mSurfaceViewCamera.setLayoutParams(lp);
        } else if (this instanceof RecordVideoActivity) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
            mSurfaceViewCamera.setLayoutParams(lp);
        }
        // The surface callbacks use mHandler, which initCamera creates later in onCreate.
        mSurfaceViewCamera.getHolder().addCallback(this);
    }

    /**
     * 启动有唤醒锁的 电源锁，防止进入睡眠
     */
    protected void startWakeLock() {
        // 释放之前创建的wake lock
        if (null != mWakeLock) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on; with reference counting off, one release
        // frees it however many times acquire ran.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, IPCameraActivity.class.getName());
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
    }

    /**
     * Releases only if held and drops the reference, so a second call, as after onPause then
     * onDestroy, does nothing.
     */
    protected void releaseWakeMode() {
        if (null != mWakeLock) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged");
        // Each surfaceChanged posts another start, so the preview is started again on every size
        // or format change.
        mHandler.sendMessage(mHandler.obtainMessage(MyHandler.CAMERA_PREVIEW_START));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        mHandler.sendMessage(mHandler.obtainMessage(MyHandler.CAMERA_PREVIEW_STOP));
    }

    public void startPreview() {
        // Without camera permission nothing starts and only an error is logged.
        if (IPCamera.checkCameraAuthorization()) {
            if (null != ipCamera) {
                ipCamera.startPreview(mSurfaceViewCamera.getHolder(), cameraType, cameraOrientation);
                // mIsLive comes from setIpCamera, so it must be set before the surface is ready
                // for streaming to begin with the preview.
                if (mIsLive){
                    start();
                }
                bLiveWhenEnterBackground = false;
            }
        } else {
            Log.e(TAG, "open camera denied");
        }
    }

    public void stopPreview() {
        if (null != ipCamera) {
            ipCamera.stopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeMode();
        removeHandler();
        // Clears the listener so the singleton stops calling back into a finished activity.
        ipCamera.setListener(null);
        mSurfaceViewCamera.getHolder().removeCallback(this);
    }

    protected void removeHandler() {
        if (timehandle!=null){
            timehandle.removeCallbacks(mTicker);
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // The wake lock is held only while the screen is in front; onResume takes it again.
        releaseWakeMode();
        bLiveWhenEnterBackground = false;
        // A live stream is stopped and marked for restart, while a recording is only paused.
        if (null != ipCamera && ipCamera.isStart()) {
            if (ipCamera.bLive) {
                ipCamera.stop();
                bLiveWhenEnterBackground = true;
            } else {
                ipCamera.pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        startWakeLock();

        if (null != ipCamera) {
            // A paused recording resumes first; a stopped stream restarts only if the preview is
            // running again.
            if (ipCamera.isPause()) {
                ipCamera.resume();
            }

            if (bLiveWhenEnterBackground && ipCamera.isPreview()) {
                bLiveWhenEnterBackground = false;
                ipCamera.start();
            }
        }
    }

    private void initCamera() {
        mHandler = new MyHandler();
        // If getInstance returns null, the null check skips all camera settings.
        ipCamera = IPCamera.getInstance();
        if (null != ipCamera) {
            // Numeric camera type and orientation passed to startPreview; rotateCamera later
            // updates the type.
            cameraType = 1;
            cameraOrientation = 2;
            ipCamera.setListener(this);
            ipCamera.videoSize.width  = CAMERA_SIZE_WIDTH;
            ipCamera.videoSize.height = CAMERA_SIZE_HEIGHT;
        }
    }

    /**
     * Copies the live, record and path settings into the camera before starting it.
     */
    public void start() {
        initType();
        ipCamera.start();
    }

    public void stop() {
        // Stopping only when started makes a repeated stop call do nothing.
        if (ipCamera.isStart()) {
            ipCamera.stop();
        }
    }

    protected boolean isRecording() {
        return ipCamera.isStart();
    }

    private void initType() {
        ipCamera.bLive = mIsLive;
        ipCamera.bRecord = mIsRecord;
        ipCamera.filePath = mRecordPath;
        // Audio is enabled only when the audio permission check passes, so a missing permission
        // gives a stream without sound.
        boolean audioAuthorization = ipCamera.checkAudioAuthorization();
        Log.i(TAG, "audioAuthorization = " + audioAuthorization);
        ipCamera.audioEnable = audioAuthorization;
    }

    protected void setCameraTorchOn(boolean isTurnOn) {
        ipCamera.setCameraTorchOn(isTurnOn);
    }
    protected void rotateCamera() {
        ipCamera.rotateCamera();
        // Reads back the new type, so a later startPreview, for example after the surface is
        // recreated, opens the rotated camera.
        cameraType = ipCamera.getCameraType();
    }
    /**
     * Takes effect at the next start, through startPreview and initType.
     */
    protected void setIpCamera(boolean live,boolean record,String filePath){
        mIsLive = live;
        mIsRecord = record;
        mRecordPath = filePath;
    }

    @Override
    public String getLiveUrl() {
        return null;
    }
    /**
     * 视频流发送开始，
     */
    @Override
    public void onStarted() {
        // The elapsed-time display starts when the stream or recording actually begins sending.
        onRecordOrLiveTime();
    }

    @Override
    public void onConnected() {
    }
    /**
     * 视频流发送断开
     */
    @Override
    public void onDisconnected() {
    }
    /**
     * 正在发送数据
     */
    @Override
    public void onStreaming() {

    }

    @Override
    public void onNotPushAudioPacket() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onUpdateUpSpeed(long speed, int second) {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onVideoPacketDropout() {

    }

    @Override
    public void onAudioPacketDropout() {

    }

    protected void onRecordOrLiveTime() {
        timehandle = new Handler();
        // Elapsed time uses wall-clock milliseconds, while the scheduling below uses uptime.
        startTime = System.currentTimeMillis();
        mTicker = new Runnable() {
            @Override
            public void run() {
                time = DateUtil.showTimeCount(System.currentTimeMillis() - startTime);
                onRecordTime(time);
                // 对齐到下一个整秒再执行
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second. At uptime 12345 ms, now % 1000 is 345, so
                // next is 12345 + 655 = 13000; at exactly 13000 it is 14000, never the same
                // instant.
                long next = now + (1000 - now % 1000);
                timehandle.postAtTime(mTicker, next);
            }
        };
        // The first tick runs at once, so a value is shown right away rather than after up to a
        // second.
        mTicker.run();
    }

    private Runnable mTicker;

    /**
     * Called on every tick with the formatted elapsed time; empty here.
     */
    protected void onRecordTime(String time){

    }

    /**
     * Created in initCamera on the activity's thread, so preview starts and stops run there; 1
     * starts the preview and 2 stops it.
     */
    public class MyHandler extends Handler {
        public static final int CAMERA_PREVIEW_START = 1;
        public static final int CAMERA_PREVIEW_STOP = 2;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAMERA_PREVIEW_START:
                    startPreview();
                    break;
                case CAMERA_PREVIEW_STOP:
                    stopPreview();
                    break;
                default:
                    break;
            }
        }
    }
}
