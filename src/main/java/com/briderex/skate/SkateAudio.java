/*
 * Streams game audio on its own thread. The native mixer fills a byte buffer, and the loop writes
 * it to a mono 16-bit 22050 Hz AudioTrack until requestExitAndWait is called. Playback starts in
 * the constructor, and run releases the track when it exits.
 */
package com.briderex.skate;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SkateAudio extends Thread 
{
    int             m_buffer_size;
    volatile Boolean m_done;
    AudioTrack      mAudioTrack;
    byte[]          m_buffer;

	SkateAudio(int priority)
    {
        setPriority(priority);

        final int audio_format = AudioFormat.ENCODING_PCM_16BIT;

        final int sample_rate = 22050;

        final int frame_size = 2;
        final int sample_count = 56;

        int min_buffer_size = AudioTrack.getMinBufferSize(sample_rate, AudioFormat.CHANNEL_OUT_MONO, audio_format);

        // round the buffer size up to a whole block of samples
        int buffer_size_rounding = min_buffer_size % (frame_size * sample_count);
        // Rounds up to a multiple of 112 bytes (2 × 56). For example, a minimum of 1000 gives 1000
        // % 112 = 104, so 112 − 104 + 1000 = 1008. A minimum that is already a multiple gains one
        // more block.
        m_buffer_size = (frame_size * sample_count) - buffer_size_rounding + min_buffer_size;

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample_rate,
            AudioFormat.CHANNEL_OUT_MONO, audio_format, m_buffer_size, AudioTrack.MODE_STREAM);

		mAudioTrack.play();

        m_buffer = new byte[m_buffer_size];

        m_done = false;
	}

	@Override
	public void run()
    {
	    while(m_done==false)
        {
            SkateJNILib.mix(m_buffer, m_buffer_size);
            // In stream mode the write blocks until the buffer is queued, which paces the loop to
            // playback.
            mAudioTrack.write(m_buffer, 0, m_buffer_size);
        }

        mAudioTrack.stop();
        mAudioTrack.release();
	}

    public void requestExitAndWait()
    {
        synchronized (this)
        {
            // The loop checks the flag once per buffer, so it exits after the current write
            // finishes.
            m_done = true;
            notify();
        }
        try
        {
            join();
        }
        catch (InterruptedException ex)
        {
            // Restores the interrupt status that join cleared so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
