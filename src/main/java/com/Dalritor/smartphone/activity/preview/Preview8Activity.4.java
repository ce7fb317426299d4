package com.Dalritor.smartphone.activity.preview;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.Dalritor.smartphone.activity.SmartphoneActivity;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.rtsp.PCMU;
import com.Dalritor.smartphone.rtsp.RTSPClient;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.SmartPhoneAsyncTask;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, CecFFMPEGListener, SurfaceHolder.Callback {

	private ImageView mCamerView;
	private LinearLayout mCamViewLL;

	private BaseResponse mBaseResponse;

	private boolean isClickCamera;

	private ProgressBar mProgressBar;

	static boolean isTcpStreamFlag = false;
	static boolean is4in1TcpStreamFlag = false;

	private Camera mCamer;

	private static Bitmap bitmap;
	private static boolean mScreenButton_ProgressbBarFlag = false;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int rotate = 0;
	private boolean breverser_flag = false; //left-right reverse preview image
	private boolean done = false;
	private byte[] getArray;
	private byte[] pcm16Array;
	private int recording = 0;
	private CameraService mCameraService;
	static int BUF_SIZE_IN;
	static int BUF_SIZE_OUT;
	static int BUF_SIZE_CAM;
	static int SAMPLE_RATE_IN_DIV_GCD;
	static int SAMPLE_RATE_OUT_DIV_GCD;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
	boolean previewIsRecordingstatus = false;

	AudioRecord audio_recorder;

	/**
	 * Starts a task that pulls mu-law audio from the camera, converts it to 16-bit PCM and plays
	 * it at 48000 Hz until quit or cancel sets done. A second, play-only task is also built but
	 * never executed.
	 */
	private void startTcpAudioStream() {
		mStartTcpAudioGetStream = new SmartPhoneAsyncTask<Void, Void, Void>(Preview8Activity.this, false) {
			private boolean done = false;

			protected Void doInBackground(final Void param) throws ConnectionException, ResponseException, InvalidNetworkException, InterruptedException {
				AudioTrack audio_player = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, BUF_SIZE_CAM, AudioTrack.MODE_STREAM);
				audio_player.play();

				int iconCnt = 0;
				long t0 = System.currentTimeMillis();
				while (!done) {
					Log.i("ModaLog_get", "+++ in startTcpAudioStream(), iconCnt:" + iconCnt + ", time: " + Long.toString(System.currentTimeMillis() - t0));
					// Fetches audio in a tight loop with no sleep; pacing comes only from how long
					// getCameraAudio blocks.
					getArray = mCameraService.getCameraAudio(mCamer.getIp());
					Log.i("ModaLog_get", "+++ getCameraAudio time: " + Long.toString(System.currentTimeMillis() - t0));
					if (getArray != null && getArray.length > 0) {
						pcm16Array = new byte[getArray.length];
						System.arraycopy(getArray, 0, pcm16Array, 0, getArray.length);
						if (pcm16Array != null && pcm16Array.length > 0) {
							// Each mu-law byte decodes to one 16-bit sample, so the written PCM is
							// twice the input length.
							byte[] pcm16 = PCMU.ulaw2linear(pcm16Array, pcm16Array.length);
							audio_player.write(pcm16, 0, pcm16.length);
							pcm16Array = null;
						}
					}
					Log.i("ModaLog_get", "+++ arraycopy time: " + Long.toString(System.currentTimeMillis() - t0));
					iconCnt++;
				}

				// flush, stop and release run only when the loop ends normally; an exception from
				// getCameraAudio skips them and the socket reset.
				audio_player.flush();
				audio_player.stop();
				audio_player.release();

				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");
				mCameraService.resetTcpAudioStreamSocket();
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		mStartTcpAudioGetStream.execute();

		// Built here but not started
		mStartTcpAudioPlayStream = new SmartPhoneAsyncTask<Void, Void, Void>(Preview8Activity.this, false) {
			private boolean done = false;

			protected Void doInBackground(final Void param) throws ConnectionException, ResponseException, InvalidNetworkException, InterruptedException {
				AudioTrack audio_player = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, BUF_SIZE_CAM, AudioTrack.MODE_STREAM);
				audio_player.play();

				int iconCnt = 0;
				long t0 = System.currentTimeMillis();
				while (!done) {
					// pcm16Array is shared with the fetch task without locking; this loop
					// busy-spins while it is null.
					if (pcm16Array != null && pcm16Array.length > 0) {
						Log.i("ModaLog_play", "+++ in mStartTcpAudioPlayStream, iconCnt:" + iconCnt + ", time: " + Long.toString(System.currentTimeMillis() - t0));
						audio_player.write(pcm16Array, 0, pcm16Array.length);
						pcm16Array = null;
					}
					iconCnt++;
				}

				audio_player.flush();
				audio_player.stop();
				audio_player.release();

				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");
				mCameraService.resetTcpAudioStreamSocket();
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
	}

	/**
	 * Captures microphone audio at 44100 Hz, resamples to 12000 Hz 16-bit mono with adaptive gain,
	 * and posts each buffer to the camera until done.
	 */
	private void startTcpAudioPost() {
		Log.d("ModaLog", "startTcpAudioPost start");
		mStartTcpAudioPost = new SmartPhoneAsyncTask<Void, Void, Void>(Preview8Activity.this, false) {
			private boolean done = false;
			private int bytes_read = 0;

			protected Void doInBackground(final Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				if (audio_recorder == null) {
					Log.d("ModaLog", "startTcpAudioPost audio_recorder is null, new AudioRecord");
					// The recorder is created once and kept in the field, so a later call reuses
					// it; it is stopped at loop end but not released here.
					audio_recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							BUF_SIZE_IN);
				}
				byte[] bufIn = new byte[BUF_SIZE_IN];
				byte[] bufOut = new byte[BUF_SIZE_OUT];
				short sample0 = 0;
				short newSample = 0;
				long nSampleAvg = 0;
				int AudioGain = 100;
				int AudioTargetUpper = 10000;
				int AudioTargetLower = 5000;
				int AudioMaxGain = 400;
				int AudioMinGain = 250;
				int AudioGainIncRate = 1;
				int AudioGainDecRate = 20;
				int iconCnt = 0;
				int ii;
				long t0 = System.currentTimeMillis();
				Log.i("ModaLog", "startTcpAudioPost state:" + audio_recorder.getState());
				// Recording and posting only happen when the recorder initialized; otherwise the
				// task returns at once without posting or resetting the post socket.
				if (audio_recorder.getState() ==AudioRecord.STATE_INITIALIZED) {
					Log.i("ModaLog", "startTcpAudioPost go startRecording");
					audio_recorder.startRecording();
					Log.i("ModaLog", "startTcpAudioPost BUF_SIZE_IN:" + BUF_SIZE_IN + ", BUF_SIZE_OUT:" + BUF_SIZE_OUT + ", SAMPLE_RATE_OUT_DIV_GCD:" + SAMPLE_RATE_OUT_DIV_GCD + ", SAMPLE_RATE_IN_DIV_GCD:" + SAMPLE_RATE_IN_DIV_GCD);

					while (!done) {
						Log.i("ModaLog", "startTcpAudioPost, iconCnt:" + iconCnt);
						// The resampling below runs even if read returns fewer bytes or an error
						// code, using whatever bufIn still holds.
						bytes_read = audio_recorder.read(bufIn, 0, BUF_SIZE_IN);

						// Resample the input and apply an adaptive gain
						for (ii = 0; ii < (BUF_SIZE_OUT / 2); ii++) {
							// Picks the input sample nearest the output position: idx = ii * 44100
							// / 12000, so output sample 1 reads input sample 3 and output sample
							// 12 reads input sample 44. bufIn must hold at least 2 * (idx + 1)
							// bytes for the last ii, so BUF_SIZE_IN has to grow with BUF_SIZE_OUT
							// by the 44100/12000 ratio or this loop indexes past the buffer.
							int iXSampleRateIn = ii * 44100;
							int idx = iXSampleRateIn / 12000;
							// iRemain is the fractional position between input samples; it is
							// computed but no interpolation uses it.
							int iRemain = iXSampleRateIn - idx * 12000;

							// Rebuilds a little-endian signed 16-bit sample; the low byte is
							// masked with 0xFF so its sign bit does not smear into the high byte.
							sample0 = (short) (((bufIn[idx * 2 + 1] << 8) | (bufIn[idx * 2] & 0xFF)));
							nSampleAvg = nSampleAvg + Math.abs(sample0 * AudioGain / 100);

							// Every 12 output samples the gain is re-tuned from their mean
							// absolute amplified level. Gain is in percent: it rises by 1 while
							// the mean is below 5000 and falls by 20 while above 10000, so loud
							// input is cut back much faster than quiet input is boosted.
							if ((ii + 1) % 12 == 0) {
								nSampleAvg = nSampleAvg / 12;
								if (nSampleAvg < AudioTargetLower) {
									// Starting at 100, gain can climb to 400 only while below
									// AudioMaxGain, and a drop only happens while above 250, so
									// once raised past 250 it settles between about 230 and 400;
									// it can sit at 100 if the input is never quiet.
									if (AudioGain < AudioMaxGain) {
										AudioGain = AudioGain + AudioGainIncRate;
									}
								} else if (nSampleAvg > AudioTargetUpper) {
									if (AudioGain > AudioMinGain) {
										AudioGain = AudioGain - AudioGainDecRate;
									}
								}
								nSampleAvg = 0;
							}
							// sample0 * AudioGain can exceed the 16-bit range; the cast to short
							// wraps rather than clips, so at gain 400 a sample above 8191 flips
							// sign.
							newSample = (short) (sample0 * AudioGain / 100);
							bufOut[ii * 2] = (byte) (newSample & 0xFF);
							bufOut[ii * 2 + 1] = (byte) ((newSample >> 8) & 0xFF);
						}

						Log.i("ModaLog", "startTcpAudioPost read, bytes_read:" + bytes_read);
						mBaseResponse = mCameraService.postMobileAudio(bufOut);
						Log.i("ModaLog", "startTcpAudioPost time: " + Long.toString(System.currentTimeMillis() - t0));
						iconCnt++;
					}
					Log.i("ModaLog", "startTcpAudioPost end loop");
					audio_recorder.stop();
					mCameraService.resetTcpAudioPostSocket();
					return null;
				}
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		mStartTcpAudioPost.execute();
	}

	/**
	 * Repeatedly fetches preview frames into the static bitmap and publishes each one to the UI
	 * thread until done. While isClickCamera is set it only republishes every 100 ms without
	 * fetching.
	 */
	private void startTcpStream() {
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(Preview8Activity.this, false) {
			private boolean done = false;

			protected Void doInBackground(final Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				isTcpStreamFlag = true;
				is4in1TcpStreamFlag = false;
				int iconCnt = 0;
				long t0 = System.currentTimeMillis();
				while (!done) {
					t0 = System.currentTimeMillis();
					if (isClickCamera) {
						publishProgress();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						bitmap = mCameraService.getCameraIcon2(mCamer.getIp(), mCamer.getPort());
						Log.i("ModaLog", "+++ getCameraIcon2 time: " + Long.toString(System.currentTimeMillis() - t0) + " bitmap:" + String.valueOf(bitmap));
						publishProgress();
						iconCnt++;
					}
				}
				Log.i("ModaLog_leave_loop", "+++ in startTcpStream()");
				mCameraService.resetTcpStreamSocket();
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				// Frames with zero size are skipped so the height calculation below never divides
				// by zero.
				if(bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
					// rotate values 1 and 3 are quarter turns, so screen height and width are
					// passed swapped.
					if (rotate == 1 || rotate == 3) {
						mCamerView.setImageBitmap(setImageViewScale(screenHeight, screenWidth, rotate, bitmap, breverser_flag));

						// The frame is recycled after display unless
						// mScreenButton_ProgressbBarFlag is set, in which case the bitmap is kept
						// for other use.
						if (bitmap != null && !bitmap.isRecycled()) {
							if (!mScreenButton_ProgressbBarFlag) {
								bitmap.recycle();
								bitmap = null;
							}
						}
						// With no recording in progress the spinner is hidden on every frame;
						// while recording it is hidden once, when previewIsRecordingstatus was
						// set.
						if (recording == 0) {
							mProgressBar.setVisibility(View.INVISIBLE);
						} else if (previewIsRecordingstatus == true){
							mProgressBar.setVisibility(View.INVISIBLE);
							previewIsRecordingstatus = false;
						}
					} else {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
						// Sizes the container to the frame's aspect ratio, keeping a 4-pixel
						// margin: a 640x480 frame in a 644-wide layout gives (640 * 480 / 640) + 4
						// = 484.
						params.height = ((mCamViewLL.getWidth() - 4) * bitmap.getHeight() / bitmap.getWidth()) + 4;
						mCamViewLL.setLayoutParams(params);
						mCamerView.setImageBitmap(setImageViewScale(mCamerView.getWidth(), mCamerView.getHeight(), rotate, bitmap, breverser_flag));

						if (bitmap != null && !bitmap.isRecycled()) {
							if (!mScreenButton_ProgressbBarFlag) {
								bitmap.recycle();
								bitmap = null;
							}
						}

						if (recording == 0) {
							mProgressBar.setVisibility(View.INVISIBLE);
						} else if (previewIsRecordingstatus == true){
							mProgressBar.setVisibility(View.INVISIBLE);
							previewIsRecordingstatus = false;
						}
					}
				}

				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		mStartTcpStream.execute();
	}

	/**
	 * Fetches a single still frame, shows it once and always recycles it. It reuses the
	 * mStartTcpStream field, replacing any running stream task reference.
	 */
	private void getTcpPic() {
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(Preview8Activity.this, false) {
			private boolean done = false;

			protected Void doInBackground(final Void param) throws ConnectionException, ResponseException, InvalidNetworkException {
				long t0 = System.currentTimeMillis();
				t0 = System.currentTimeMillis();
				bitmap = mCameraService.getCameraIcon(mCamer.getIp());
				Log.i("ModaLog", "+++ getCameraIcon2 time: " + Long.toString(System.currentTimeMillis() - t0));
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
				if(bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
					if (rotate == 1 || rotate == 3) {
						// The reverse flag is always false here, unlike the stream path.
						mCamerView.setImageBitmap(setImageViewScale(screenHeight, screenWidth, rotate, bitmap, false));
					} else {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
						params.height = ((mCamViewLL.getWidth() - 4) * bitmap.getHeight() / bitmap.getWidth()) + 4;
						mCamViewLL.setLayoutParams(params);
						mCamerView.setImageBitmap(setImageViewScale(mCamerView.getWidth(), mCamerView.getHeight(), rotate, bitmap, false));
					}

					bitmap.recycle();
					bitmap = null;
				}
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		mStartTcpStream.execute();
	}
}
