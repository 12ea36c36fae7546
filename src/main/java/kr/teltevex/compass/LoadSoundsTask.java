/*
 * Runs on the main thread about 100 ms after SoundPlayer.initialize. It loads eight sounds into
 * the owner's SoundPool and stores each load id in soundIds slots 0 to 7. Slot 7 takes the beep
 * resource at index, which is always 0 here. If one load throws, the exception is logged and that
 * slot and every later slot keep -1, so playSound skips them.
 */
package kr.teltevex.compass;

final class LoadSoundsTask implements Runnable {
    final SoundPlayer owner;
    final int index;

    LoadSoundsTask(SoundPlayer soundPlayer) {
        this.owner = soundPlayer;
        this.index = 0;
    }

    @Override
    public final void run() {
        SoundPlayer soundPlayer = this.owner;
        try {
            soundPlayer.soundIds[0] = soundPlayer.soundPool.load(soundPlayer.context, R.raw.tick3, 1);
            soundPlayer.soundIds[1] = soundPlayer.soundPool.load(soundPlayer.context, R.raw.tick4, 1);
            soundPlayer.soundIds[2] = soundPlayer.soundPool.load(soundPlayer.context, R.raw.chak, 1);
            soundPlayer.soundIds[3] = soundPlayer.soundPool.load(soundPlayer.context, R.raw.capture, 1);
            soundPlayer.soundIds[4] = soundPlayer.soundPool.load(soundPlayer.context, R.raw.focus_ok, 1);
            soundPlayer.soundIds[5] = soundPlayer.soundPool.load(soundPlayer.context, R.raw.focus_ng, 1);
            soundPlayer.soundIds[6] = soundPlayer.soundPool.load(soundPlayer.context, R.raw.reset, 1);
            soundPlayer.soundIds[7] = soundPlayer.soundPool.load(soundPlayer.context, soundPlayer.soundResIds[this.index], 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
