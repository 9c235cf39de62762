/*
 * Runs a portrait camera preview with a shutter and returns the saved photo's path to the caller.
 * The camera is opened in onResume and released in onPause, while the surface callbacks track
 * whether a display surface exists. Preview starts only when both are present: whichever of
 * onResume or surfaceCreated comes second starts it. The shutter asks for a JPEG, and
 * onPictureTaken writes it to a file, sets the result and closes the screen; on failure it
 * restarts the preview so the user can retry.
 */
package cn.zalterix.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import cn.zalterix.Common;
import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍照：相机预览 + 快门，照片存到 Common.CHE_PATH_IMAGE，
 * 以 RESULT_OK 返回，extra "url" 为照片文件路径。
 */
public class MyCameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback, View.OnClickListener {
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to decide whether it can
     * start the preview itself.
     */
    private boolean mHasSurface;
    /**
     * Set while a capture is pending, so repeated shutter taps issue only one takePicture until
     * the JPEG callback clears it.
     */
    private boolean mTaking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is fixed, which matches the constant 90-degree display and photo rotation set
        // in onResume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_my_camera);
        ActivityManager.getInstance().addActivity(this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_surface_sv);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        findViewById(R.id.camera_shutter_bt).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera. It returns null when there is none
            // and throws RuntimeException when the camera is busy or access is denied; both cases
            // end up in the null branch below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            DialogUtil.showToast(this, "无法打开相机");
            // The screen closes at once, so no preview or shutter path runs without a camera.
            ActivityManager.getInstance().removeActivity(this);
            return;
        }
        // 竖屏：预览和照片都转 90 度
        mCamera.setDisplayOrientation(90);
        Camera.Parameters params = mCamera.getParameters();
        params.setRotation(90);
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous-picture focus is set only when the camera lists it, because setParameters
        // throws on an unsupported value; otherwise the default focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(params);
        // If the surface already exists, the preview starts here; otherwise surfaceCreated starts
        // it once the surface is ready.
        if (mHasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The camera is released on every pause so other apps can open it. Nulling it makes
            // surfaceCreated and the shutter skip it until the next onResume.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // The preview display must be attached before startPreview, or no frames are drawn on
            // the surface.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; stopping and releasing the camera is left to onPause.
        mHasSurface = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_shutter_bt:
                if (mCamera != null && !mTaking) {
                    mTaking = true;
                    // The shutter and raw callbacks are null, so only the JPEG callback,
                    // onPictureTaken, is invoked.
                    mCamera.takePicture(null, null, this);
                }
                break;
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
        }
    }

    /**
     * 收到 JPEG 数据：写入文件并返回路径。
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The flag is cleared first so the shutter works again after any of the failure returns
        // below.
        mTaking = false;
        if (data == null || data.length == 0) {
            DialogUtil.showToast(this, "拍照失败，请重试");
            // The camera stops its preview after takePicture, so restartPreview resumes it for
            // another try.
            restartPreview();
            return;
        }
        File dir = new File(Common.CHE_PATH_IMAGE);
        // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
        // below throws and the save-failure path runs.
        dir.mkdirs();
        // The name comes from the current milliseconds; for example, 1234567890123 gives
        // IMG_1234567890123.jpg.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtil.showToast(this, "照片保存失败");
            restartPreview();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent it = new Intent();
        it.putExtra("url", file.getAbsolutePath());
        // The caller reads the absolute file path from the "url" extra when resultCode is
        // RESULT_OK.
        setResult(RESULT_OK, it);
        ActivityManager.getInstance().removeActivity(this);
    }

    /**
     * Does nothing once onPause has released the camera.
     */
    private void restartPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }
}
