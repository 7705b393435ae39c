/*
 * Plays up to 38 sounds, each in its own MediaPlayer created on first use. A looping player counts
 * as music and the others as effects. applyVolume scales each player by its category level and by
 * volumePercent, which follows the system music stream. init(game) must run before setPaused or
 * syncSystemVolume, because both use audioManager.
 */
package velnerel.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import velnerel.game.ToyZ_Google.MainGameScene;

public final class SoundPlayer implements MediaPlayer.OnCompletionListener {
	MainGameScene game;
	AudioManager audioManager = null;
	int           maxVolume;
	final int     maxSounds = 38;
	public boolean[] loaded; 
	public MediaPlayer[] players = new MediaPlayer[maxSounds];
	/**
	 * Index 0 holds the last effect id and index 1 the current music id; -1 means none.
	 */
	public int[] activeIds = new int[2];
	public int sfxVolume, musicVolume;
	public int volumePercent;
	/** Saved with the levels in TZ2.cfg; nothing reads it back. */
	public int configVersion;
	
	public SoundPlayer() {
		loaded = new boolean[maxSounds];
		musicVolume = sfxVolume = 50;
	}
	private void applyVolume(int i) {
		if (players[i] != null) {
			final int level = players[i].isLooping() ? musicVolume : sfxVolume;
			// Example: musicVolume 50 with volumePercent 60 gives 50 * 0.6 / 100 = 0.3 on both
			// channels.
			float vol = level * (volumePercent / 100f) / 100f;
			players[i].setVolume(vol, vol);
		}
	}
	public final void refreshVolumes() {
		for (int i = 0; i < players.length; i++)
			applyVolume(i);
	}
	/** Back to the default levels, before saved ones are read or a new game starts. */
	public final void init() {
		musicVolume = sfxVolume = 50;
	}
	public final void init(MainGameScene game) {
		this.game = game;
		audioManager = (AudioManager)GameView.context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	public final void setPaused(boolean paused) {
		if (!paused)
			syncSystemVolume();	// Sync with system volume
		for (int i = 0; i < players.length; i++)
			if (players[i] != null && players[i].isLooping()) {
				if (paused) {
					if (players[i].isPlaying()) {
						players[i].seekTo(0);
						players[i].pause();
					}
				} else if (activeIds[1] == i) {
					applyVolume(i);
					players[i].start();
				}
			}		
	}
	public final void stopAll() {
		for (int i = 0; i < players.length; i++)
			stopSound(i);
		for (int i = 0; i < 2; i++)
			activeIds[i] = -1;
	}
	public final void stopSound(int id) {
		// Rewinding and pausing instead of stopping lets start play the sound again without
		// preparing it first.
		if (players[id] != null && players[id].isPlaying()) {
			players[id].seekTo(0);	// Rewind fully
			players[id].pause();
		}
	}   
	public final void playSound(int id, boolean music) {
		int type = music ? 1 : 0;
		// Nothing plays while the keyguard restricts input, while volumePercent is 0, or while the
		// sound's category level is 0.
		if (!GameView.keyguardManager.inKeyguardRestrictedInputMode() && volumePercent > 0) {
			if ((sfxVolume == 0 && type == 0) || (musicVolume == 0 && type == 1))
				return;
			if (players[id] == null) {
				try {
					// Sound resources are consecutive raw resource ids
					players[id] = MediaPlayer.create(GameView.context, 2130968576 + id);
				} catch (Exception e) {
					System.out.println(e.getStackTrace());
					activeIds[type] = -1;
					return;
				} 
			}
			// A request for music that is already playing keeps it going instead of restarting it.
			if (music && (activeIds[type] == id && players[id].isPlaying()))
				return;
			activeIds[type] = id;
			// The looping flag is how applyVolume and setPaused tell music from effects.
			if (players[id].isLooping() != music)
				players[id].setLooping(music);
			applyVolume(id);
			players[id].start();			
		}
	}
	public final void syncSystemVolume() {
		int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A muted stream is raised to 1 and written back; for example, 7 of 15 gives volumePercent
		// 46.
		if (newVolume == 0)
			newVolume = 1;
		volumePercent = (newVolume * 100) / maxVolume;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
	}
	public final void release() {
		for (int i = 0; i < players.length; i++)
			if (players[i] != null) {
				players[i].stop();
				players[i].release();
				players[i] = null;
			}
		// The array itself is dropped, so release must be the last call on this object.
		players = null;
	}
	@Override
    public final void onCompletion(MediaPlayer mp) {/*Dont do anything*/}
}
