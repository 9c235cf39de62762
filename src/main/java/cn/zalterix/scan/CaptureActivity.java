/*
 * Runs a portrait camera preview and decodes barcodes from one preview frame at a time. onResume
 * opens and configures the camera, and whichever of onResume and surfaceCreated comes second
 * starts the preview. Each one-shot frame goes to onPreviewFrame, which tries the frame as is and
 * then rotated; on failure it schedules mRequestFrame to ask for another frame after
 * FRAME_INTERVAL. A successful decode sets the result intent and closes the screen through
 * ActivityManager, while onPause cancels the pending request and releases the camera.
 */
package cn.zalterix.scan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * 扫描条形码/二维码：逐帧解码相机预览，成功后以 RESULT_OK 返回，extra "result" 为解码文字。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
    /** 两次解码之间的间隔，毫秒 */
    private static final long FRAME_INTERVAL = 200;

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
     * preview can start right away.
     */
    private boolean mHasSurface;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mHandler = new Handler();
    /**
     * Re-arms the one-shot callback, so frames are decoded at most once per FRAME_INTERVAL rather
     * than on every preview frame. The null check covers a post that runs after onPause has
     * released the camera.
     */
    private final Runnable mRequestFrame = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null) {
                mCamera.setOneShotPreviewCallback(CaptureActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture);
        ActivityManager.getInstance().addActivity(this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_surface_sv);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        findViewById(R.id.back).setOnClickListener(this);
        mReader.setHints(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws RuntimeException when the camera is missing or in use, so both
            // that and a null return end in the same toast-and-close path.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            DialogUtil.showToast(this, "无法打开相机");
            ActivityManager.getInstance().removeActivity(this);
            return;
        }
        // This only turns the on-screen image for portrait; frames passed to onPreviewFrame keep
        // the sensor's landscape layout, hence the rotated retry.
        mCamera.setDisplayOrientation(90);
        Camera.Parameters params = mCamera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous focus is set only when supported, because setParameters throws when given an
        // unsupported value.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(params);
        }
        // The preview size read here fixes the width and height used to interpret every NV21
        // buffer.
        mPreviewSize = params.getPreviewSize();
        // Registered before the preview starts so the first frame after startPreview is delivered.
        mCamera.setOneShotPreviewCallback(this);
        if (mHasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Removing the pending request first prevents mRequestFrame from re-arming a callback on a
        // camera about to be released.
        mHandler.removeCallbacks(mRequestFrame);
        if (mCamera != null) {
            // Clears any callback before stopping, so no frame arrives for a camera that is being
            // released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // Needs both an open camera and a created surface; both callers check for these first.
            // An IOException is only printed, which leaves the screen without a preview.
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
        mHasSurface = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
        }
    }

    /**
     * 一帧预览（NV21，前 width*height 字节为亮度）：解出则返回，否则稍后再取一帧。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Ignores a frame delivered after onPause released the camera, or after a result has
        // already closed the screen.
        if (mCamera == null || isFinishing()) {
            return;
        }
        int width = mPreviewSize.width;
        int height = mPreviewSize.height;
        String text = null;
        // Only the luminance plane of width*height bytes is read, so a shorter buffer is skipped
        // and treated like a failed decode.
        if (data != null && data.length >= width * height) {
            text = decode(data, width, height);
            if (text == null) {
                // 竖屏拿着的条形码在横向的预览帧里是竖的，转 90 度再试
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Rotates clockwise: source pixel (x, y) lands at row x, column height-1-y
                        // of an image that is height wide and width tall. For example, with width
                        // 4 and height 3, pixel (0, 0) moves to index 2.
                        rotated[x * height + height - 1 - y] = data[y * width + x];
                    }
                }
                // Width and height are swapped to match the rotated buffer's shape.
                text = decode(rotated, height, width);
            }
        }
        if (text == null) {
            // Each failed frame leads to exactly one delayed request, so only one frame request is
            // pending at a time.
            mHandler.postDelayed(mRequestFrame, FRAME_INTERVAL);
            return;
        }
        Intent it = new Intent();
        // Callers read the decoded text from the "result" extra.
        it.putExtra("result", text);
        setResult(RESULT_OK, it);
        ActivityManager.getInstance().removeActivity(this);
    }

    private String decode(byte[] yuv, int width, int height) {
        // The crop covers the whole frame without a horizontal flip, so the decoder sees the full
        // luminance image.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState reuses the reader's configured format readers instead of rebuilding
            // them for each frame. Every decode failure arrives as ReaderException and means no
            // code was found in this frame.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset runs after both success and failure, so state from one frame does not carry
            // into the next decode.
            mReader.reset();
        }
    }
}
