package com.Dalritor.smartphone.rtsp;

/**
 * G.711 mu-law decoding: each input byte becomes one 16-bit little-endian PCM sample.
 */
public class PCMU {

	public static byte[] ulaw2linear(byte[] ulaw, int len) {
		byte[] pcm = new byte[len * 2];
		for (int i = 0; i < len; i++) {
			int u = ~ulaw[i] & 0xFF;
			int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
			int sample = ((u & 0x80) != 0) ? (0x84 - t) : (t - 0x84);
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		return pcm;
	}
}
