/*
 * Plays one asset audio track at a time through a single static MediaPlayer, with static calls to
 * start, pause, resume, seek, change volume and stop. All state is static and shared: setContext
 * must come before startSong, and startSong replaces the existing player once the asset opens.
 * Methods that guard against a null player do nothing when no song is loaded.
 */
package org.tordemex.library.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class SongController {
	
	public static MediaPlayer mSongPlayer = null;
	private static Context mContext;
	public final static int BACKWARD_STEP = 5000;
	public final static int FORWARD_STEP = 5000;
	public static String mCurrentSongName = null;
	
	private final static float DEVICE_MAX_VOLUME = 1f;
	
	/**
	 * Volume on a 0 to 100 scale, divided by 100 for MediaPlayer, so 50 becomes 0.5 on each
	 * channel.
	 */
	private static float mVolume = 50;
	
	public static void setVolume(float volume) {
		
		// Stored even when there is no player, so the next startSong applies it.
		mVolume = volume;
		
		if (mSongPlayer != null) {
			mSongPlayer.setVolume(mVolume * 1.0f / 100, mVolume * 1.0f / 100);
		}
	}
	
	public static float getVolume() {
		return mVolume;
	}
	public static void play() {
	}
	
	public static void setContext(Context context) {
		mContext = context;
	}
	
	public static void releaseContext() {
		mContext = null;
		System.gc();
	}
	
	/**
	 * setContext must be called first. The asset is opened before the old player is released, so a
	 * missing file leaves the current song playing. An asset that then fails to load leaves no
	 * player and no song name.
	 */
	public static void startSong(String filePath) {
		AssetFileDescriptor afd = null;
		try {
			afd = mContext.getAssets().openFd(filePath);
			

            if (mSongPlayer != null) {
            	mSongPlayer.release();
            	mSongPlayer = null;
            }
            
            mSongPlayer  = new MediaPlayer();
            mSongPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mSongPlayer.setVolume(mVolume * 1.0f / 100, mVolume * 1.0f / 100);
            
            mSongPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {

					
				}
			});
            afd.close();
            // The data source must be set before prepare, and prepare must finish before start.
            mSongPlayer.prepare();
            mSongPlayer.start();
            
            // Set only after playback starts.
            mCurrentSongName = filePath;
            

        } catch (IOException e) {
        	e.printStackTrace();
        	if (afd != null) {
        		try {
        			afd.close();
        		} catch (IOException closeFailure) {
        		}
        		// Releases the newly created player when loading fails after the asset has opened.
        		stopSong();
        	}
        }
	}
	
	public static void pauseSong() {
		
		if (mSongPlayer != null) {
			mSongPlayer.pause();
		}
	}
	
	public static void restartSong() {
		
		if (mSongPlayer != null) {
			mSongPlayer.start();
		}
	}
	
	public static int getCurrentPosition() {
		
		return (mSongPlayer != null ? mSongPlayer.getCurrentPosition() : 0);
	}
	
	/**
	 * Has no null check, so it needs a loaded song, unlike the guarded calls.
	 */
	public static void setCurrentPosition(int position) {
		mSongPlayer.seekTo(position);
	}
	
	public static void goForward() {
		if (mSongPlayer != null) {
			// Steps 5000 ms ahead but not past the end: at 58000 ms of 60000 it seeks to 60000.
			if (mSongPlayer.getCurrentPosition() + FORWARD_STEP <= mSongPlayer.getDuration()) {
				mSongPlayer.seekTo(mSongPlayer.getCurrentPosition() + FORWARD_STEP);
			} else {
				mSongPlayer.seekTo(mSongPlayer.getDuration());
			}
		}
	}
	
	public static void goBackward() {
		if (mSongPlayer != null) {
			// At 3000 ms a 5000 ms step back would go negative, so it seeks to 0.
			if (mSongPlayer.getCurrentPosition() - BACKWARD_STEP >= 0) {
				mSongPlayer.seekTo(mSongPlayer.getCurrentPosition() - BACKWARD_STEP);
			} else {
				mSongPlayer.seekTo(0);
			}
		}
	}
	
	public static int getTotalLength() {
		
		return mSongPlayer.getDuration();
	}
	
	public static void stopSong() {
		
		// The name is cleared even when no player exists, in which case the call only logs.
		mCurrentSongName = null;
		if (mSongPlayer != null) {
			mSongPlayer.release();
			mSongPlayer = null;
		} else {
			Log.v("Attention", "Stop invalid song");
		}
	}
}
