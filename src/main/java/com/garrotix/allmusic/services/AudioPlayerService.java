/*
 * Runs a bound Android service that owns one static MediaPlayer and plays a list of tracks handed
 * over by clients through PlayerBinder. play() resets the player, sets the track's path and
 * prepares it asynchronously. onPrepared then starts playback if isPlayAfterBuffering is set and
 * clears the buffering flag. onCompletion and onError pick the next index, call play again and
 * broadcast that index under ON_COMPLETE_BROADCAST_ACTION. A foreground notification is shown on
 * play and resume and removed on pause, and a phone-state receiver pauses playback during calls.
 */
package com.garrotix.allmusic.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garrotix.allmusic.PlayerActivity;
import com.garrotix.allmusic.R;
import com.garrotix.allmusic.business.Ultils;
import com.garrotix.allmusic.conf.constants;
import com.garrotix.allmusic.models.Track;

import java.util.ArrayList;
import java.util.Random;

public class AudioPlayerService extends Service implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    /**
     * Static, so clients can reach it without the binder; it is created in onCreate and released
     * in onDestroy, and most methods here call it without a null check.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Both flags are read only by onCompletion to choose the next index.
     */
    boolean isRepeat, isShuffle;
    ArrayList<Track> tracks;
    /**
     * One broadcast intent is reused for every notification to clients, and its track index extra
     * is overwritten on each send.
     */
    Intent intent;
    int trackIndex;
    public static final String ON_COMPLETE_BROADCAST_ACTION = "com.aironmusicplayer.audioplayerService";
    /**
     * True from play() until onPrepared runs; while it is set, getTotalTime reports 0 and
     * onCompletion does nothing.
     */
    boolean isBuffering = false;
    /**
     * play() always sets this back to true, so a client must call setPlayAfterBuffering(false)
     * after play() to have the track prepared without starting.
     */
    public static boolean isPlayAfterBuffering = true;
    private SharedPreferences prefdefault;
    // Binder given to clients
    private final IBinder mBinder = new PlayerBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefdefault = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        intent = new Intent(ON_COMPLETE_BROADCAST_ACTION);

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        // Registered here and unregistered in onDestroy; the two calls must stay paired for the
        // service's lifetime.
        this.registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Player errors are swallowed here so that unregisterReceiver below still runs.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (Exception e) {
        }
        Log.i("DESTROY SERVICE", "destroy");
        unregisterReceiver(receiver);
    }

    public void play(int currentIndex, ArrayList<Track> tracks) {
        try{
            if (mediaPlayer != null) {
                // If is remote file and not connect internet does not do anything
                if (!(tracks.get(currentIndex).getRemote_id() != 0  && !Ultils.isConnectingToInternet(this))) {
                    this.tracks = tracks;
                    trackIndex = currentIndex;
                    buffer = 0;
                    // reset() returns the player to the idle state, which setDataSource requires;
                    // calling it in a started or prepared state throws.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(tracks.get(currentIndex).getPath());
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.prepareAsync();
                    isBuffering = true;
                    isPlayAfterBuffering = true;
                    // showNotification reads tracks and trackIndex, so it must come after they are
                    // assigned above.
                    showNotification();
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
            Log.i("LOAD FILE","ERROR");
        }

    }

    public void pause() {
        try{
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                cancelNotification();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void resume() {
        // A stored "resume" flag set to true makes this call only clear the flag. For example,
        // with the flag set, the first resume() writes false and plays nothing, and the next call
        // starts playback.
        boolean resume = prefdefault.getBoolean("resume", false);
        if (resume) {
            SharedPreferences.Editor edit = prefdefault.edit();
            edit.putBoolean("resume", false);
            edit.commit();
        } else {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    showNotification();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public int getTotalTime() {

        // The duration is only valid once the player is prepared, so 0 is returned while
        // buffering.
        int total = 0;
        // If not buffering
        if (!isBuffering) {
            total = mediaPlayer.getDuration();
        }
        return total;
    }

    public int getElapsedTime() {

        return mediaPlayer.getCurrentPosition();
    }

    public boolean getBuffering() {
        return isBuffering;
    }

    public void setBuffering(boolean isBuffer) {
        isBuffering = isBuffer;
    }

    public boolean getPlayAfterBuffering() {
        return isPlayAfterBuffering;
    }

    public void setPlayAfterBuffering(boolean isPlayAfterBuffer) {
        // The notification follows the flag: it is removed when playback is held back and shown
        // again when it is allowed.
        if (!isPlayAfterBuffer){
            cancelNotification();
        }else {
            showNotification();
        }
        isPlayAfterBuffering = isPlayAfterBuffer;
    }

    public void seek(int index) {
        mediaPlayer.seekTo(index);
    }

    public boolean isPlay() {
        return mediaPlayer.isPlaying();
    }

    public void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    public void setShuffle(boolean isShuffle) {
        this.isShuffle = isShuffle;
    }

    public boolean getRepeat() {

        return isRepeat;
    }

    public boolean getShuffle() {

        return isShuffle;
    }

    public ArrayList<Track> getTrack() {
        return tracks;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    // NOTIFICATION
    private int NOTIFICATION_ID = 111;

    NotificationManager notificationManager;

    public void showNotification() {
        // This needs play() to have set tracks and trackIndex, because the title and artist are
        // read from the current track.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                getApplicationContext());

        Intent intent = new Intent(this, PlayerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                0);

        notificationBuilder.setContentTitle(tracks.get(trackIndex).getTitle())
                .setContentText(tracks.get(trackIndex).getArtist())
                .setSmallIcon(R.drawable.ic_small_logo)
                .setContentIntent(contentIntent);

		Notification notification = notificationBuilder.build();
		notificationManager.notify(NOTIFICATION_ID, notification);
		// Posting with the same id that startForeground uses means stopForeground(true) in
		// cancelNotification removes this notification as well.
		startForeground(NOTIFICATION_ID, notification);

    }

    public void cancelNotification() {
        stopForeground(true);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Play next track
        try {
            // A completion that arrives while a new source is still preparing is ignored, so the
            // index is not advanced twice.
            if (!isBuffering) {
                // A track played to its end clears the count of failures.
                fail_cnt = 0;
                tracks.get(trackIndex).setSelected(false);
                // Update track index
                if (!isRepeat) {
                    if (!isShuffle) {
                        // With 5 tracks, index 4 wraps to 0; any other index moves up by one.
                        if (trackIndex == tracks.size() - 1) {
                            trackIndex = 0;
                        } else
                            trackIndex++;
                    } else {
                        int min = 0;
                        int max = tracks.size() - 1;
                        Random rand = new Random();

                        // nextInt(size) gives 0 to size-1, so the same track can be picked again.
                        trackIndex = rand.nextInt((max - min) + 1) + min;
                    }
                }
                tracks.get(trackIndex).setSelected(true);

                // set if is repeat then
                // repeat current song else play next song
                if (isRepeat) {
                    // Repeat restarts the already prepared source in place, without going through
                    // play() and buffering again.
                    mp.seekTo(0);
                    mp.start();
                } else {
                    play(trackIndex, tracks);
                }
                // The index is sent as a String, so receivers must parse it.
                intent.putExtra(constants.TRACK_INDEX_KEY, "" + trackIndex);
                // Notify clients of the current track index
                sendBroadcast(intent);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isPlayAfterBuffering) {
            try {
                mediaPlayer.start();
            } catch (Exception ex) {
            }
        }
        // Cleared even when playback is held back, so getTotalTime and onCompletion work for a
        // track that is prepared but paused.
        isBuffering = false;

    }

    private int buffer;

    /**
     * percent is the amount of the stream already downloaded, from 0 to 100, and play() resets it
     * to 0 for each new track.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Store number of buffering percent
        buffer = percent;
    }

    public int getBufferingDownload() {
        return buffer;
    }

    private int fail_cnt = 0;
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // An index equal to the list size wraps to the first track. Otherwise the same track is
        // retried, and only the sixth consecutive failure moves on to the next index, which wraps
        // to the first after the last.
        if (tracks != null && trackIndex == tracks.size()){
            trackIndex = 0;
        }else{
            fail_cnt++;
            if (fail_cnt > 5) {
                fail_cnt = 0;
                trackIndex = (trackIndex + 1) % tracks.size();
            }
        }
        // Returning true below marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        play(trackIndex, tracks);
        intent.putExtra(constants.TRACK_INDEX_KEY, "" + trackIndex);
        // Notify clients of the current track index
        sendBroadcast(intent);
        return true;
    }

    // Handle incoming phone call
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Any state other than idle, such as ringing or off-hook, pauses playback, and idle
            // calls resume(), which may only clear the stored "resume" flag.
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // call ended, play again
                resume();
            } else {
                // pause media when phone call
                pause();
            }
        }
    };

    /**
     * Class used for the client Binder.
     */
    public class PlayerBinder extends Binder {
        /**
         * Clients that bind to the service use this instance to call play, pause, seek and the
         * getters directly.
         */
        public AudioPlayerService getService() {
            // Return this service instance so clients can call public methods
            return AudioPlayerService.this;
        }
    }
}
