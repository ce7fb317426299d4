/*
 * Receives a camera's live stream in four forms (UDP datagrams carrying RTP, already parsed
 * RTPPacket objects, buffers of length-prefixed RTP records, and whole FrameData frames) and turns
 * it into AAC and H.264 data for the CecFFMPEG codec, the playback listeners and recording. Audio
 * is handled one packet at a time: the AAC data gets a 7-byte ADTS header in front and is handed
 * out. Video packets must arrive with consecutive sequence numbers. They are joined with 00 00 00
 * 01 start codes in a shared 256 KiB buffer until a packet with a new timestamp closes the frame.
 * After a gap or overflow, frames are passed on only once one is recognised as a key frame by a
 * 0x27 byte after a start code. SPS, PPS, AAC config and timestamps pass through
 * SmartphoneApplication, and a Handler drives progress-bar and bitmap display on its own thread.
 */
package com.Dalritor.smartphone.item;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.rtsp.FrameData;
import com.Dalritor.smartphone.rtsp.MyThread;
import com.Dalritor.smartphone.rtsp.MyThread2;
import com.Dalritor.smartphone.rtsp.MyThreadAudio;
import com.Dalritor.smartphone.rtsp.RTPPacket;
import biz.source_code.base64Coder.Base64Coder;
import com.Dalritor.smartphone.util.SmartphoneUtil;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;

import java.io.File;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Runnable so that the Handler's message 2 can call run() on the Handler's thread to
 * push the pending bitmap into the ImageView.
 */
public class ItemCamerView implements Runnable {
	private static final String TAG = "ItemCamerView";
	private Timer timer;
	private ProgressBar mLoadingProgressBar;
	/**
	 * Compared with the current time on each message 1; the progress bar becomes visible once more
	 * than one second has passed since this value.
	 */
	private long mRefreshTime;
	private ImageView cameraView;
	private Bitmap bmp;
	private Handler handler;
	/**
	 * Orientation code. 0 and 2 fit the bitmap to the view's own size. 1 rotates it by +90 degrees
	 * and 3 by -90 degrees, and both of these use the screen size with width and height swapped.
	 */
	private int isRotate;
	private SmartphoneApplication mSmartphoneApplication;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Aspect ratios that setImageViewScale recognises; they are compared with == against the
	 * width/height scale, so only an exact float match selects a fit.
	 */
	private static final float IAMGESCALE2 = 16.0f / 9.0f;
	private static final float IMAGESCALE1 = 4.0f / 3.0f;
	/**
	 * Header of the RTP packet currently being parsed by the datagram and buffer paths; after its
	 * payload is appended, the same object is stored in rtpPacketCacheList.
	 */
	private RTPPacket rtpPkt = null;
	/**
	 * Next expected 16-bit RTP sequence number, kept in 0..65535 and wrapped to 0 after 65535; a
	 * packet carrying any other number is treated as a loss.
	 */
	private int seq;
	/**
	 * False while the frame being assembled has overflowed totalByte, so that frame is discarded
	 * at the next timestamp change instead of being emitted; set back to true at each frame
	 * boundary.
	 */
	private boolean loadImage;
	/**
	 * Number of valid bytes of the frame being assembled in totalByte; reset to 0 at each frame
	 * boundary, on a sequence gap and on overflow.
	 */
	private int desPos;
	private int desAudioPos;
	/**
	 * totalByte holds the H.264 frame under assembly and is BUFFER bytes long, allocated once in
	 * setUpView.
	 */
	private byte[] totalByte, totalAudioByte;
	/**
	 * Scratch payload of the packet being handled, shared by all input paths and read by
	 * fitsInFrameBuffer, so it must be assigned before that check runs.
	 */
	private byte[] payload;
	/**
	 * Packets of the frame under assembly; only element 0 is read, and its timestamp identifies
	 * the frame, so a packet with another timestamp ends it.
	 */
	private List<RTPPacket> rtpPacketCacheList;
	private OnPlayAudioListener mOnPlayAudioListener;
	private OnPlayVideoListener mOnPlayVideoListener;
	/**
	 * Set once in setUpView; in getFrameData, true sends video to the surface decoder and false
	 * decodes it into the bitmap ring.
	 */
	private boolean isICSorHigher = false;
	/**
	 * Both first-data flags turn false after the first audio and first video FrameData;
	 * isTimestampReady then lets getFrameData pass both timestamps to the codec exactly once.
	 */
	private boolean isFirstAudioData = true;
	private boolean isFirstVideoData = true;
	private boolean isTimestampReady = false;
	/**
	 * When true, the datagram path skips video packets; audio handling is unaffected.
	 */
	private boolean ignoreRTPPacket = false;
	/**
	 * Codec bridge; it is null after the first constructor, and the datagram RTP path calls it
	 * without a null check, so it must be set before RTP datagrams arrive.
	 */
	private CecFFMPEG ntilCodec;
	private int JD_count2 = 0;
	/**
	 * Workers: mMyThreadAudio is started by the datagram audio path, mMyThread by the RTPPacket
	 * and buffer audio paths, and mMyThread2 by the datagram video path. mThread is shared by both
	 * audio workers, so whichever starts first keeps the other from starting until
	 * stopDecodeThread clears it.
	 */
	private MyThreadAudio mMyThreadAudio = null;
	private MyThread mMyThread = null;
	private Thread mThread = null;
	private MyThread2 mMyThread2 = null;
	private Thread mThread2 = null;
	/**
	 * Reset to false by updateFFmpeg, updateCECFFmpeg and stopDecodeThread, so the next stream
	 * setup sends SPS, PPS and AAC config to the codec again.
	 */
	boolean bIsFirstgetSPSAndPPSFlag = false;
	boolean bIsFirstAudioStream = true;
	/**
	 * True until a frame recognised as a key frame arrives; set again on every sequence gap or
	 * buffer overflow, so that decoding resumes only at a key frame.
	 */
	boolean bWaitingForIFrame = true;
	/**
	 * Channel count written into every ADTS header and used to derive its raw-data-block count.
	 */
	int nStreamingAudioChannels = 2;
	/**
	 * Bitmap ring taken from SmartphoneApplication for pre-ICS decoding; bmpDecIndex is the next
	 * slot and wraps to 0 after the last one.
	 */
	private Bitmap[] bmpArray = null;
	int bmpDecIndex = 0;
	/**
	 * Audio bytes without the ADTS header, passed to CFFMPEGSaveAudio while recording to mobile.
	 */
	private byte [] saveaudiopayload;
	/**
	 * testPktCnt counts config datagrams since the last reset. JD_count1 counts frames closed by
	 * the reassembler, and while it is 0 the datagram path sends codec setup and stream notices.
	 */
	int testPktCnt = 0;
	int JD_count1 = 0;
	
	/**
	 * Builds the receiver without a codec; ntilCodec stays null until updateFFmpeg or
	 * updateCECFFmpeg supplies one.
	 */
	public ItemCamerView(ImageView imageView, SmartphoneApplication application,
			int screenWidth, int screenHeight) {
		this.cameraView = imageView;
		this.mSmartphoneApplication = application;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		setUpView();
	}
	
	public ItemCamerView(ImageView imageView, SmartphoneApplication application,
			int screenWidth, int screenHeight, CecFFMPEG ntilCodectmp) {
		this.cameraView = imageView;
		this.mSmartphoneApplication = application;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.ntilCodec = ntilCodectmp;
		setUpView();
	}
	
	/**
	 * Swaps in a new codec and clears the counters and the setup flag, so the next RTP datagram
	 * resends SPS, PPS and AAC config and the first-packet notices go to the new codec.
	 */
	public void updateFFmpeg(CecFFMPEG ntilCodectmp) {
		ntilCodec = ntilCodectmp;
		testPktCnt = 0;
		JD_count1 = 0;
		bIsFirstgetSPSAndPPSFlag = false;
	}

	/**
	 * Creates the Handler, allocates the reassembly buffer and starts sequence tracking at 0; both
	 * constructors run it before any packet can be delivered.
	 */
	private void setUpView() {
		isICSorHigher = SmartphoneUtil.isOSVerICSorHigher();
		setCameraView();
		totalByte = new byte[BUFFER];
		rtpPacketCacheList = new ArrayList<RTPPacket>();
		loadImage = true;
		seq = 0;

	}

	/**
	 * Entry point for raw UDP datagrams; the backing array is passed along with the packet so
	 * getRTPPacket can bound its work by getLength().
	 */
	public void setDatagramPacket(DatagramPacket datagramPacket) {
		if (datagramPacket != null)
			getRTPPacket(datagramPacket, datagramPacket.getData());
	}
	
	public void setDatagramPacket3(RTPPacket pkt) {
		if (pkt != null)
			getRTPPacket(pkt);
	}
	
	/**
	 * Entry point for a buffer of length-prefixed RTP records; len is the number of valid bytes in
	 * buf.
	 */
	public void setDatagramPacket2(byte[] buf, long len) {
		if (buf != null)
			getRTPPacket2(buf, len);	
	}

	/**
	 * Fixed Base64 SPS and PPS strings and a hex AAC config string, which getFrameData stores in
	 * SmartphoneApplication on every call.
	 */
	private static final String SPS_DATA = "J01AFZpkDY/YCIAAAfSAAHUwcgABLeAAJbhXeXGQAAlvAAEtwrvLh3CIRQyAAAAA";
	private static final String PPS_DATA = "KO48gA==";
	private static final String AAC_CONFIG_DATA = "1190";
	/**
	 * Size of totalByte, 262144 bytes (256 KiB); fitsInFrameBuffer rejects any append that would
	 * go past it.
	 */
	private static final int BUFFER = 262144;
	/**
	 * RTP payload types, taken from the low seven bits of header byte 1, that route packets to the
	 * video and audio paths; packets of other types are ignored.
	 */
	private static final int VIDEOTYPE = 96;
	private static final int AUDIOTYPE = 97;
	
	/**
	 * When a datagram ends with the ASCII text XOR_TAG, the tag is cut off and at most the first
	 * XOR_NUM data bytes are XORed with XOR_BYTE before use. These fields are public and mutable.
	 */
	public static String XOR_TAG = "XOR10";
	public static int XOR_NUM = 10;
	public static byte XOR_BYTE = -91 ;
	
	public int isRotate() {
		return isRotate;
	}


	public void setRotate(int isRotate) {
		this.isRotate = isRotate;
	}
	
	/**
	 * Handles one UDP datagram. A datagram starting with the ASCII bytes "sps" is configuration
	 * text; any other datagram of at least 12 bytes is parsed as RTP and routed by payload type to
	 * audio or video handling.
	 */
	public void getRTPPacket(DatagramPacket packet, byte [] buf) {
		// Config text is a run of key=value; fields, e.g.
		// "sps=A;pps=B;vts=100;ats=200;aac_config=1208;". Every key must be present and end with
		// ';', and pps and ats are searched for only after the end of the sps value.
		if(buf[0] == 's' && buf[1] == 'p' && buf[2] == 's'){
			// The whole backing array is decoded, not just getLength() bytes; each value ends at
			// the first ';' after its key.
			String str = new String(buf);
			int spsbeginStartT = str.indexOf("sps=");
			int spsbeginStart = spsbeginStartT + "sps=".length();
			int spsbeginEnd = str.indexOf(";", spsbeginStart);

			int ppsbeginStartT = str.indexOf("pps=", spsbeginEnd);
			int ppsbeginStart = ppsbeginStartT + "pps=".length();
			int ppsbeginEnd = str.indexOf(";", ppsbeginStart);

			String spsData = str.substring(spsbeginStart, spsbeginEnd);
			String ppsData = str.substring(ppsbeginStart, ppsbeginEnd);

			// VTS & ATS
			int vtsbeginStartT = str.indexOf("vts=");
			int vtsbeginStart = vtsbeginStartT + "vts=".length();
			int vtsbeginEnd = str.indexOf(";", vtsbeginStart);

			int atsbeginStartT = str.indexOf("ats=", spsbeginEnd);
			int atsbeginStart = atsbeginStartT + "ats=".length();
			int atsbeginEnd = str.indexOf(";", atsbeginStart);

			String vtsData = str.substring(vtsbeginStart, vtsbeginEnd);
			String atsData = str.substring(atsbeginStart, atsbeginEnd);

			Log.i("ModaLog", "CloudLog, getRTPPacket vtsData:" + vtsData + " atsData:" + atsData);

			Log.i("ModaLog", "CloudLog, getRTPPacket ppsData:" + ppsData
					+ " ppsStart:" + ppsbeginStart
					+ " ppsEnd:" + ppsbeginEnd);					
			Log.i("ModaLog", "CloudLog, getRTPPacket spsData:" + spsData
					+ " spsStart:" + spsbeginStart
					+ " spsEnd:" + spsbeginEnd);

			Log.i("ModaLog", "CloudLog, getRTPPacket ppsData:" + ppsData
					+ " ppsStart:" + ppsbeginStart
					+ " ppsEnd:" + ppsbeginEnd);					

			// Only the low 28 bits of each timestamp are kept, e.g. vts=4026531841 (0xF0000001) is
			// stored as 1.
			mSmartphoneApplication.setVideoTimestamp(Long.parseLong(vtsData)&0xfffffffL);
			mSmartphoneApplication.setAudioTimestamp(Long.parseLong(atsData)&0xfffffffL);

			mSmartphoneApplication.setSPSBase64String(spsData);
			mSmartphoneApplication.setPPSBase64String(ppsData);

			int aacconfigbeginStartT = str.indexOf("aac_config=");
			int aacconfigbeginStart = aacconfigbeginStartT + "aac_config=".length();
			int aacconfigbeginEnd = str.indexOf(";", aacconfigbeginStart);
			String aacconfigData = str.substring(aacconfigbeginStart, aacconfigbeginEnd);
			mSmartphoneApplication.setaacConfigBase64String(aacconfigData);

			Log.i("ModaLog", "CloudLog, getRTPPacket aacConfigData:" + aacconfigData 
					+ " aacConfigStart:" + aacconfigbeginStart
					+ " aacConfigEnd:" + aacconfigbeginEnd);					

			// Fixed stream geometry and audio rate stored for other components; setImageViewScale
			// divides the two scale values to pick an aspect ratio.
			mSmartphoneApplication.setWidthScale(432);
			mSmartphoneApplication.setHeightScale(240);
			mSmartphoneApplication.setAudioFrequency(48000);

			// Counts config datagrams; only the first one since the last reset reports
			// ID_RECV_P2P_PRETEST to the codec.
			testPktCnt++;

			if(testPktCnt == 1 && ntilCodec != null) {
				Log.i("ModaLog", "CloudLog, getRTPPacket testPktCnt:" + testPktCnt + ", p2p works!");
				ntilCodec.onFFMPEGVideo(CecFFMPEG.ID_RECV_P2P_PRETEST, null, 0, 0, 0);
			}
			else {
				Log.i("ModaLog", "CloudLog, getRTPPacket testPktCnt:" + testPktCnt);
			}
			
		}
		else {
			// Shorter than the 12-byte fixed RTP header, so the datagram is dropped.
			if (packet.getLength() < 12) {
				return;
			}
			Log.i("dh", new StringBuilder("VideoTimestamp:").append(mSmartphoneApplication.getVideoTimestamp()).toString());
			Log.i("dh", new StringBuilder("AudioTimestamp:").append(mSmartphoneApplication.getAudioTimestamp()).toString());

			// Pushes the stored timestamps to the codec on every RTP datagram, which is why
			// ntilCodec must not be null here.
			ntilCodec.CFFMPEGSetTimestamp(mSmartphoneApplication.getVideoTimestamp(), mSmartphoneApplication.getAudioTimestamp());

			// The payload type is the low seven bits of byte 1, so the marker bit is dropped. The
			// sequence number is bytes 2-3 big-endian, kept signed in a short and made unsigned
			// below.
			byte pt = (byte)(buf[1] & (byte)0xFF & 0x7F);
			short seqNo = 0;// Sequence number is 16 bit
			seqNo = (short)(buf[2] << 8 | buf[3] & 0xFF);
			////Get the timestamp: pos 4/5/6/7 of the RTP packet
			long timeStamp = ((buf[4] & 0xFF) << 24 | (buf[5] & 0xFF) << 16 | (buf[6] & 0xFF) << 8 | buf[7] & 0xFF);
			// Bytes 4-7 are masked to their low 28 bits, the same mask used for vts and ats. E.g.
			// bytes 80 00 00 05 form a negative int that is sign-extended, and masking leaves 5.
			timeStamp = timeStamp & 0xfffffffL;
			////Get the SSRC: pos 8/9/10/11 of the RTP packet
			long SSRC = ((buf[8] & 0xFF) << 24 | (buf[9] & 0xFF) << 16 | (buf[10] & 0xFF) << 8 | buf[11] & 0xFF);

			this.rtpPkt = new RTPPacket();
			this.rtpPkt.setSeqNumber(seqNo);
			int unsignedseqNo = seqNo & 0xFFFF;
			this.rtpPkt.setTimeStamp(timeStamp);
			this.rtpPkt.setSsrc(SSRC);
			this.rtpPkt.setPT(pt);

			// Sends SPS, PPS and AAC config to the codec once, on the first RTP datagram after a
			// reset, using the strings stored from the config datagram.
			if(JD_count1 == 0 && !bIsFirstgetSPSAndPPSFlag) {
				bIsFirstgetSPSAndPPSFlag = true;
				getSPSAndPPSByteArray();
			}
			
			// Until the first frame is closed (JD_count1 still 0), each RTP datagram arriving
			// after a config datagram reports ID_RECV_P2P_STREAM.
			if(JD_count1 == 0 && testPktCnt > 0) {
				Log.i("ModaLog", "CloudLog, getRTPPacket testPktCnt:" + testPktCnt + ", p2p RTP works! ntilCodec:" + ntilCodec);
				if(ntilCodec != null) {
					ntilCodec.onFFMPEGVideo(CecFFMPEG.ID_RECV_P2P_STREAM, null, 0, 0, 0);
				}
			}
			
			Log.i("RTPLog", "CloudLog, PT:" + pt + ", SN:" + seqNo+ ", Positive SN:"+unsignedseqNo + ", TS:" + timeStamp + ", SSRC:"+ SSRC 
						+ ", len:" + packet.getLength() + ", data:"+packet.getData());
			
			int j;
			int i;
			//Audio
			if(pt == AUDIOTYPE && packet.getLength() >= 16) {
				// Audio data starts at byte 16, after the 12-byte RTP header and 4 more skipped
				// bytes. When the XOR tag ends the datagram, the tag is excluded and up to XOR_NUM
				// data bytes are XORed in place first.
				if( packet.getLength() >= 16 + XOR_TAG.length() && isByteArrayEndWithTag(buf, 0, packet.getLength(), XOR_TAG) == true) {
					for(i=0; i<XOR_NUM; i++){
						if(i >=(packet.getLength()-16+7-XOR_TAG.length()))
							break;
						buf[i+16] ^= XOR_BYTE;
					}
					// payload reserves 7 leading bytes for the ADTS header, and saveaudiopayload
					// holds the same data without them. E.g. a 216-byte datagram without the tag
					// gives 200 data bytes, a payload of 207 and a saveaudiopayload of 200.
					payload = new byte[packet.getLength()-16+7-XOR_TAG.length()];
					saveaudiopayload = new byte[packet.getLength()-16-XOR_TAG.length()];
				}
				else {
					payload = new byte[packet.getLength()-16+7];
					saveaudiopayload = new byte[packet.getLength()-16];
				}
					
				for (j = 0; j < payload.length-7; j++) {
					payload[j+7] = buf[j + 16];
					saveaudiopayload[j] = buf[j + 16];
				}

				bIsFirstAudioStream = false;
				desAudioPos = 0;							

				int finalArraySize = payload.length;

				// Builds a 7-byte ADTS header, where 0xFFF1 is the sync word with the MPEG-4 and
				// no-CRC bits. frame_length counts the header too, since it is payload.length.
				byte[] ADTS = new byte[7];
				ADTS[0] = (byte)0xFF;
				ADTS[1] = (byte)0xF1;
				ADTS[6] = (byte)(0xFC);
				// raw size = (1024 * channels - 1) / 1024
				int audioSamprate = 48000;

				int channels = nStreamingAudioChannels;

				int frame_length = finalArraySize;
				// The raw-data-block count is the length divided by 2047 (1024*2-1); it is 0 for
				// payloads under 2047 bytes, which ADTS reads as one block.
				int num_data_block = finalArraySize / (1024 *nStreamingAudioChannels - 1);

				// audioSamprate is fixed at 48000, so the switch always picks index 3; the default
				// of 4 applies only to rates that are not listed.
				int rate_idx = 4;
				switch (audioSamprate) {
				case 96000:
					rate_idx = 0;
					break;
				case 88200:
					rate_idx = 1;
					break;
				case 64000:
					rate_idx = 2;
					break;
				case 48000:
					rate_idx = 3;
					break;
				case 44100:
					rate_idx = 4;
					break;
				case 32000:
					rate_idx = 5;
					break;
				case 16000:
					rate_idx = 8;
					break;
				}

				ADTS[0] = (byte)0xFF;
				ADTS[1] = (byte)0xF1;
				// Byte 2 is 0x40 (profile field 1, AAC LC) plus the rate index shifted left by 2
				// plus channel bit 2; for 48 kHz stereo that gives 0x40 + 0x0C + 0 = 0x4C.
				ADTS[2] = (byte)(0x40);
				ADTS[2] += (rate_idx<<2);
				ADTS[2] += ((channels&0x4)>>2);
				// The next fields split the 13-bit frame length across bytes 3-5 and set buffer
				// fullness to all ones. Example with frame_length 307 (0x133): byte 3 = 0x80, byte
				// 4 = 0x26, byte 5 = 0x60 + 0x1F = 0x7F, byte 6 = 0xFC.
				ADTS[3] = (byte)((channels&0x3)<<6);
				ADTS[3] += ((frame_length &0x1800)>>11);
				ADTS[4] = (byte)((frame_length&0x1FF8)>>3);
				ADTS[5] = (byte)((frame_length&0x07)<<5);
				ADTS[5] += 0x1f;
				ADTS[6] = (byte)0xFC;
				ADTS[6] += (num_data_block&0x3);


				// The header overwrites the 7 reserved bytes at the front of payload.
				System.arraycopy(ADTS, 0, payload, desAudioPos, ADTS.length); 

				if(payload.length > 0) {
					// In CLOUD mode with mute on, audio is neither played nor saved, and the audio
					// worker is not started.
					if(!mSmartphoneApplication.getCurrentMode().equals("CLOUD") || !mSmartphoneApplication.getIsMuteInCloudMode()) {//cloud mode is mute mode
						// Starts the datagram audio worker once, and only while mThread is null,
						// so it does not start if the RTPPacket or buffer path already started
						// mMyThread.
						if(mThread == null && mMyThreadAudio == null) {
							mMyThreadAudio = new MyThreadAudio(this, mSmartphoneApplication, ntilCodec);
							mThread = new Thread(mMyThreadAudio);					
							mThread.start();
						}
						// Saving happens only when a listener is set. The data without ADTS is
						// saved with the packet's timestamp and then released.
						if (mOnPlayAudioListener != null) {
							if(mSmartphoneApplication.getRecord2MobileState() == true){
								Log.i("ModaLog", new StringBuilder("ItemCamerView ntilCodec2=0x").append(ntilCodec).toString());
								if(ntilCodec != null) {							
									ntilCodec.CFFMPEGSaveAudio(saveaudiopayload, saveaudiopayload.length, 0x01, timeStamp);
								}
								saveaudiopayload = null;
							}
							
							mOnPlayAudioListener.onPlayAudio(0L, payload, payload.length);
						}
					}
				}
			}

			// Video data starts right after the 12-byte RTP header; video packets are skipped
			// entirely while ignoreRTPPacket is set.
			if((pt == VIDEOTYPE) && (ignoreRTPPacket == false)) {
				byte[] bHead = new byte[4];
				bHead[3] = 0x01;

				if( packet.getLength() >= 12 + XOR_TAG.length() && isByteArrayEndWithTag(buf, 0, packet.getLength(), XOR_TAG) == true) {
					for(i=0; i<XOR_NUM; i++){
						if(i >=(packet.getLength()-12-XOR_TAG.length()))
							break;
						buf[i+12] ^= XOR_BYTE;
					}
					payload = new byte[packet.getLength()-12-XOR_TAG.length()];
				}
				else {
					payload = new byte[packet.getLength()-12];
				}
				for (i = 0; i < payload.length; i++){
					payload[i] = buf[i + 12];
				}

				// For an in-order packet, the expected number advances and 65535 wraps to 0. If
				// packets are already cached and this packet's timestamp differs from the first
				// cached one, the frame in totalByte is complete and is emitted before this packet
				// is appended.
				if(unsignedseqNo == this.seq) {
					this.seq += 1;
					if (this.seq >= 65536)
						this.seq = 0;
					if (this.rtpPacketCacheList.size() > 0) {
						RTPPacket oldRtpPacket = this.rtpPacketCacheList.get(0);
						if (oldRtpPacket.getTimeStamp() != this.rtpPkt.getTimeStamp()) {
							if (this.loadImage) {
								byte[] tmpByte = null;
								try{
									// Copies the assembled frame out, so totalByte can be refilled
									// for the next frame while consumers still hold tmpByte.
									tmpByte = new byte[this.desPos];							
									System.arraycopy(this.totalByte, 0, tmpByte, 0,
											this.desPos);
								} catch(OutOfMemoryError e){
									System.gc();
									Log.e("ModaLog_Video", "## getRTPPacket OutOfMemoryError tmpByte = null ");
								}
								
								JD_count1++;
								// The key-frame test looks at index 4, the byte after the first
								// start code; e.g. a frame beginning 00 00 00 01 27 counts as a
								// key frame.
								boolean bThisFrameIsIFrame = ( this.desPos > 4 && tmpByte[4]==(byte)0x27 );

								if(this.bWaitingForIFrame == true && bThisFrameIsIFrame == true ) {
									this.bWaitingForIFrame = false;
								}
								
								// Every closed frame is counted as received, but only frames after
								// a key frame has been seen are counted as used and passed on.
								if(ntilCodec != null) {
									ntilCodec.onFFMPEGVideo(CecFFMPEG.ID_COUNT_RECV_FRAME, null, 0, 0, 0);
								}
								
								if(this.bWaitingForIFrame == false && ntilCodec != null) {
									JD_count2++;
						if(ntilCodec != null) {
							ntilCodec.onFFMPEGVideo(CecFFMPEG.ID_COUNT_USED_FRAME, null, 0, 0, 0);
						}	
						if(ntilCodec != null) {													
							// Save the frame according to the record-to-mobile and receive states
							if(mSmartphoneApplication.getRecord2MobileState() == true && ntilCodec.CFFMPEGSaveReceiveRtpState() == 0){
								mSmartphoneApplication.setVideoPacketData(tmpByte, this.desPos);
								ntilCodec.CFFMPEGSaveFrame(tmpByte, this.desPos, 0x01, 0x00, oldRtpPacket.getTimeStamp());
								Log.i("ModaLog", "Debug SaveVideo Record2MobileState=" + mSmartphoneApplication.getRecord2MobileState() +
									" SaveReceiveRtpState=" + ntilCodec.CFFMPEGSaveReceiveRtpState());
								Log.i("ModaLog", "Debug SaveVideo deviceCodec=" + ntilCodec +
									 " tmpByte=" + tmpByte + " desPos=" + this.desPos);
							}
							else if(mSmartphoneApplication.getRecord2MobileState() == true && ntilCodec.CFFMPEGSaveReceiveRtpState() == 1){							
								mSmartphoneApplication.setVideoPacketData(tmpByte, this.desPos);
								ntilCodec.CFFMPEGSaveFrame(tmpByte, this.desPos, 0x02, 0x00, oldRtpPacket.getTimeStamp());
								Log.i("ModaLog", "Debug SaveVideo Record2MobileState=" + mSmartphoneApplication.getRecord2MobileState() +
									" SaveReceiveRtpState=" + ntilCodec.CFFMPEGSaveReceiveRtpState());
								Log.i("ModaLog", "Debug SaveVideo ntilCodec=" + ntilCodec +
									 " tmpByte=" + tmpByte + " desPos=" + this.desPos);
							}
							else if(mSmartphoneApplication.getRecord2MobileState() == true && ntilCodec.CFFMPEGSaveReceiveRtpState() == 2){							
								mSmartphoneApplication.setVideoPacketData(tmpByte, this.desPos);
								ntilCodec.CFFMPEGSaveFrame(tmpByte, this.desPos, 0x02, 0x00, oldRtpPacket.getTimeStamp());
								Log.i("ModaLog", "Debug SaveVideo Record2MobileState=" + mSmartphoneApplication.getRecord2MobileState() +
									" SaveReceiveRtpState=" + ntilCodec.CFFMPEGSaveReceiveRtpState());
								Log.i("ModaLog", "Debug SaveVideo ntilCodec=" + ntilCodec +
									 " tmpByte=" + tmpByte + " desPos=" + this.desPos);
							}
							else if(mSmartphoneApplication.getRecord2MobileState() == false && ntilCodec.CFFMPEGSaveReceiveRtpState() == 2){							
								mSmartphoneApplication.setVideoPacketData(tmpByte, this.desPos);
								ntilCodec.CFFMPEGSaveFrame(tmpByte, this.desPos, 0x03, 0x00);
								updateGallery(mSmartphoneApplication.getVideo2PhoneFilePathName());
								Log.i("ModaLog", "Debug SaveVideo Record2MobileState=" + mSmartphoneApplication.getRecord2MobileState() +
									" SaveReceiveRtpState=" + ntilCodec.CFFMPEGSaveReceiveRtpState());
								Log.i("ModaLog", "Debug SaveVideo ntilCodec=" + ntilCodec +
									 " tmpByte=" + tmpByte + " desPos=" + this.desPos);
							}
						}

						// The frame is stored in SmartphoneApplication for the MyThread2 worker,
						// which is started on the first used frame.
						mSmartphoneApplication.setVideoPacketData(tmpByte, this.desPos);
						
						if (this.mThread2 == null && mMyThread2 == null){
							this.mMyThread2 = new MyThread2(this, mSmartphoneApplication, ntilCodec);
							this.mThread2 = new Thread(this.mMyThread2);
							this.mThread2.start();
						}						

									// The listener gets the key-frame flag and the frame's
									// timestamp, taken from the first cached packet.
									if (this.mOnPlayVideoListener != null)
										this.mOnPlayVideoListener.onPlayVideo(bThisFrameIsIFrame, (int) oldRtpPacket.getTimeStamp(), tmpByte, this.desPos);
								}
							}//this.loadImage
							// The boundary reset runs whether the frame was emitted or dropped, so
							// an overflowed frame loses only itself.
							this.rtpPacketCacheList.clear();
							this.desPos = 0;
							this.loadImage = true;
						}//if (oldRtpPacket.getTimeStamp() != this.rtpPkt.getTimeStamp()) {
					}//if (this.rtpPacketCacheList.size() > 0) {
				} else {
					// On a sequence gap, tracking resyncs to the packet after this one, the bytes
					// assembled so far are discarded and decoding waits for a key frame. The cache
					// list is kept, so its first timestamp still marks the next boundary.
					Log.i("RTPLog", "JD_count PacketDrop PT:" + pt + ", SN:" + unsignedseqNo
						+ ", TS:" + timeStamp + ", len:" + packet.getLength());
					this.bWaitingForIFrame =true;
					this.seq = unsignedseqNo;
					this.seq += 1;
					if (this.seq >= 65536)
						this.seq = 0;				
					this.desPos = 0;
				}

				// On overflow or an unusable payload, the frame is marked lost. A payload whose
				// first byte is not 60 is a whole unit and gets a 00 00 00 01 start code in front.
				if (!fitsInFrameBuffer(bHead)) {
					this.desPos = 0;
					this.loadImage = false;
					this.bWaitingForIFrame = true;
				} else if (payload[0] != 60){
					System.arraycopy(bHead, 0, this.totalByte, this.desPos, bHead.length);
					this.desPos += bHead.length;
					System.arraycopy(payload, 0, this.totalByte, this.desPos, payload.length);
					this.desPos += payload.length;
				} else if ((payload[1] & 0xF0) == 128) {	
					payload[1] = (byte)((byte)(payload[1] & 0xF) + 32);
					System.arraycopy(bHead, 0, this.totalByte, this.desPos, bHead.length);
					this.desPos += bHead.length;
					System.arraycopy(payload, 1, this.totalByte, this.desPos, payload.length-1);
					this.desPos += (payload.length - 1);
				} else {
					// Any other piece starting with 60 continues the current unit: its two leading
					// bytes are dropped and no start code is added.
					System.arraycopy(payload, 2, this.totalByte, this.desPos, payload.length - 2);
					this.desPos += (payload.length - 2);
				}
				// Every appended packet is cached, so the first one after a boundary sets the
				// frame's timestamp.
				this.rtpPacketCacheList.add(this.rtpPkt);
			}
		}//else
	}
	

	/**
	 * Handles an RTPPacket parsed elsewhere. For audio, the ADTS header is written over payload
	 * bytes 0-6, so the caller's payload must reserve them. Video uses the same reassembly as the
	 * datagram path but sends closed frames straight to CFFMPEGDecoder.
	 */
	public void getRTPPacket(RTPPacket rtpPkt) {		
		payload = rtpPkt.getPayload();
		
		if( null == payload ){
			Log.i("RTPLog", "getRTPPacket, PT:" + rtpPkt.getPT() + ", SN:" + rtpPkt.getSeqNumber()
					+ ", TS:" + rtpPkt.getTimeStamp() + ", SSRC:"+ rtpPkt.getSsrc());
		}else
		{
			Log.i("RTPLog", "getRTPPacket, PT:" + rtpPkt.getPT() + ", SN:" + rtpPkt.getSeqNumber()
					+ ", TS:" + rtpPkt.getTimeStamp() + ", SSRC:"+ rtpPkt.getSsrc()
					+ ", len:" + rtpPkt.getPayload().length);
		}
		//Audio
		if(rtpPkt.getPT() == AUDIOTYPE && payload != null && payload.length >= 7) {
			// The length check of at least 7 guarantees room for the header; the frame length
			// written is the full payload length.
			bIsFirstAudioStream = false;
			desAudioPos = 0;

			int finalArraySize = payload.length;

			byte[] ADTS = new byte[7];
			ADTS[0] = (byte)0xFF;
			ADTS[1] = (byte)0xF1;
			ADTS[6] = (byte)(0xFC);


			// raw size = (1024 * channels - 1) / 1024
			int audioSamprate = 48000;

			int channels = nStreamingAudioChannels;

			int frame_length = finalArraySize;
			int num_data_block = finalArraySize / (1024 *nStreamingAudioChannels - 1);

			int rate_idx = 4;
			switch (audioSamprate) {
			case 96000:
				rate_idx = 0;
				break;
			case 88200:
				rate_idx = 1;
				break;
			case 64000:
				rate_idx = 2;
				break;
			case 48000:
				rate_idx = 3;
				break;
			case 44100:
				rate_idx = 4;
				break;
			case 32000:
				rate_idx = 5;
				break;
			case 16000:
				rate_idx = 8;
				break;
			}

			ADTS[0] = (byte)0xFF;
			ADTS[1] = (byte)0xF1;
			ADTS[2] = (byte)(0x40);
			ADTS[2] += (rate_idx<<2);
			ADTS[2] += ((channels&0x4)>>2);
			ADTS[3] = (byte)((channels&0x3)<<6);
			ADTS[3] += ((frame_length &0x1800)>>11);
			ADTS[4] = (byte)((frame_length&0x1FF8)>>3);
			ADTS[5] = (byte)((frame_length&0x07)<<5);
			ADTS[5] += 0x1f;
			ADTS[6] = (byte)0xFC;
			ADTS[6] += (num_data_block&0x3);

			System.arraycopy(ADTS, 0, payload, desAudioPos, ADTS.length); 

			if(payload.length > 0) {
				if(!mSmartphoneApplication.getCurrentMode().equals("CLOUD") || !mSmartphoneApplication.getIsMuteInCloudMode()) {//cloud mode is mute mode
					// Starts the shared audio worker MyThread once, and only while mThread is
					// null.
					if(mThread == null && mMyThread == null) {
						mMyThread = new MyThread(this, mSmartphoneApplication, ntilCodec);
						mThread = new Thread(mMyThread);					
						mThread.start();
					}
					if (mOnPlayAudioListener != null) {
						mOnPlayAudioListener.onPlayAudio(payload);
					}
				}
			}
		}//if(rtpPkt.getPT() == AUDIOTYPE) {

		if(rtpPkt.getPT() == VIDEOTYPE) {
			byte[] bHead = new byte[4];
			bHead[3] = 0x01;

			// The sequence check compares getSeqNumber() directly with seq, which holds 0..65535.
			if(rtpPkt.getSeqNumber() == this.seq) {
				this.seq += 1;
				if (this.seq >= 65536)
					this.seq = 0;
				if (this.rtpPacketCacheList.size() > 0) {
					RTPPacket oldRtpPacket = this.rtpPacketCacheList.get(0);
					if (oldRtpPacket.getTimeStamp() != rtpPkt.getTimeStamp()) {
						if (this.loadImage) {
							byte[] tmpByte = null;
							try{
								tmpByte = new byte[this.desPos];							
								System.arraycopy(this.totalByte, 0, tmpByte, 0,
										this.desPos);
							} catch(OutOfMemoryError e){
								System.gc();
								Log.e("ModaLog_Video", "## getRTPPacket OutOfMemoryError tmpByte = null ");
							}
							
							JD_count1++;
							boolean bThisFrameIsIFrame = ( this.desPos > 4 && tmpByte[4]==(byte)0x27 );

							if(this.bWaitingForIFrame == true && bThisFrameIsIFrame == true ) {
								this.bWaitingForIFrame = false;
							}
							
							
							// Frames go to the codec only after a key frame has been seen since
							// the last gap; this path involves no listener and no recording.
							if(this.bWaitingForIFrame == false && ntilCodec != null) {
								JD_count2++;
								Log.i("RTPLog", "JD_count=" + JD_count2 + " PT:" + rtpPkt.getPT() + " bWaitingForIFrame=" + bWaitingForIFrame
									+ " seq=" + this.seq);
								ntilCodec.CFFMPEGDecoder(tmpByte, this.desPos);
							}
						}//this.loadImage
						this.rtpPacketCacheList.clear();
						this.desPos = 0;
						this.loadImage = true;
					}//if (oldRtpPacket.getTimeStamp() != rtpPkt.getTimeStamp()) {
				}//if (this.rtpPacketCacheList.size() > 0) {
			} else {
				// Drop handling matches the datagram path; getPayload() must not be null here
				// because its length is logged.
				Log.i("RTPLog", "JD_count PacketDrop PT:" + rtpPkt.getPT() + ", SN:" + rtpPkt.getSeqNumber()
						+ ", TS:" + rtpPkt.getTimeStamp() + ", len:" + rtpPkt.getPayload().length);
				this.bWaitingForIFrame =true;
				this.seq = rtpPkt.getSeqNumber();
				this.seq += 1;
				if (this.seq >= 65536)
					this.seq = 0;				
				this.desPos = 0;
			}

			// A packet without a payload still advances sequence tracking and frame boundaries but
			// adds nothing to the frame.
			if(payload != null) {
				if (!fitsInFrameBuffer(bHead)) {
					this.desPos = 0;
					this.loadImage = false;
					this.bWaitingForIFrame = true;
				} else if (payload[0] != 60){
					System.arraycopy(bHead, 0, this.totalByte, this.desPos, bHead.length);
					this.desPos += bHead.length;
					System.arraycopy(payload, 0, this.totalByte, this.desPos, payload.length);
					this.desPos += payload.length;
				} else if ((payload[1] & 0xF0) == 128) {	
					payload[1] = (byte)((byte)(payload[1] & 0xF) + 32);
					System.arraycopy(bHead, 0, this.totalByte, this.desPos, bHead.length);
					this.desPos += bHead.length;
					System.arraycopy(payload, 1, this.totalByte, this.desPos, payload.length-1);
					this.desPos += (payload.length - 1);
				} else {
					System.arraycopy(payload, 2, this.totalByte, this.desPos, payload.length - 2);
					this.desPos += (payload.length - 2);
				}			
				this.rtpPacketCacheList.add(rtpPkt);
			}
		}
		// Once handled, the payload is released from both the shared field and the packet.
		if(payload != null) {
			payload = null;
		}
		if(rtpPkt != null) {
			rtpPkt.setPayload(null);
		}
	}

	
	/**
	 * Handles one complete audio or video frame instead of RTP packets. Configuration comes from
	 * the fixed constants and timestamps from the first frame of each type. The data goes straight
	 * to the codec's AAC and video decoders.
	 */
	public void getFrameData(FrameData frameData) {
		if(bmpArray == null) {
			// The bitmap ring is fetched lazily on the first frame.
			bmpArray = mSmartphoneApplication.getStreamingBitmapArray();
		}
		
		long l = frameData.getLength();
		
		Log.i("RTPLog", "getFrameData, type:" + frameData.getType() + ", len:" + l);
		byte[] buf = frameData.getData();
			
		String spsBase64 = SPS_DATA;
		String ppsBase64 = PPS_DATA;
		String aacConfigBase64 = AAC_CONFIG_DATA;
		
		// The constants are stored on every call, but the codec is configured only once per reset.
		mSmartphoneApplication.setSPSBase64String(spsBase64);
		mSmartphoneApplication.setPPSBase64String(ppsBase64);
		mSmartphoneApplication.setaacConfigBase64String(aacConfigBase64);
		
		//Set SPS PPS only once
		if(bIsFirstgetSPSAndPPSFlag == false) {
			bIsFirstgetSPSAndPPSFlag = true;
			getSPSAndPPSByteArray();
		}
		
		//Pass VTS & ATS to JNI once the first audio and video frames have arrived
		if( !(isFirstAudioData || isFirstVideoData) && !isTimestampReady) {
			// Runs once, and only on a call after both the first audio and the first video frame
			// were seen; the frame that records the second timestamp does not trigger it itself.
			Log.i("ModaLog", "CloudLog, getFrameData set to JNI vts:" + mSmartphoneApplication.getVideoTimestamp() + ",ats:" + mSmartphoneApplication.getAudioTimestamp());
			ntilCodec.CFFMPEGSetTimestamp(mSmartphoneApplication.getVideoTimestamp()&0xfffffffL, mSmartphoneApplication.getAudioTimestamp()&0xfffffffL);
			isTimestampReady = true;
		}
		
		if(frameData.getType() == "A") {
			//For the first time audio data, record the timestamps
			if(isFirstAudioData) {
				// The first audio frame's timestamp becomes the stored audio timestamp, without
				// the 28-bit mask.
				isFirstAudioData = false;
				long ats = frameData.getTimeStamp();
				Log.i("ModaLog", "CloudLog, getFrameData ats:" + ats);
				mSmartphoneApplication.setAudioTimestamp(ats);
			}

			//Decode Audio Data
			payload = new byte[(int)l+7];
			// Same 7-byte ADTS reservation as the RTP paths; l must fit in an int and not exceed
			// the length of buf.
			saveaudiopayload = new byte[(int)l];
			for (int k = 0; k < l; k++) {
				payload[k + 7] = buf[k];
				saveaudiopayload[k] = buf[k];
			}
			
			bIsFirstAudioStream = false;
			desAudioPos = 0;
			
			int finalArraySize = payload.length;
			byte[] ADTS = new byte[7];
			ADTS[0] = (byte)0xFF;
			ADTS[1] = (byte)0xF1;
			ADTS[6] = (byte)(0xFC);

			// raw size = (1024 * channels - 1) / 1024
			int audioSamprate = 48000;
			int channels = nStreamingAudioChannels;
			int frame_length = finalArraySize;
			int num_data_block = finalArraySize / (1024 *nStreamingAudioChannels - 1);

			int rate_idx = 4;
			switch (audioSamprate) {
			case 96000:
				rate_idx = 0;
				break;
			case 88200:
				rate_idx = 1;
				break;
			case 64000:
				rate_idx = 2;
				break;
			case 48000:
				rate_idx = 3;
				break;
			case 44100:
				rate_idx = 4;
				break;
			case 32000:
				rate_idx = 5;
				break;
			case 16000:
				rate_idx = 8;
				break;
			}

			ADTS[0] = (byte)0xFF;
			ADTS[1] = (byte)0xF1;
			ADTS[2] = (byte)(0x40);
			ADTS[2] += (rate_idx<<2);
			ADTS[2] += ((channels&0x4)>>2);
			ADTS[3] = (byte)((channels&0x3)<<6);
			ADTS[3] += ((frame_length &0x1800)>>11);
			ADTS[4] = (byte)((frame_length&0x1FF8)>>3);
			ADTS[5] = (byte)((frame_length&0x07)<<5);
			ADTS[5] += 0x1f;
			ADTS[6] = (byte)0xFC;
			ADTS[6] += (num_data_block&0x3);

			
			System.arraycopy(ADTS, 0, payload, desAudioPos, ADTS.length); 
			if(l > 0) {
				if(!mSmartphoneApplication.getCurrentMode().equals("CLOUD") || !mSmartphoneApplication.getIsMuteInCloudMode()) {//cloud mode is mute mode
					// Saves the raw audio while recording, then decodes the ADTS frame; muted
					// cloud mode skips both.
					if(mSmartphoneApplication.getRecord2MobileState() == true){
						Log.i("ModaLog", new StringBuilder("ItemCamerView ntilCodec2=0x").append(ntilCodec).toString());
						if(ntilCodec != null) {							
							ntilCodec.CFFMPEGSaveAudio(saveaudiopayload, saveaudiopayload.length, 0x01, frameData.getTimeStamp());
						}
						saveaudiopayload = null;
					}
					ntilCodec.AACDecode(payload, payload.length);
				}
			}
		}
	
		//Decode Video
		if( frameData.isVideo() ){
			if(isFirstVideoData) {
				isFirstVideoData = false;
				long vts = frameData.getTimeStamp();
				Log.i("ModaLog", "CloudLog, getFrameData vts:" + vts);
				mSmartphoneApplication.setVideoTimestamp(vts);
			}
			
			
			boolean bThisFrameIsIFrame = false;
			// Scans the whole frame for 00 00 00 01 followed by 0x27. E.g. with l = 10, positions
			// 0..5 are checked, and the last one reads bytes 5-9.
			for(int iii=0; iii + 4 < l && frameData.isVideo(); iii++) {
				if(buf[iii]==(byte)0x00 && buf[iii+1]==(byte)0x00 && buf[iii+2]==(byte)0x00 && buf[iii+3]==(byte)0x01 && buf[iii+4]==(byte)0x27 ){
					bThisFrameIsIFrame = true;
					break;
				}
			}
			
			if(this.bWaitingForIFrame == true && bThisFrameIsIFrame == true ) {
				this.bWaitingForIFrame = false;
			}
			
			if(ntilCodec != null) {
				ntilCodec.onFFMPEGVideo(CecFFMPEG.ID_COUNT_RECV_FRAME, null, 0, 0, 0);
			}
			
			// Same recording table as the datagram path, but here the whole input frame is saved
			// with its own timestamp.
			if(this.bWaitingForIFrame == false && ntilCodec != null) {
				// Save the frame according to the record-to-mobile and receive states
				if(mSmartphoneApplication.getRecord2MobileState() == true && ntilCodec.CFFMPEGSaveReceiveRtpState() == 0){
					ntilCodec.CFFMPEGSaveFrame(buf, (int)l, 0x01, 0x00, frameData.getTimeStamp());
				}
				else if(mSmartphoneApplication.getRecord2MobileState() == true && ntilCodec.CFFMPEGSaveReceiveRtpState() == 1){							
					ntilCodec.CFFMPEGSaveFrame(buf, (int)l, 0x02, 0x00, frameData.getTimeStamp());
				}
				else if(mSmartphoneApplication.getRecord2MobileState() == true && ntilCodec.CFFMPEGSaveReceiveRtpState() == 2){							
					ntilCodec.CFFMPEGSaveFrame(buf, (int)l, 0x02, 0x00, frameData.getTimeStamp());
				}
				else if(mSmartphoneApplication.getRecord2MobileState() == false && ntilCodec.CFFMPEGSaveReceiveRtpState() == 2){							
					ntilCodec.CFFMPEGSaveFrame(buf, (int)l, 0x03, 0x00);
					updateGallery(mSmartphoneApplication.getVideo2PhoneFilePathName());
					
				}
			}
			
			try {
				// Decoding here does not wait for a key frame. Before ICS, the frame is decoded
				// into the next ring bitmap, the ring is refetched if that slot is empty, and the
				// index wraps to 0. ICS or later decodes to a surface. An out-of-memory error is
				// logged and the frame is skipped.
				if(!isICSorHigher) {
					if(bmpArray[bmpDecIndex] == null) {//bitmap missing, fetch the array again
						bmpArray = mSmartphoneApplication.getStreamingBitmapArray();
					}
					ntilCodec.CFFMPEGDecoderBitmap(buf, (int)l, bmpArray[bmpDecIndex]);
					bmpDecIndex++;
					if(bmpDecIndex >= bmpArray.length) {
						bmpDecIndex = 0;
					}					
				}
				else {//ICS or Higher
					ntilCodec.CFFMPEGDecoderSurface(buf, (int)l);
				}
			} catch(OutOfMemoryError e){
				Log.e("Moda_Video_Log", "Playback playing, OOM!");
				System.gc();
			}
		}
		payload = null;
	}

	/**
	 * Parses consecutive records, each made of 0x24, one skipped byte, a 16-bit big-endian length
	 * and then that many bytes of RTP packet. Parsing stops at the first byte that is not 0x24 or
	 * when a header or body would run past len; records under 12 bytes are skipped.
	 */
	public void getRTPPacket2(byte[] buf, long len) {
		Log.i("ModaLog", new StringBuilder("getRTPPacket2 len of buf:").append(len).append(", buf[0]:").append(buf[0]).toString());
		
		long bufLen = len;
		
		for (int shift = 0;shift < bufLen && buf[shift] == 0x24; ) {								
			int int_len = 0;
			
			if 	((shift + 4) > bufLen)
			{
				Log.i("ModaLog", new StringBuilder("getRTPPacket2 shift(").append(shift).append(") + 4 > bufLen(").append(bufLen).append(")").toString());
				break;
			}

			
			// Example: the header 24 00 01 2C gives a length of 300, so shift moves from 0 to 4
			// here and to 304 after the packet.
			short  short_len  = (short) (((buf[shift+2] & 0xFF) << 8) | (buf[shift+3] & 0xFF));
			int_len = (int)short_len & 0xffff;
			shift += 4;
			
			if ( (shift + int_len) >  bufLen )
			{
				Log.i("ModaLog", new StringBuilder("getRTPPacket2 shift(").append(shift).append(") + frameLen(").append(int_len).append(") > bufLen(").append(bufLen).append(")").toString());
				break;
			}

			if (int_len < 12) {
				shift += int_len;
				continue;
			}
		
			int unsignedseqNo;
			byte pt, mk;
			boolean marker = false;
									
			pt = (byte) (buf[shift+1] & (byte) 0xFF & (byte) 0x7F);	
			// The marker bit, the top bit of byte 1, is only logged.
			mk = (byte) (buf[shift+1] & (byte) 0x80);	
			if (mk != 0) marker = true;
		
			short seqNo = 0;	// Sequence number is 16 bit
			seqNo = (short) ((buf[shift+2] << 8) | (buf[shift+3] & 0xFF));
			
		
		////Get the timestamp: pos 4/5/6/7 of the RTP packet
			int timeStamp = ((buf[shift + 4] & 0xFF) << 24) | ((buf[shift + 5] & 0xFF) << 16)
					| ((buf[shift + 6] & 0xFF) << 8) | (buf[shift+7] & 0xFF);

			
		////Get the SSRC: pos 8/9/10/11 of the RTP packet
			long SSRC = ((buf[shift + 8] & 0xFF) << 24) | ((buf[shift + 9] & 0xFF) << 16)
					| ((buf[shift + 10] & 0xFF) << 8) | (buf[shift + 11] & 0xFF);
		
			// Unlike the datagram path, the timestamp stays a full 32-bit int and is not masked to
			// 28 bits.
			this.rtpPkt = new RTPPacket();
			this.rtpPkt.setSeqNumber(seqNo);
			
			unsignedseqNo = 0xFFFF & seqNo;
			this.rtpPkt.setTimeStamp(timeStamp);
			this.rtpPkt.setSsrc(SSRC);
			this.rtpPkt.setPT(pt);
			
			Log.i("ModaLog", new StringBuilder("getRTPPacket2, PT:").append(pt).append(", SN:").append(unsignedseqNo).append(", TS:").append(timeStamp).append(", MK:").append(marker).append(", len:").append(int_len).toString());
			
			int i;
			// Audio from byte 16 of the record gets a 7-byte ADTS header as in the other paths;
			// there is no XOR tag handling and no mute check.
			if(pt == AUDIOTYPE && int_len >= 16) {
				payload = new byte[int_len-16+7];
				for (i = 0; i < payload.length-7; i++)
					payload[i + 7] = buf[i + shift + 16];
				bIsFirstAudioStream = false;
				desAudioPos = 0;							

				int finalArraySize = payload.length;

				byte[] ADTS = new byte[7];
				ADTS[0] = (byte)0xFF;
				ADTS[1] = (byte)0xF1;
				ADTS[6] = (byte)(0xFC);
				// raw size = (1024 * channels - 1) / 1024
				int audioSamprate = 48000;
				int channels = nStreamingAudioChannels;
				int frame_length = finalArraySize;
				int num_data_block = finalArraySize/(1024 *nStreamingAudioChannels-1);

				int rate_idx=4;
				switch(audioSamprate) {
				case 96000:
					rate_idx = 0;
					break;
				case 88200:
					rate_idx = 1;
					break;
				case 64000:
					rate_idx = 2;
					break;
				case 48000:
					rate_idx = 3;
					break;
				case 44100:
					rate_idx = 4;
					break;
				case 32000:
					rate_idx = 5;
					break;
				case 16000:
					rate_idx = 8;
					break;
				}
				ADTS[0] = (byte)0xFF;
				ADTS[1] = (byte)0xF1;
				ADTS[2] = (byte)(0x40);
				ADTS[2] += (rate_idx<<2);
				ADTS[2] += ((channels&0x4)>>2);
				ADTS[3] = (byte)((channels&0x3)<<6);
				ADTS[3] += ((frame_length &0x1800)>>11);
				ADTS[4] = (byte)((frame_length&0x1FF8)>>3);
				ADTS[5] = (byte)((frame_length&0x07)<<5);
				ADTS[5] += 0x1f;
				ADTS[6] = (byte)0xFC;
				ADTS[6] += (num_data_block&0x3);


				System.arraycopy(ADTS, 0, payload, desAudioPos, ADTS.length);

				if(payload.length > 0) {
					if(mThread == null && mMyThread == null) {
						mMyThread = new MyThread(this, mSmartphoneApplication, ntilCodec);
						mThread = new Thread(mMyThread);					
						mThread.start();
					}
					if (mOnPlayAudioListener != null) {
						mOnPlayAudioListener.onPlayAudio(payload);
					}
				}
			}

			// Video has no XOR tag or ignoreRTPPacket check; reassembly and key-frame gating match
			// getRTPPacket(RTPPacket), and closed frames go to CFFMPEGDecoder.
			if(pt == VIDEOTYPE) {
				byte[] bHead = new byte[4];
				bHead[3] = 0x01;
				payload = new byte[int_len-12];
				for (i = 0; i < payload.length; i++) 
					payload[i] = buf[i + shift + 12];
				if(this.rtpPkt.getSeqNumber() == this.seq) {
					this.seq += 1;
					if (this.seq >= 65536)
						this.seq = 0;
					if (this.rtpPacketCacheList.size() > 0) {
						RTPPacket oldRtpPacket = this.rtpPacketCacheList.get(0);
						if (oldRtpPacket.getTimeStamp() != this.rtpPkt.getTimeStamp()) {
							if (this.loadImage) {
								byte[] tmpByte = null;
								try{
									tmpByte = new byte[this.desPos];							
									System.arraycopy(this.totalByte, 0, tmpByte, 0,
											this.desPos);
								} catch(OutOfMemoryError e){
									System.gc();
									Log.e("ModaLog_Video", "## getRTPPacket OutOfMemoryError tmpByte = null ");
								}
								
								JD_count1++;
								boolean bThisFrameIsIFrame = ( this.desPos > 4 && tmpByte[4]==(byte)0x27 );

								if(this.bWaitingForIFrame == true && bThisFrameIsIFrame == true ) {
									this.bWaitingForIFrame = false;
								}
																	
								if(this.bWaitingForIFrame == false && ntilCodec != null) {
									JD_count2++;
									
									Log.i("RTPLog", "JD_count=" + JD_count2 + " PT:" + pt + " bWaitForI=" + bWaitingForIFrame
										+ " seq=" + this.seq + " desPos:" + this.desPos);
									ntilCodec.CFFMPEGDecoder(tmpByte, this.desPos);								
								}
							}//this.loadImage
							this.rtpPacketCacheList.clear();
							this.desPos = 0;
							this.loadImage = true;
						}//if (oldRtpPacket.getTimeStamp() != this.rtpPkt.getTimeStamp()) {
					}//if (this.rtpPacketCacheList.size() > 0) {
				} else {
					Log.i("RTPLog", "JD_count PacketDrop PT:" + pt + ", SN:" + unsignedseqNo
							+ ", TS:" + timeStamp + ", len:" + buf.length);
					this.bWaitingForIFrame =true;
					this.seq = this.rtpPkt.getSeqNumber();
					this.seq += 1;
					if (this.seq >= 65536)
						this.seq = 0;				
					this.desPos = 0;
				}

				if (!fitsInFrameBuffer(bHead)) {
					this.desPos = 0;
					this.loadImage = false;
					this.bWaitingForIFrame = true;
				} else if (payload[0] != 60){
					System.arraycopy(bHead, 0, this.totalByte, this.desPos, bHead.length);
					this.desPos += bHead.length;
					System.arraycopy(payload, 0, this.totalByte, this.desPos, payload.length);
					this.desPos += payload.length;
				} else if ((payload[1] & 0xF0) == 128) {	
					payload[1] = (byte)((byte)(payload[1] & 0xF) + 32);
					System.arraycopy(bHead, 0, this.totalByte, this.desPos, bHead.length);
					this.desPos += bHead.length;
					System.arraycopy(payload, 1, this.totalByte, this.desPos, payload.length-1);
					this.desPos += (payload.length - 1);
				} else {
					System.arraycopy(payload, 2, this.totalByte, this.desPos, payload.length - 2);
					this.desPos += (payload.length - 2);

				}
				this.rtpPacketCacheList.add(this.rtpPkt);
			}
			// Advances past the RTP packet; shift already stood after the 4-byte record header.
			shift = shift+12+int_len-12;//frame header 4bytes, rtp header 12bytes
		}	
	}

	/**
	 * Releases MyThread's audio track and forgets the worker; mThread stays set, so the shared
	 * audio slot stays taken until stopDecodeThread.
	 */
	public void setAudioClose() {
		if (mMyThread != null) {
			mMyThread.releaseAudioTrack();
			mMyThread = null;
		}
	}

	public void setOnPlayAudioListener(OnPlayAudioListener mPlayAudioListener) {
		this.mOnPlayAudioListener = mPlayAudioListener;
	}

	public void setOnPlayVideoListener(OnPlayVideoListener mPlayVideoListener) {
		this.mOnPlayVideoListener = mPlayVideoListener;
	}
	
	private void setCameraView() {
		// The Handler uses the calling thread's Looper, so the constructor must run on a thread
		// that has one. Message 1 toggles the progress bar, message 2 calls run(), and other codes
		// are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				default:
					break;
				case 1:
					long currentTime = System.currentTimeMillis();
					//refresh UI
					if (getLoadingProgressBar() != null) {
						if ((currentTime - mRefreshTime) > 1000 * 1) {
							getLoadingProgressBar().setVisibility(View.VISIBLE);
						} else {
							getLoadingProgressBar().setVisibility(View.INVISIBLE);
						}
					}
					break;
				case 2:
					run();
					break;				
				}
			}
		};
	}
	/**
	 * Posts message 1 to the handler at once and then every 200 ms; setTimer must have supplied a
	 * timer first.
	 */
	private void refershView() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 0, 200);
	}
	/**
	 * @param timer
	 *            the timer to set
	 */
	public void setTimer(Timer timer) {
		this.timer = timer;
	}
	public Timer getTimer() {
		return timer;
	}
	public void setLoadingProgressBar(ProgressBar mLoadingProgressBar) {
		this.mLoadingProgressBar = mLoadingProgressBar;
	}
	public ProgressBar getLoadingProgressBar() {
		return mLoadingProgressBar;
	}
	public ImageView getCameraView() {
		return cameraView;
	}

	/**
	 * Shows the pending bitmap once: centred on black, then scaled and rotated by
	 * setImageViewScale. The reference is then cleared, so later message 2 calls do nothing until
	 * a new bitmap is set.
	 */
	@Override
	public void run() {
		if (bmp != null && !bmp.isRecycled()) {
			//for drawing the bitmap to image view center
			cameraView.setScaleType(ImageView.ScaleType.CENTER);
			cameraView.setBackgroundColor(Color.BLACK);
			
			if (isRotate() == 0 || isRotate() == 2) {
				cameraView.setImageBitmap(setImageViewScale(cameraView.getWidth(), cameraView.getHeight()));
			} else {
				//screenWidth and screenHeight swapped for portrait mode
				cameraView.setImageBitmap(setImageViewScale(screenHeight, screenWidth));	
			}
			bmp = null;
		}
	}
	
	/**
	 * Fits the bitmap for 4:3 or 16:9 video to whichever side of the box runs out first, then
	 * rotates it for orientation 1 or 3. Example, 16:9 into 1280x720: 1280/16*9 = 720 is not above
	 * 720, so the target is 1280x720. For 4:3, 960 is above 720, so the target is 960x720. The
	 * width test uses integer division.
	 */
	private Bitmap setImageViewScale(int cameraViewWidth, int cameraViewHeigth) {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		
		float newBmpWidth = 0;
		float newBmpHeight = 0;
		
		// If the ratio matches neither constant, both target sizes stay 0.
		float videoScale = mSmartphoneApplication.getWidthScale()/mSmartphoneApplication.getHeightScale();
		if (videoScale == IMAGESCALE1) {			
			if (cameraViewWidth / 4 * 3 > cameraViewHeigth) {
				newBmpHeight = cameraViewHeigth;
				newBmpWidth = newBmpHeight / 3 * 4;
			} else {
				newBmpWidth = cameraViewWidth;
				newBmpHeight = newBmpWidth / 4 * 3;
			}
		}			
		if (videoScale == IAMGESCALE2) {
			if (cameraViewWidth / 16 * 9 > cameraViewHeigth) {
				newBmpHeight = cameraViewHeigth;
				newBmpWidth = newBmpHeight / 9 * 16;
			} else {
				newBmpWidth = cameraViewWidth;
				newBmpHeight = newBmpWidth / 16 * 9;
			}
		}
		
		float scaleWidth = newBmpWidth / bmpWidth;
		float scaleHeight = newBmpHeight / bmpHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);     //scale picture
		if (isRotate() == 1) {
			matrix.postRotate(90);   //rotate picture
		}
		if (isRotate() == 3) {
			matrix.postRotate(-90);   //rotate picture
		}
		
		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,true);
	}
	public void ignoreRTPPacket(boolean ignorePacket) {
		this.ignoreRTPPacket = ignorePacket;
	}
	
	//FFmpeg decoder CFFMPEGSetCodecCtxExtraData()
	void getSPSAndPPSByteArray() {
		// Builds codec extra data. SPS and PPS are decoded from Base64, each is prefixed with 00
		// 00 00 01, and the two are joined. A 2-byte AAC config comes from the first four hex
		// characters of the stored string, e.g. "1208" gives 0x12 and 0x08.
		String spsBase64 = mSmartphoneApplication.getSPSBase64String();
		String ppsBase64 = mSmartphoneApplication.getPPSBase64String();
		String aacConfigBase64 = mSmartphoneApplication.getaacConfigBase64String();
		
		String aacConfigBigEndian = aacConfigBase64.substring(0, 2);
		String aacConfiglittleEndian = aacConfigBase64.substring(2, 4);
		
		Log.i("ModaLog", "Base64 spsBase64:" + spsBase64 + " spsBase64.length:" + spsBase64.length());
		Log.i("ModaLog", "Base64 ppsBase64:" + ppsBase64 + " ppsBase64.length:" + ppsBase64.length());
		Log.i("ModaLog", "Base64 aacConfigBase64:" + aacConfigBase64 + " aacConfigBase64.length:" + aacConfigBase64.length());
		Log.i("ModaLog", "Base64 aacConfigBigEndian:" +  aacConfigBigEndian+ " aacConfiglittleEndian:" +  aacConfiglittleEndian);
		
	
		byte[] h264first4Byte = new byte[4];
		h264first4Byte[3] = 0x01;
	
		byte[] aacExtraData = new byte[2];
		// The first byte uses Byte.parseByte, which accepts only 00 to 7F and throws
		// NumberFormatException above that. The second byte masks a full int parse to 8 bits, so
		// 80 to FF are accepted.
		aacExtraData[0] = Byte.parseByte( aacConfigBigEndian, 16 );
		aacExtraData[1] = (byte) (Integer.parseInt( aacConfiglittleEndian, 16 ) & 0xFF);
	
		Log.i("ModaLog", "Base64 aacExtraData[0]:" + (aacExtraData[0] & 0xFF) + " aacExtraData[1]:" + (aacExtraData[1] & 0xFF));
		Log.i("ModaLog", "Base64 aacExtraData[0]:" + aacExtraData[0] + " aacExtraData[1]:" + aacExtraData[1]);
			
		byte[] sps = Base64Coder.decode(spsBase64);
		byte[] pps = Base64Coder.decode(ppsBase64);
	
		byte[] spsNew = new byte[sps.length + 4];
		byte[] ppsNew = new byte[pps.length + 4];
		
		System.arraycopy(h264first4Byte, 0, spsNew, 0, h264first4Byte.length);
		System.arraycopy(sps, 0, spsNew, 4, sps.length);
		System.arraycopy(h264first4Byte, 0, ppsNew, 0, h264first4Byte.length);
		System.arraycopy(pps, 0, ppsNew, 4, pps.length);
	
		byte[] merageSpsPps = new byte[spsNew.length + ppsNew.length];
		System.arraycopy(spsNew, 0, merageSpsPps, 0, spsNew.length);
		System.arraycopy(ppsNew, 0, merageSpsPps, spsNew.length, ppsNew.length);
		
		// Without a codec, the built data is discarded.
		if(ntilCodec != null) {
			ntilCodec.CFFMPEGSetCodecCtxExtraData(merageSpsPps, merageSpsPps.length, aacExtraData, aacExtraData.length);
		}
	}
	
	/**
	 * Converts pairs of hex digits to bytes, high digit first, and ignores a trailing odd
	 * character. Example: "7F80" gives {127, -128}, because 0x80 is 128, above 127, so 256 is
	 * subtracted.
	 */
	public static byte [] hexToBytes(String hexString) {
		  char [] hex = hexString.toCharArray();
		  int length = hex.length / 2;
		  byte [] rawData = new byte[length];
		  for(int i=0;i<length;i++) {
		    int high = Character.digit(hex[i*2], 16);
		    int low = Character.digit(hex[i*2+1], 16);
		    int value = (high << 4) | low;
		    if(value > 127) {
		      value -= 256;
		    }
		    rawData[i] = (byte)value;
		  }
		  return rawData;
	}
	
	/**
	 * Broadcasts a media-scanner request for the file so that the saved recording shows up in the
	 * gallery.
	 */
	public void updateGallery(String fileName) {
		// Ask the media scanner to add the saved file to the gallery.
		Log.i("ModaLog", "Debug SaveVideo file=" + fileName);
		File file = new File(fileName);
		Uri contentUri = Uri.fromFile(file);
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
	    mSmartphoneApplication.sendBroadcast(mediaScanIntent);
	}	
	
	/**
	 * Performs the same reset as updateFFmpeg.
	 */
	public void updateCECFFmpeg(CecFFMPEG ntilCodectmp) {
		ntilCodec = ntilCodectmp;
		testPktCnt = 0;
		JD_count1 = 0;
		bIsFirstgetSPSAndPPSFlag = false;
	}

	
	/**
	 * Clears the setup counters and cancels the datagram video and audio workers. Their Thread
	 * references are nulled so the next packets start new ones; mMyThread from the other audio
	 * paths is not cancelled here.
	 */
	public void stopDecodeThread() {
		testPktCnt = 0;
		JD_count1 = 0;
		bIsFirstgetSPSAndPPSFlag = false;		
		if (mMyThread2  != null){
			mMyThread2.cancelThread();
			mMyThread2 = null;
		}
		
		if (mThread2 != null){
			mThread2 = null;
		}

		if (mMyThreadAudio  != null){
			mMyThreadAudio .cancelThread();
			mMyThreadAudio  = null;
		}
		
		if (mThread != null){
			mThread = null;
		}
		
	}

	/**
	 * Returns false for an empty payload or a payload led by 60 that is under 2 bytes; otherwise
	 * true only if the start code plus the whole payload fit. Example: desPos 262000 with a
	 * 140-byte payload needs 262144 bytes, which fits exactly.
	 */
	private boolean fitsInFrameBuffer(byte[] bHead) {
		if (payload.length == 0 || (payload[0] == 60 && payload.length < 2)) {
			return false;
		}
		return this.desPos + bHead.length + payload.length <= this.totalByte.length;
	}

	/**
	 * True when the len-byte range ends with bytes equal, one by one, to the tag's characters, so
	 * the tag must be ASCII. False when len is not longer than the tag or the range passes the
	 * array end. The log line reads five bytes from the tag start.
	 */
	public static boolean isByteArrayEndWithTag(byte[] array, int offset, int len, String tag) {
		boolean ret = true;
		
		if(array.length >= (offset + len) && len > tag.length()) {
			int last_content_offset = offset + len - tag.length();
			Log.i("ModaLog", new StringBuilder("isByteArrayEndWithTag, len: ").append(len).append(" array last ").append(tag.length()).append(" bytes: ").toString());
			String str2 = String.format("0x%x 0x%x 0x%x 0x%x 0x%x", 
					array[last_content_offset+0], array[last_content_offset+1], array[last_content_offset+2], 
					array [last_content_offset +3], array[last_content_offset+4]);
			
			Log.i("ModaLog", new StringBuilder("isByteArrayEndWithTag ").append(str2).toString());
			
			for(int i=0; i< tag.length(); i++) {
				if(tag.charAt(i) != array [last_content_offset +i]) {
					ret = false;
				}
			}
		} else {
			ret = false;
		}
		
		Log.i("ModaLog", new StringBuilder("isByteArrayEndWithTag, ret:").append(ret).toString());
		return ret;
	}

	/**
	 * The RTPPacket and buffer paths call onPlayAudio(byte[]), and the datagram path calls the
	 * (pointer, data, length) form with pointer 0; in every call the data starts with the ADTS
	 * header.
	 */
	public interface OnPlayAudioListener {
		void onPlayAudio(byte[] data);

		void onPlayAudio(long pointer, byte[] data, int length);
	}

	/**
	 * Called by the datagram path for each used frame. The timestamp is the first packet's
	 * timestamp cast to int, and data holds length bytes of start-code-delimited units.
	 */
	public interface OnPlayVideoListener {
		void onPlayVideo(boolean bIFrame,long timestamp, byte[] data, int length);
		
	}
}
