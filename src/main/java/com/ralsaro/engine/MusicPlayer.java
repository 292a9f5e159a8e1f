/*
 * Plays one looping music asset through MediaPlayer. load stores the asset path, and reload builds
 * a player that prepares asynchronously. onPrepared marks the player ready and starts or stops it
 * according to mPlaying, which records whether playback is wanted. Calls made before preparation
 * only update that flag and the stored volume, which onPrepared then applies.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public class MusicPlayer implements MediaPlayer.OnPreparedListener {

	private final String TAG = "MUSIC";
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	private String mMusicPath = null;
	/**
	 * True only between onPrepared and the next stop, release or reload; MediaPlayer calls are
	 * skipped while it is false.
	 */
	private boolean mInited = false;
	/**
	 * Starts as true, so a freshly loaded track begins once prepared unless stop or pause was
	 * called first.
	 */
	private boolean mPlaying = true;
	private float mVolume = 1.0f;
	private AudioManager mAudioMgr;

	public MusicPlayer(Context context) {
		mContext = context;
		mAudioMgr = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public void load(String path) {
		mMusicPath = path;
		reload();

	}

	public void reload() {

		if (mMusicPath != null)
			try {
				if (mMediaPlayer != null)
					release();

				
				Log.i(TAG, "load music:" + mMusicPath);

				AssetFileDescriptor descriptor = mContext.getAssets().openFd(
						mMusicPath);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				mMediaPlayer
						.setDataSource(descriptor.getFileDescriptor(),
								descriptor.getStartOffset(),
								descriptor.getLength());
				descriptor.close();
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepareAsync();
				mMediaPlayer.setOnPreparedListener(this);
				mInited = false;

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
	}

	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
		mInited = false;
	}

	public void start() {
		// Playback is skipped while other music is active, but mPlaying is still set. A stopped or
		// unprepared player is rebuilt through reload, because a stopped MediaPlayer must be
		// prepared again before it can start.
		if (mAudioMgr != null && !mAudioMgr.isMusicActive()) {
			if(mMediaPlayer!=null && mInited)
				mMediaPlayer.start();
			else
				reload();
			Log.i(TAG,"music start:"+mMusicPath);
		}
		mPlaying = true;

	}

	public void stop() {
		mPlaying = false;
		if (mMediaPlayer != null && mInited)
			mMediaPlayer.stop();
		// Clearing the flag makes the next start reload the asset, whereas pause keeps it so start
		// can resume.
		mInited = false;
		
		Log.i(TAG,"music stop");
	}

	public void pause() {
		mPlaying = false;
		if (mMediaPlayer != null && mInited)
			mMediaPlayer.pause();

	}

	/**
	 * The volume is stored even when the player is not ready, and onPrepared applies it
	 * afterwards.
	 */
	public void setVolume(float volume) {
		try {
			if (mMediaPlayer != null && mInited)
				mMediaPlayer.setVolume(volume, volume);
			mVolume = volume;
		} catch (Exception e) {
			Log.w("Music Player", e);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mInited = true;
		if (mPlaying) {
			mMediaPlayer.start();
		} else {
			// A player that becomes ready after stop or pause is stopped, which also clears
			// mInited, so the setVolume below only stores the value.
			stop();
		}

		setVolume(mVolume);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public float getVolume() {
		return mVolume;
	}

}
