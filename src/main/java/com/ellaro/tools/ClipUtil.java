package com.ellaro.tools;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts an MP4 video between two times, copying the samples of every track without re-encoding.
 */
public class ClipUtil {

	private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

	/**
	 * Writes the part of srcPath from startSec to endSec (whole seconds) to a new MP4 file beside
	 * it, named after the source with "_clip" added, and returns that file's path. A video can
	 * only start on a key frame, so the clip starts at the last key frame at or before startSec.
	 * The clip's times start at 0.
	 */
	public static String clipVideo(Context c, String srcPath, long startSec, long endSec) throws IOException {
		File src = new File(srcPath);
		String name = src.getName();
		int dot = name.lastIndexOf('.');
		File dst = new File(src.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + "_clip.mp4");

		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(srcPath);
			muxer = new MediaMuxer(dst.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int trackCount = extractor.getTrackCount();
			int[] muxerTracks = new int[trackCount];
			int bufferSize = DEFAULT_BUFFER_SIZE;
			for (int i = 0; i < trackCount; i++) {
				extractor.selectTrack(i);
				MediaFormat format = extractor.getTrackFormat(i);
				muxerTracks[i] = muxer.addTrack(format);
				if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
					bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
				}
			}
			long endUs = endSec * 1000000L;
			extractor.seekTo(startSec * 1000000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			long firstUs = extractor.getSampleTime();
			muxer.start();
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			while (true) {
				int size = extractor.readSampleData(buffer, 0);
				long timeUs = extractor.getSampleTime();
				if (size < 0 || timeUs > endUs) {
					break;
				}
				// Samples of other tracks stored before the first one read are left out.
				if (timeUs >= firstUs) {
					int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
							? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
					info.set(0, size, timeUs - firstUs, flags);
					muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
				}
				extractor.advance();
			}
			muxer.stop();
		} finally {
			if (muxer != null) {
				muxer.release();
			}
			extractor.release();
		}
		return dst.getAbsolutePath();
	}
}
