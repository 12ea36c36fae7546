/*
 * Stops the last stream the owner played, when its id is not 0, and then releases the owner's
 * SoundPool. Any exception is logged and not thrown.
 */
package kr.teltevex.compass;

final class SoundReleaser implements Runnable {
    final SoundPlayer owner;

    public SoundReleaser(SoundPlayer soundPlayer) {
        this.owner = soundPlayer;
    }

    @Override
    public final void run() {
        SoundPlayer soundPlayer = this.owner;
        try {
            if (soundPlayer.soundPool != null) {
                if (soundPlayer.lastStreamId != 0) {
                    soundPlayer.soundPool.stop(soundPlayer.lastStreamId);
                }
                soundPlayer.soundPool.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
