package com.briderex.sys;

import java.util.ArrayList;

import android.media.MediaPlayer;

/**
 * The game's streamed music. Streams are paused when the activity pauses and started again when
 * the game resumes.
 */
public class XSysAudioStreamer
{
	private static final XSysAudioStreamer sStreamer = new XSysAudioStreamer();

	private final ArrayList<MediaPlayer> mStreams = new ArrayList<MediaPlayer>();

	// the streams pauseAll stopped, for resumeAll
	private final ArrayList<MediaPlayer> mPausedStreams = new ArrayList<MediaPlayer>();

	public static XSysAudioStreamer getStreamer()
	{
		return sStreamer;
	}

	public synchronized void addStream(MediaPlayer stream)
	{
		mStreams.add(stream);
	}

	public synchronized void pauseAll()
	{
		for (MediaPlayer stream : mStreams)
		{
			if (stream.isPlaying())
			{
				stream.pause();
				mPausedStreams.add(stream);
			}
		}
	}

	public synchronized void resumeAll()
	{
		for (MediaPlayer stream : mPausedStreams)
		{
			stream.start();
		}
		mPausedStreams.clear();
	}
}
