package com.example.xender.zxing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.zxing.camera.CameraManager;
import com.example.xender.zxing.result.ResultHandlerFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：摄像头预览显示在SurfaceView上，逐帧用zxing解码，解出后交给ResultHandlerFactory显示结果.
 * A frame is requested, decoded on a worker thread, and the next frame is requested only after a
 * failed decode. After a result the scan rests until a result handler sends
 * buding_restart_preview.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	// Internal result codes; R ids (0x7f......) cannot clash with them.
	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;
	private static final int REQUEST_CAMERA = 1;

	private SurfaceView surfaceView;
	private boolean hasSurface = false;
	private MultiFormatReader multiFormatReader = new MultiFormatReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MyApplication.resourceExchange.getid("buding_restart_preview")) {
				CameraManager.get().startPreview();
				CameraManager.get().requestPreviewFrame(CaptureActivity.this);
			} else if (msg.what == DECODE_SUCCEEDED) {
				ResultHandlerFactory.makeResultHandler(CaptureActivity.this, (Result) msg.obj).handle();
			} else if (msg.what == DECODE_FAILED) {
				CameraManager.get().requestPreviewFrame(CaptureActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.resourceExchange.getlayout("buding_capture"));
		CameraManager.init(getApplication());
		surfaceView = (SurfaceView) findViewById(MyApplication.resourceExchange.getid("buding_capture_preview"));
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The answer arrives before the next onResume, which then opens the camera.
			if (!isFinishing()) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			}
			return;
		}
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA
				&& (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			cameraError();
		}
	}

	@Override
	protected void onPause() {
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	public Handler getHandler() {
		return handler;
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
		} catch (Exception e) {
			cameraError();
			return;
		}
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(this);
	}

	private void cameraError() {
		Toast.makeText(this, MyApplication.resourceExchange.getstring("buding_capture_camera_error"), Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		final Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				Result result = decode(data, size.width, size.height);
				if (result != null) {
					handler.obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
				} else {
					handler.sendEmptyMessage(DECODE_FAILED);
				}
			}
		});
	}

	// The Y plane at the start of an NV21 frame is the grey image zxing reads.
	private Result decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return multiFormatReader.decode(bitmap);
		} catch (ReaderException e) {
			return null;
		} finally {
			multiFormatReader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
