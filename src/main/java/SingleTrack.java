import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays one MIDI song at a time from a pack held in memory; only songs[0] is loaded.
 */
public class SingleTrack implements Tracks {

    private boolean isWaiting;
    private boolean isPlaying;
    private boolean isPaused;
    private boolean isMuted;
    private Player[] players = new Player[0];
    private int[] soundIndices;
    private boolean[] loops;
    private SoundPlayerListener soundListener;
    private Vector sounds = new Vector();
    private volatile boolean playersInUse;
    private SilentScopeCore parent;
    private long[] soundWaitTimes;
    private long startWait;
    private int curMusic = -1;
    private boolean curMusicLoop = false;

    public SingleTrack(SilentScopeCore parent, String[] songs) {
        this.parent = parent;
        readMusic(songs[0]);
    }

    /**
     * Pack format: an unsigned byte song count, then for each song a big-endian 16-bit length and
     * that many bytes. Any exception, including a negative length, silently ends loading with only
     * the songs read so far.
     */
    private void readMusic(String midiName) {

        try {

            // Open the music pack.
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(midiName));

            // Get the number of songs in the music pack.
            int count = dis.readUnsignedByte();

            // Create the players and the sounds vector for the songs.
            players = new Player[count];
            // players and sounds share the same song index.
            sounds = new Vector(count);
                       
            // Read each song from the music pack.
            for (int i = 0; i < count; i++) {
                
                // Get the length of this song.
                short len = dis.readShort();

                // Read in the song.
                byte[] temp = new byte[len];
                for (int j = 0; j < len; j++) {
                    temp[j] = (byte)dis.readUnsignedByte();
                }
                
                // Add the song to the sounds vector.
                sounds.addElement(temp);
                temp = null;

            }

            dis.close();
            dis = null;
            System.gc();

        } catch (Exception e) {}
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public synchronized void play(int music, boolean loop, int delay) {

        // Out-of-range indices are ignored, which covers a pack that failed to load.
        if (!((music >= 0) && (music < sounds.size()))) {
            // This is not a sound/doesn't exists.
            return;
        }

        try {

            // Closes the current player first so only one exists; the lock is reentrant, and stop
            // clears playersInUse before the wait below.
            stop(delay);

            curMusic = music;
            curMusicLoop = loop;

            // Use thread-safe.
            while (playersInUse) {}
            playersInUse = true;

            // Start the music.
            ByteArrayInputStream is = new ByteArrayInputStream((byte[])sounds.elementAt(music));

            // Create a player for playing.
            players[music] =  Manager.createPlayer(is, "audio/midi");
            players[music].prefetch();
            players[music].addPlayerListener(new SoundPlayerListener());

            if (curMusicLoop) {                
                // A loop count of -1 repeats the song until it is stopped.
                players[music].setLoopCount(-1);
            }

            // We are now playing.
            if (!(isMuted)) {
                players[music].start();
            }
            isPlaying = true;

            playersInUse = false;

        } catch (Exception e) {
            // Release the players so later calls don't wait forever.
            playersInUse = false;
        }

    }

    public void play(int music, int delay) {
        // This overload never loops.
        play(music, false, delay);    
    }

    /**
     * playWait and checkWait do nothing here, and isWaiting stays false.
     */
    public void playWait(int music, int delay) {
        
    }

    public void checkWait() {

    }

    /**
     * The argument is ignored. curMusic is kept so resume can replay the same song.
     */
    public synchronized void stop(int stopTimeInSeconds) {

        // Use thread-safe.
        while (playersInUse) {}
        playersInUse = true;

        // Stop whatever is playing at this track.
        if ((curMusic != -1) && (players[curMusic] != null)) {
            try {

                // Stop if it is not closed.
                if (players[curMusic].getState() != Player.CLOSED) {
                    players[curMusic].stop();
                    players[curMusic].deallocate();
                }

                // Close the player.
                players[curMusic].close();

                // Wait until it's possible to destroy it.
                while (players[curMusic].getState() != Player.CLOSED) {}

                // Destroy and unallocate this player.
                players[curMusic] = null;
                System.gc();
            } catch (Exception e) { /* Do nothing */ }

        }

        playersInUse = false;
    }

    /**
     * Only stops the player and keeps it, so unmute can start it again.
     */
    public synchronized void mute() {        
        isMuted = true;

        // Use thread-safe.
        while (playersInUse) {}
        playersInUse = true;

        // Mute the current music playing.
        if ((curMusic != -1) && (players[curMusic] != null)) {
            if (isPlaying) {
                try {
                    players[curMusic].stop();
                } catch (Exception e) { /* Do nothing */ }
            }
        }

        playersInUse = false;
    }

    public synchronized void unmute() {
        isMuted = false;

        // Use thread-safe.
        while (playersInUse) {}
        playersInUse = true;

        // Unmute this music.
        if ((curMusic != -1) && (players[curMusic] != null)) {
            if (isPlaying) {
                try {
                    players[curMusic].start();
                } catch (Exception e) { /* Do nothing */ }
            }
        }

        playersInUse = false;
    }

    /**
     * Unlike mute this closes every player, so resume has to rebuild the song with play. An
     * exception from one player skips the remaining ones.
     */
    public synchronized void pause() {
        
        // Use thread-safe.
        while (playersInUse) {}
        playersInUse = true;

        // Stop all sounds.
        try {
            for (int i = 0; i < players.length; i++) {

                if (players[i] != null) {   

                    // Stop if it is not closed.
                    if (players[i].getState() != Player.CLOSED) {
                        players[i].stop();
                        players[i].deallocate();
                    }

                    // Close the player.
                    players[i].close();

                    // Destroy and unallocate this player.
                    players[i] = null;
                    System.gc();

                }
            }
        } catch (Exception e) { /* Do nothing */ }

        playersInUse = false;
                
        // We are now paused.
        isPaused = true;
    }

    public void resume() {

        // Resume if it is playing.
        if (isPlaying) {            
            // Restarts the saved song from the beginning with its saved loop flag.
            play(curMusic, curMusicLoop, 0);
        }

        isPaused = false;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public boolean isPlaying(int track) {
        // The track argument is ignored because there is only one track.
        return isPlaying;
    }

    public boolean isWaiting(int track) {
	return isWaiting;
    }

    /**
     * Clears curMusic and isPlaying, so a later resume does not replay anything.
     */
    public synchronized void reset() {

        // Use thread-safe.
        while (playersInUse) {}
        playersInUse = true;

        // Stop all sounds.
        try {
            for (int i = 0; i < players.length; i++) {

                if (players[i] != null) {   

                    // Stop if it is not closed.
                    if (players[i].getState() != Player.CLOSED) {
                        players[i].stop();
                        players[i].deallocate();
                    }

                    // Close the player.
                    players[i].close();

                    // Destroy and unallocate this player.
                    players[i] = null;
                    System.gc();

                }
            }
        } catch (Exception e) { /* Do nothing */ }

        playersInUse = false;

        // All music are now destroyed and no longer in use.
        curMusic = -1;
        curMusicLoop = false;
        isPlaying = false;
        System.gc();
    }

    private class SoundPlayerListener implements PlayerListener {
	public void playerUpdate(Player p, String eventString, Object eventData) {

            try {
            
                if (eventString == PlayerListener.END_OF_MEDIA) {

                    // No longer playing this song.
                    if (!curMusicLoop) {
                        isPlaying = false;
                    }
                    
                } else if (eventString.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
                    
                    // No longer available device.
                    parent.hideNotify();

                }

            } catch (Exception e) { }
            
	}
    }
}
