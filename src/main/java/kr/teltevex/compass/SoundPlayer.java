package kr.teltevex.compass;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

public final class SoundPlayer {
    // 0: tick3, 1: tick4, 2: chak, 3: capture, 4: focus_ok, 5: focus_ng, 6: reset, 7: beep
    final int[] soundIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    SoundPool soundPool;
    int lastStreamId = 0;
    final int[] soundResIds = new int[]{R.raw.beep1, R.raw.beep2, R.raw.beep3, R.raw.beep4};
    final Context context;

    public SoundPlayer(Context context) {
        System.currentTimeMillis();
        this.context = context;
    }

    public final void initialize() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        this.soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
        if (this.soundPool != null) {
            // Loading is posted to the main thread 100 ms later, not run inline.
            new Handler(Looper.getMainLooper()).postDelayed(new LoadSoundsTask(this), 100);
        }
    }

    public final void playSound(int index) {
        try {
            SoundPool pool = this.soundPool;
            // index must be 0–7. Any other index throws inside the try and is only logged. The
            // stream id is kept for SoundReleaser to stop.
            if (pool != null && this.soundIds[index] >= 0) {
                this.lastStreamId = pool.play(this.soundIds[index], 1.0f, 1.0f, 0, 0, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
