package com.Dalritor.smartphone.activity.preview;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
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
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

public class PreviewQuadviewActivity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener 
{
	private int screenWidth, screenHeight, rotate;
	private int recording;
	private Camera mCamer;
	private boolean isClickCamera;
	private boolean breverser_flag;
	private ImageView mCamerView;
	private LinearLayout mCamViewLL;
	private ProgressBar mProgressBar;

	private Bitmap bitmap;
	private static boolean mScreenButton_ProgressbBarFlag = false;
	
	static boolean isTcpStreamFlag = false;
	static boolean is4in1TcpStreamFlag = false;
	static boolean is2in1TcpStreamFlag = false;
	boolean previewIsRecordingstatus;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
	
	private byte[] getArray;
	private BaseResponse mBaseResponse;
	private byte[] pcm16Array;
	
	private CameraService mCameraService;
	
	static int BUF_SIZE_CAM = 65536;
	static int SAMPLE_RATE_IN_DIV_GCD = 44100 / SAMPLE_RATE_GCD;
	static int SAMPLE_RATE_OUT_DIV_GCD = 12000 / SAMPLE_RATE_GCD;
	static int BUF_SIZE_IN = 264600;
	static int BUF_SIZE_OUT = 72000;
	AudioRecord audio_recorder;
	AudioTrack track;

	
	private void startTcpAudioStream()
	{
		mStartTcpAudioGetStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;


			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException, InterruptedException
			{
				// 48000 Hz mono 16-bit, with a 65536-byte stream buffer.
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,	//streamType
						48000, 										//sampleRate
						AudioFormat.CHANNEL_CONFIGURATION_MONO,		//channelConfig
						AudioFormat.ENCODING_PCM_16BIT, 			//audioFormat
						BUF_SIZE_CAM, 								//bufferSizeInBytes
						AudioTrack.MODE_STREAM); 					//mode

				track.play();
				
				int iconCnt = 0;
				long t0 = System.currentTimeMillis();

				while (!done)
				{
					Log.i("ModaLog_get", "+++ in startTcpAudioStream(), iconCnt:" + iconCnt + ", time: " + Long.toString(System.currentTimeMillis() -t0));
					
					// Each pass blocks on one audio fetch. Null or empty results are skipped and
					// the loop tries again.
					getArray = mCameraService.getCameraAudio(mCamer.getIp());
					
					Log.i("ModaLog_get", "+++ getCameraAudio time: " + Long.toString(System.currentTimeMillis() -t0));
					
					if (getArray != null && getArray.length > 0)
					{
						// A copy is taken so that converting and clearing pcm16Array does not
						// touch getArray.
						pcm16Array = new byte[getArray.length];
						System.arraycopy(getArray, 0, pcm16Array, 0, getArray.length);
						
						//ulaw2linear
						if (pcm16Array != null && pcm16Array.length > 0)
						{
							// Incoming bytes are u-law. They are widened to 16-bit linear PCM
							// before playback.
							byte[] linear16 = PCMU.ulaw2linear(pcm16Array, pcm16Array.length);
							track.write(linear16, 0, linear16.length);

							pcm16Array = null;
						}
					}
					
					Log.i("ModaLog_get", "+++ arraycopy time: " + Long.toString(System.currentTimeMillis() -t0));

					iconCnt++;
				}

				// The track is stopped and released before the socket reset, once quit or cancel
				// sets done.
				track.stop();
				track.release();
				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");

				mCameraService.resetTcpAudioStreamSocket();
				
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}
			
			
			@Override
			public void quit()
			{
				// done is only polled by the loop, so the task ends after the current blocking
				// fetch or write returns.
				done = true;
			}
			

			@Override
			protected void onCancelled()
			{
				done = true;
				super.onCancelled();
			}


			@Override
			protected void doOnSuccess(Void result)
			{
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}

		};
		mStartTcpAudioGetStream.execute();
		
		
		mStartTcpAudioPlayStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;


			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException, InterruptedException
			{
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,	//streamType
						48000, 										//sampleRate
						AudioFormat.CHANNEL_CONFIGURATION_MONO,		//channelConfig
						AudioFormat.ENCODING_PCM_16BIT, 			//audioFormat
						BUF_SIZE_CAM, 								//bufferSizeInBytes
						AudioTrack.MODE_STREAM); 					//mode

				track.play();
				
				int iconCnt = 0;
				long t0 = System.currentTimeMillis();

				while (!done)
				{
					if (pcm16Array != null && pcm16Array.length > 0)
					{
						Log.i("ModaLog_play", "+++ in mStartTcpAudioPlayStream, iconCnt:" + iconCnt + ", time: " + Long.toString(System.currentTimeMillis() -t0));
						
						track.write(pcm16Array, 0, pcm16Array.length);
						
						pcm16Array = null;
					}

					iconCnt++;
				}

				track.stop();
				track.release();
				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");
				
				mCameraService.resetTcpAudioStreamSocket();
				
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}
			
			
			@Override
			public void quit()
			{
				done = true;
			}
			

			@Override
			protected void onCancelled()
			{
				done = true;
				super.onCancelled();
			}


			@Override
			protected void doOnSuccess(Void result)
			{
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}

		};
	}
	
	
	private void startTcpAudioPost()
	{
		Log.d("ModaLog", "startTcpAudioPost start");
		
		mStartTcpAudioPost = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;
			private int bytes_read = 0;

			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				// The recorder is kept in a field and made only once, so later calls reuse it.
				if (audio_recorder == null)
				{
					Log.d("ModaLog", "startTcpAudioPost audio_recorder is null, new AudioRecord");
					audio_recorder = new AudioRecord(AudioSource.DEFAULT,	//建立 AudioRecord 的物件
													44100, 
													AudioFormat.CHANNEL_CONFIGURATION_MONO, 
													AudioFormat.ENCODING_PCM_16BIT,
													BUF_SIZE_IN);

				}
				
				byte bufIn[] = new byte[BUF_SIZE_IN];
				byte bufOut[] = new byte[BUF_SIZE_OUT];
				
				int iconCnt = 0;
				long t0 = System.currentTimeMillis();
				
				Log.i("ModaLog", "startTcpAudioPost state:" + audio_recorder.getState());
				
				// Recording, posting and the socket reset happen only if the recorder initialized.
				// Otherwise the task returns at once.
				if (audio_recorder.getState() == AudioRecord.STATE_INITIALIZED)
				{
					Log.i("ModaLog", "startTcpAudioPost go startRecording");
					
					//Start Recording //開始錄音
					audio_recorder.startRecording();

					Log.i("ModaLog", "startTcpAudioPost BUF_SIZE_IN:" + BUF_SIZE_IN + ", BUF_SIZE_OUT:" + BUF_SIZE_OUT + ", SAMPLE_RATE_OUT_DIV_GCD:" + SAMPLE_RATE_OUT_DIV_GCD + ", SAMPLE_RATE_IN_DIV_GCD:" + SAMPLE_RATE_IN_DIV_GCD);

					while (!done)
					{
						Log.i("ModaLog", "startTcpAudioPost iconCnt:" + iconCnt);
						
						// The resample below always uses the whole bufIn. When bytes_read is
						// smaller, the tail holds data from an earlier read, or zeros on the first
						// pass.
						bytes_read = audio_recorder.read(bufIn, 0, BUF_SIZE_IN);	//record
						
						// resample 16-bit samples from 44100 Hz to 12000 Hz by linear interpolation
						for(int i=0; i < (BUF_SIZE_OUT/2); i++)
				        {
							// The largest product is 35999*44100 = 1,587,555,900, which still fits
							// in an int. Raising BUF_SIZE_OUT much further would overflow it.
							int iXSampleRateIn = i*44100;
							// idx is the input sample at or before output sample i. For i = 1 this
							// gives 44100/12000 = 3, and the remainder is 8100.
							int idx = iXSampleRateIn/12000;
							int remainderXSampleRateOut = iXSampleRateIn-idx*12000;
							
							// On an exact hit the input sample is copied byte for byte, so no
							// neighbour at idx+1 is read.
							if (remainderXSampleRateOut == 0)
							{
								bufOut[i*2]   = bufIn[idx*2];
								bufOut[i*2+1] = bufIn[idx*2+1];
							}
							else
							{
								// Samples are little-endian. The high byte keeps its sign, and the
								// low byte is masked so it adds as unsigned.
								Short sample0 = (short) ((bufIn[idx*2+1] << 8) | (bufIn[idx*2] & 0xFF));
								// At most idx+1 = 132297 is read, which stays below the 132300
								// samples in bufIn.
								Short sample1 = (short) ((bufIn[(idx+1)*2+1] << 8) | (bufIn[(idx+1)*2] & 0xFF));
								
								// Weights sum to 12000. For i = 1, sample 3 gets 3900 and sample 4
								// gets 8100, so the result sits 8100/12000 of the way to sample 4.
								int tmp0 = sample0.intValue() * (12000-remainderXSampleRateOut);
								int tmp1 = sample1.intValue() * remainderXSampleRateOut;

								Integer integer = (tmp0+tmp1)/12000;
								Short newSample = integer.shortValue();
								
								// The result is written back little-endian, matching how the input
								// was read.
								bufOut[i*2] = (byte) (newSample.intValue() & 0xFF);
								bufOut[i*2+1] = (byte) ((newSample.intValue() >> 8) & 0xFF);
							}
				        }
						
				        Log.i("ModaLog", "startTcpAudioPost read, bytes_read:" + bytes_read);

						// The full 72000-byte buffer is posted on every pass, whatever bytes_read
						// returned.
						mBaseResponse = mCameraService.postMobileAudio(bufOut);
						
						Log.i("ModaLog", "startTcpAudioPost postMobileAudio time: " + Long.toString(System.currentTimeMillis() -t0));
						
						iconCnt++;
					}
					
					Log.i("ModaLog", "startTcpAudioPost end loop");
					
					audio_recorder.stop();

					// The post socket is reset only after the loop leaves and the recorder has
					// stopped.
					mCameraService.resetTcpAudioPostSocket();
					
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}
			
			
			@Override
			public void quit()
			{
				done = true;
			}
			

			@Override
			protected void onCancelled()
			{
				done = true;
				super.onCancelled();
			}


			@Override
			protected void doOnSuccess(Void result)
			{
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}

		};
		
		mStartTcpAudioPost.execute();
	}
	
	
	
	private void startTcpStream() 
	{
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;
			
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				isTcpStreamFlag = true;
				is4in1TcpStreamFlag = false;
				is2in1TcpStreamFlag = false;
				
				int iconCnt = 0;
				long t0 = System.currentTimeMillis();
				
				while (!done)
				{
					t0 = System.currentTimeMillis();

					// While isClickCamera is set, no frame is fetched. The current bitmap is
					// republished every 100 ms instead.
					if (isClickCamera)
					{
						this.publishProgress();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					else
					{
						// bitmap is a shared field. It is written here on the worker thread and
						// read and recycled in onProgressUpdate on the UI thread.
						bitmap = mCameraService.getCameraIcon2(mCamer.getIp(), mCamer.getPort());
					}
					
					Log.i("ModaLog", "+++ getCameraIcon2 time: " + Long.toString(System.currentTimeMillis() -t0) + " bitmap:" + bitmap);
					
					this.publishProgress();
					
					iconCnt++;
				}
				Log.i("ModaLog_leave_loop", "+++ in startTcpStream()");
				
				// The stream socket is reset only after quit or cancel ends the loop.
				mCameraService.resetTcpStreamSocket();

				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values) 
			{
				// A bitmap that is null or has a zero size leaves the view and progress bar as
				// they are.
				if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
				{
					// For rotate 1 or 3 the screen height and width are passed swapped, so the
					// image is scaled to the rotated frame.
					if (rotate == 1 || rotate == 3)
					{
						mCamerView.setImageBitmap(setImageViewScale(screenHeight, screenWidth, rotate, bitmap, breverser_flag));
						
						// The frame is recycled once shown, unless mScreenButton_ProgressbBarFlag
						// is set. In that case it stays for other use.
						if (bitmap != null && !bitmap.isRecycled() && mScreenButton_ProgressbBarFlag == false)
						{
							bitmap.recycle();
							bitmap = null;
						}
						
						// While recording, the progress bar is hidden only once, and clearing
						// previewIsRecordingstatus means later frames leave it alone.
						if (recording == 0)
						{
							mProgressBar.setVisibility(View.INVISIBLE);
						}
						else
						{
							if (previewIsRecordingstatus == true)
							{
								mProgressBar.setVisibility(View.INVISIBLE);
								previewIsRecordingstatus = false;
							}
						}
					}
					else
					{
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
						// The container height follows the bitmap aspect ratio with 4 pixels kept
						// outside the ratio. For a 484-wide layout and a 640x480 frame, this is
						// 480*480/640 + 4 = 364.
						params.height = (mCamViewLL.getWidth()-4)*bitmap.getHeight()/bitmap.getWidth() + 4;
						mCamViewLL.setLayoutParams(params);

						mCamerView.setImageBitmap(setImageViewScale(mCamerView.getWidth(), mCamerView.getHeight(), rotate, bitmap, breverser_flag));
						
						if (bitmap != null && !bitmap.isRecycled() && mScreenButton_ProgressbBarFlag == false)
						{
							bitmap.recycle();
							bitmap = null;
						}
						
						if (recording == 0)
						{
							mProgressBar.setVisibility(View.INVISIBLE);
						}
						else
						{
							if (previewIsRecordingstatus == true)
							{
								mProgressBar.setVisibility(View.INVISIBLE);
								previewIsRecordingstatus = false;
							}
						}
					}
				}
				super.onProgressUpdate(values);
			}
			
			@Override
			public void quit()
			{
				done = true;
			}
			

			@Override
			protected void onCancelled()
			{
				done = true;
				super.onCancelled();
			}


			@Override
			protected void doOnSuccess(Void result)
			{
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}

		};
		mStartTcpStream.execute();
	}


	/**
	 * This is a one-shot fetch of a single frame. It reuses the mStartTcpStream field and draws in
	 * doOnSuccess without mirroring.
	 */
	private void getTcpPic()
	{
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false)
		{
			private boolean done = false;
			
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
			{
				long t0 = System.currentTimeMillis();

				bitmap = mCameraService.getCameraIcon(mCamer.getIp());

				Log.i("ModaLog", "+++ getCameraIcon2 time: " + Long.toString(System.currentTimeMillis() -t0));

				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}

			@Override
			public void quit()
			{
				done = true;
			}

			@Override
			protected void onCancelled()
			{
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}

			@Override
			protected void doOnSuccess(Void result)
			{
				if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
				{
					if (rotate == 1 || rotate == 3)
					{
						mCamerView.setImageBitmap(setImageViewScale(screenHeight, screenWidth, rotate, bitmap, false));
					}
					else
					{
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
						params.height = (mCamViewLL.getWidth()-4)*bitmap.getHeight()/bitmap.getWidth() + 4;
						mCamViewLL.setLayoutParams(params);
						mCamerView.setImageBitmap(setImageViewScale(mCamerView.getWidth(), mCamerView.getHeight(), rotate, bitmap, false));
					}
					// Unlike the stream, this always recycles the bitmap after drawing.
					bitmap.recycle();
					bitmap = null;
				}
			}

		};
		mStartTcpStream.execute();
	}

}
