/*
 * Loads two sounds into a SoundPool at construction and plays one by index until release frees the
 * pool. After release, or for an index outside 0 and 1, play does nothing.
 */
package com.sf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.sf.scanner.R;

/**
 * Plays the scanner's short sounds: 0 is R.raw.picture_begin, 1 is R.raw.picture_complete.
 */
public class BeepManager {
    private SoundPool soundPool;
    private int[] soundIds = new int[2];

    public BeepManager(Context context) {
        // At most two sounds can play at once, on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // SoundPool loads asynchronously, so a play issued before loading finishes may be silent.
        soundIds[0] = soundPool.load(context, R.raw.picture_begin, 1);
        soundIds[1] = soundPool.load(context, R.raw.picture_complete, 1);
    }

    public void play(int index) {
        if (soundPool != null && index >= 0 && index < soundIds.length) {
            // Full volume on both channels, priority 1, no looping, normal playback rate.
            soundPool.play(soundIds[index], 1f, 1f, 1, 0, 1f);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
