/*
 * Records camera video with sound into an MP4 file named by the current time, in a folder on
 * external storage. toRecord toggles on whether recorder is null. startRecord opens and unlocks
 * the camera and starts a MediaRecorder, and stopRecord stops it and reports the file path.
 * release frees both objects and resets the button text; it also runs in onPause and onDestroy, so
 * leaving the screen frees the camera and recorder.
 */
package com.cyvero.xzg.activity.video;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.cyvero.xzg.R;
import com.cyvero.xzg.activity.base.BaseActivity;
import com.cyvero.xzg.common.utils.CommonUtils;
import com.cyvero.xzg.common.utils.ToastUtils;

import java.io.File;

/**
 * 录制实名认证视频
 */
public class MediaRecorderActivity extends BaseActivity {

	private SurfaceView surface;
	private Button recordBtn;
	private Camera camera;
	private MediaRecorder recorder;
	private File videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_recorder_activity);
		initViews();
	}

	private void initViews() {
		surface = (SurfaceView) findViewById(R.id.surface);
		recordBtn = (Button) findViewById(R.id.btn_record);
	}

	/**
	 * 开始/停止录制
	 */
	public void toRecord(View view) {
		if (CommonUtils.isFastDoubleClick())
			return;

		// A non-null recorder means recording is in progress, because release sets it back to null
		// after every stop or failure.
		if (recorder == null) {
			startRecord();
		} else {
			stopRecord();
		}
	}

	private void startRecord() {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "CONSDCGMPIC");
			dir.mkdirs();
			videoFile = new File(dir, System.currentTimeMillis() + ".mp4");
			camera = Camera.open();
			// MediaRecorder can only use the camera after it is unlocked; release locks it again
			// before releasing it.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// MediaRecorder needs this order: sources, then output format, then encoders, then
			// output file and preview, then prepare and start. A different order throws
			// IllegalStateException, which the catch below handles.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(videoFile.getAbsolutePath());
			recorder.setPreviewDisplay(surface.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			recordBtn.setText("停止录制");
		} catch (Exception e) {
			// A failure part way through frees whatever was already opened and puts the button
			// back to its start text.
			release();
			ToastUtils.showNormalToast(activity, "录制失败!", false);
		}
	}

	private void stopRecord() {
		try {
			recorder.stop();
			release();
			ToastUtils.showNormalToast(activity, "视频已保存到" + videoFile.getAbsolutePath(), false);
		} catch (RuntimeException e) {
			release();
			ToastUtils.showNormalToast(activity, "录制失败!", false);
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.lock();
			camera.release();
			camera = null;
		}
		recordBtn.setText("开始录制");
	}

	@Override
	protected void onPause() {
		release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}
}
