/**
 * Contract for music playback by track index, covering play with optional looping, stop, mute,
 * pause and resume, reset, and per-track playing or waiting queries.
 */
public interface Tracks {
    public void setMuted(boolean muted);
    public void play(int music, boolean loop, int i);
    public void play(int music, int i);
    public void playWait(int music, int i);
    public void checkWait();
    public void stop(int i);
    public void mute();
    public void unmute();
    public void pause();
    public void resume();
    public boolean isMuted();
    public boolean isPlaying(int track_name);
    public boolean isWaiting(int track_name);
    public void reset();
}
