package com.garrotix.allmusic.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.garrotix.allmusic.DownloadProgressActivity;
import com.garrotix.allmusic.R;
import com.garrotix.allmusic.business.Ultils;
import com.garrotix.allmusic.conf.constants;
import com.garrotix.allmusic.dals.HistoryDal;
import com.garrotix.allmusic.models.Track;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

public class AudioDownloaderService extends IntentService {

	public static final String BROADCAST_ACTION = "com.aironmusicplayer.audiodownloaderService";
	public static final String STOP_TRACK_KEY = "STOP_TRACK";
	public static final String GET_TRACKS_KEY = "GET_TRACKS_KEY";
	public static final String FILE_PATH_KEY = "FILE_PATH_KEY";
	public static final String SEND_TRACK_KEY = "SEND_TRACK_KEY";
	public static final int NOTIFICATION_ID = 150;
	public static final String DOWNLOAD_STATE = "ERROR_DOWNLOAD";
	public static final String CURRENT_ID_KEY = "CURRENT_ID_KEY";
	public static final String PERCENT_KEY = "PERCENT_KEY";
	public static final int OK_CODE = 0;
	public static final int NO_NETWORK_CODE = 1;
	public static final int FILE_NOT_FOUND_CODE = 2;
	public static final int CANCEL_DOWNLOAD_CODE = 3;
	Track globalTrack;
	NotificationManager notifyManager;
	NotificationCompat.Builder builder;
	Intent intent;		
	InputStream input;
	OutputStream output;
	Track track;
	int downloadedPercent;
	private ArrayList<Integer> stopList = new ArrayList<Integer>();
	private ArrayList<Track> inQueueDownload = new ArrayList<Track>();

	ArrayList<Track> tracks;
	String filePath = "";
	String albumPath = "";
	String fileName = "";
	String lyrics = "";
	String album_name="";
	private Handler mHandler;
	public AudioDownloaderService(String name) {
		super(name);
	}

	/**
	 * The no-argument constructor is the one the system uses to create the service. It runs on the
	 * main thread, so mHandler is bound to the main looper, as toasts need.
	 */
	public AudioDownloaderService() {
		super("");
		mHandler = new Handler();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Runs on the main thread as soon as each intent arrives, before it is queued for
	 * onHandleIntent, so queue and stop-list changes apply even while another download is running
	 * on the worker thread.
	 */
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {

		// The stop extra is handled before the send extra, so one intent can cancel one track and
		// queue another. The position is an index into inQueueDownload as last broadcast by
		// sendUpdateUI, and removing it shifts every later index down by one. A position past the
		// end of the queue, from a list the worker has since shortened, is ignored.
		if (intent.hasExtra(STOP_TRACK_KEY) && intent.getExtras().getInt(STOP_TRACK_KEY) < inQueueDownload.size()) {
			int position = intent.getExtras().getInt(STOP_TRACK_KEY);
			stopList.add(inQueueDownload.get(position).getRemote_id());
			inQueueDownload.remove(position);
		}

		if (intent.hasExtra(SEND_TRACK_KEY)) {
			Track track = intent.getParcelableExtra(SEND_TRACK_KEY);
			Log.i("ADD TRACK TO QUEUE",""+track.getRemote_id());
			inQueueDownload.add(track);
		}

		if (intent.hasExtra(GET_TRACKS_KEY)) {
			sendUpdateUI();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * send broadcast with the current download queue
	 */
	private synchronized void sendUpdateUI() {
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra(constants.TRACKS_KEY, inQueueDownload);
		sendBroadcast(intent);
	}

	/**
	 * check stop list contain this track or not
	 * @param stopLists current stoplist in the queue
	 * @param remote_id current downloading track
	 * @return index of the track in the stop list, or -1 if it is not there
	 */
	private synchronized int findItemById(ArrayList<Integer> stopLists, int remote_id) {
		for (int i = 0; i < stopLists.size(); i++) {
			// Returns the first matching index; duplicates in the stop list are not merged.
			if (stopLists.get(i).intValue() == remote_id)
				return i;
		}
		return -1;
	}

	/**
	 * download the album thumbnail and the MP3 file, then tag the MP3 with
	 * artist, album, lyrics and cover
	 * 
	 * @param track track to download
	 */
	private void downloadFile(Track track) {
		filePath = "";
		if (Ultils.isConnectingToInternet(this)) {
			globalTrack = track;
			int timer = 0;
			notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			builder = new NotificationCompat.Builder(this);
			intent = new Intent(AudioDownloaderService.this,
					DownloadProgressActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(
					AudioDownloaderService.this, 0, intent, 0);
			builder.setContentTitle(globalTrack.getTitle())
					.setContentText(
							getResources()
									.getString(R.string.download_in_progress))
					.setSmallIcon(R.drawable.ic_download)
					.setContentIntent(contentIntent);
			builder.setProgress(0, 0, true);
			notifyManager.notify(NOTIFICATION_ID, builder.build());

			if (globalTrack.getLyric() != null) {
				lyrics = globalTrack.getLyric();
				Log.e("lyrics ################## : ", lyrics);
			}

			// trying connect to server to download the album thumb
			try {
				URL url = new URL(globalTrack.getThumb());
				int pos = url.toString().lastIndexOf(".");
				String ext = url.toString().substring(pos+1);

				// this will be used to reach the album thumb
				URLConnection conection = null;
				try {
					conection = url.openConnection();
				} catch (Exception e) {
					Log.i("CANOT OPEN CONNEC", "CANNOT OPEN CONNECTION");
				}
				try {
					conection.connect();
				} catch (Exception e) {
					Log.i("CANOT CONNECT", "CANNOT CONNECT");
				}

				// this will be used in reading the data from the internet
				int lenghtOfFile = conection.getContentLength();

				// then save them to sdcard
				try {
					// create folder download

					if (Ultils
							.createDirOnSDCard(getResources().getString(
									R.string.download_folder))) {

						// this will be used to write the downloaded data
						// into the file we created
						input = new BufferedInputStream(url.openStream(),
								8192);
						// Splits on a literal pipe: "Singer|Album" gives album "Album". With no
						// pipe, the album stays empty.
						String[] artist_temp = globalTrack.getArtist().split("[|]");
						if(artist_temp.length>1){
							album_name = artist_temp[1];
						}else{
							album_name ="";
						}
						albumPath = Environment.getExternalStorageDirectory()
								+ "/"
								+ getResources().getString(
										R.string.download_folder) + "/"
								+ globalTrack.getRemote_id() + "." + toFileNamePart(ext);
						// path to where the file is saved
						output = new FileOutputStream(albumPath);
						byte data[] = new byte[1024];
						long total = 0;
						// count for write the file
						int count;

						// now reading the data
						while ((count = input.read(data)) != -1) {

							// The stop list is checked once per chunk read, which is how a stop
							// request from onStartCommand reaches the copy loop on the worker
							// thread.
							int index = findItemById(stopList,
									globalTrack.getRemote_id());
							timer++;
							if (index >= 0) {
								synchronized (this) { stopList.remove(index); }
								File file = new File(albumPath);
								file.delete();
								builder.setContentText(getResources()
										.getString(R.string.download_cancel));
								notifyManager.cancel(NOTIFICATION_ID);
								// stop download
								output.flush();
								output.close();
								input.close();
								Log.i("CANCEL DOWNLOAD", "CANCEL DOWNLOAD");
								synchronized (this) { inQueueDownload.remove(globalTrack); }
								sendUpdateUI();

								// Cancelling during the thumbnail returns from the whole method,
								// so the MP3 is never fetched and no result broadcast or history
								// entry is made.
								return;
							} else {
								total += count;
								// publishing the progress....
								downloadedPercent = (int) ((total * 100) / lenghtOfFile);
								// writing the file
								output.write(data, 0, count);
								if (timer >= 1000) {
									timer = 0;
								}
							}

						}

						// release resource
						output.flush();
						output.close();
						input.close();

						synchronized (this) { inQueueDownload.remove(globalTrack); }
					}
				} catch (Exception e) {
					Log.e("ERROR DOWNLOAD", "error download");
					try {
						File file = new File(albumPath);
						file.delete();
						output.close();
						input.close();
					} catch (Exception fe) {
					}
					synchronized (this) { inQueueDownload.remove(globalTrack); }

				}

			} catch (Exception e) {
				// Thumbnail failures only remove the partial file; the MP3 download below still
				// runs.
				synchronized (this) { inQueueDownload.remove(globalTrack); }
				try {
					File file = new File(albumPath);
					file.delete();
				} catch (Exception fe) {
				}
			}

			// The thumbnail stage has taken the track off the queue; the progress screen is told
			// before the MP3 starts, so its positions match the queue again.
			sendUpdateUI();
			// trying connect to server to downloadmp3
			try {
				URL url = new URL(globalTrack.getPath());

				// this will be used to reach the audio file
				URLConnection conection = null;
				try {
					conection = url.openConnection();
				} catch (Exception e) {
					Log.i("CANOT OPEN CONNEC", "CANNOT OPEN CONNECTION");
				}
				try {
					conection.connect();
				} catch (Exception e) {
					Log.i("CANOT CONNECT", "CANNOT CONNECT");
				}

				// this will be used in reading the data from the internet
				int lenghtOfFile = conection.getContentLength();

				// then save them to sdcard
				try {
					// create folder download

					if (Ultils.createDirOnSDCard(getResources().getString(
							R.string.download_folder))) {

						// this will be used to write the downloaded data
						// into the file we created
						input = new BufferedInputStream(url.openStream(),
								8192);
						// The part before the first pipe is the artist, used both in the file name
						// and in the tag.
						String artist = globalTrack.getArtist().split("[|]")[0];
						// Named title_artist.mp3, e.g. "Song_Singer.mp3", so two tracks with the
						// same title and artist write to the same file.
						filePath = Environment.getExternalStorageDirectory()+ "/"
								+ getResources().getString(R.string.download_folder) + "/"
								+ toFileNamePart(globalTrack.getTitle())+"_"+toFileNamePart(artist)+"." +"mp3";
						
						// path to where the file is saved
						output = new FileOutputStream(filePath);
						byte data[] = new byte[1024];
						long total = 0;
						// count for write the file
						int count;

						// now reading the data
						while ((count = input.read(data)) != -1) {

							int index = findItemById(stopList,
									globalTrack.getRemote_id());
							timer++;
							if (index >= 0) {
								synchronized (this) { stopList.remove(index); }
								File file = new File(filePath);
								file.delete();
								builder.setContentText(getResources()
										.getString(R.string.download_cancel));
								notifyManager.cancel(NOTIFICATION_ID);
								// stop download
								output.flush();
								output.close();
								input.close();
								Log.i("CANCEL DOWNLOAD", "CANCEL DOWNLOAD");
								synchronized (this) { inQueueDownload.remove(globalTrack); }

								sendUpdateUI();
								intent = new Intent(BROADCAST_ACTION);
								intent.putExtra(DOWNLOAD_STATE, CANCEL_DOWNLOAD_CODE);
								intent.putExtra(CURRENT_ID_KEY, globalTrack);
								intent.putExtra(PERCENT_KEY, 0);
								sendBroadcast(intent);
								updateDownloadState(0, globalTrack);
								return;
							} else {
								total += count;
								// publishing the progress; with no length from the server it stays 0
								downloadedPercent = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;
								// writing the file
								output.write(data, 0, count);
								// The notification and progress broadcast are sent at most once
								// per 1000 reads of up to 1024 bytes each. The timer is not reset
								// between the thumbnail and MP3 loops.
								if (timer >= 1000) {
									timer = 0;
									// update status foreground
									builder.setContentText(downloadedPercent
											+ " %");
									builder.setProgress(100, downloadedPercent,
											false);
									notifyManager.notify(NOTIFICATION_ID,
											builder.build());
									intent = new Intent(BROADCAST_ACTION);
									intent.putExtra(CURRENT_ID_KEY, globalTrack);
									intent.putExtra(PERCENT_KEY, downloadedPercent);
									sendBroadcast(intent);
								}
							}

						}

						// release resource
						builder.setContentText(getResources().getString(R.string.download_ok));
						notifyManager.cancel(NOTIFICATION_ID);
						output.flush();
						output.close();
						input.close();
						
						synchronized (this) { inQueueDownload.remove(globalTrack); }
						
						Uri mp3uri = Uri.fromFile(new File(filePath));
						Uri albumuri = Uri.fromFile(new File(albumPath));
						File mp3File = new File(mp3uri.getPath());
						File albumFile = new File(albumuri.getPath());
						 // Below API 19 no tag is written; the thumbnail is only deleted.
						 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							 try {
								 File file = new File(albumPath);
								 file.delete();
							 } catch (Exception fe) {
							}
						 }else{
						        try {
									TagOptionSingleton.getInstance().setAndroid(true);
									AudioFile f = AudioFileIO.read(mp3File);
									// Replaces any existing tag on the file with a fresh ID3v2.3
									// tag.
									f.setTag(new ID3v23Tag());
									Tag tag = f.getTag();
									tag.setField(FieldKey.ARTIST, artist);
									tag.setField(FieldKey.ALBUM, album_name);
									tag.setField(FieldKey.LYRICS, lyrics);
									// Uses the thumbnail downloaded above as cover art; the
									// finally block deletes it whether tagging succeeds or not.
									Artwork cover = ArtworkFactory.createArtworkFromFile(albumFile);
									tag.setField(cover);
									AudioFileIO.write(f);
									f.commit();
								} catch (Exception ex) {
									ex.printStackTrace();
								}finally{								
									 try {
										 File file = new File(albumPath);
										 file.delete();
									 } catch (Exception fe) {
									 }
								}


						 }
						sendUpdateUI();
						intent = new Intent(BROADCAST_ACTION);
						// Result broadcasts carry DOWNLOAD_STATE (OK_CODE, NO_NETWORK_CODE or
						// CANCEL_DOWNLOAD_CODE); progress broadcasts carry only CURRENT_ID_KEY and
						// PERCENT_KEY.
						intent.putExtra(DOWNLOAD_STATE, OK_CODE);
						intent.putExtra(CURRENT_ID_KEY, globalTrack);
						intent.putExtra(FILE_PATH_KEY, filePath);		
						// Flag 1 records a finished download; every cancel and failure path
						// records 0.
						updateDownloadState(1, globalTrack);
						sendBroadcast(intent);
					}

				} catch (Exception e) {
					Log.e("ERROR DOWNLOAD", "error download");
					notifyManager.cancel(NOTIFICATION_ID);

					intent = new Intent(BROADCAST_ACTION);
					intent.putExtra(CURRENT_ID_KEY, globalTrack);
					intent.putExtra(DOWNLOAD_STATE, NO_NETWORK_CODE);
					synchronized (this) { inQueueDownload.remove(globalTrack); }
					sendBroadcast(intent);
					updateDownloadState(0, globalTrack);
					sendUpdateUI();

					try {
						File file = new File(filePath);
						file.delete();
						output.close();
						input.close();
					} catch (Exception fe) {
					}
				}

			} catch (Exception e) {
				notifyManager.cancel(NOTIFICATION_ID);
				intent = new Intent(BROADCAST_ACTION);
				// Here CURRENT_ID_KEY carries the remote id, while the other result broadcasts
				// carry the Track itself, so receivers may get either.
				intent.putExtra(CURRENT_ID_KEY, globalTrack.getRemote_id());
				intent.putExtra(DOWNLOAD_STATE, NO_NETWORK_CODE);
				updateDownloadState(0, globalTrack);
				synchronized (this) { inQueueDownload.remove(globalTrack); }
				sendBroadcast(intent);
				sendUpdateUI();
				try {
					File file = new File(filePath);
					file.delete();
				} catch (Exception fe) {
				}
			}
			

		} else {
			globalTrack = track;
			notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				File file = new File(filePath);
				file.delete();
			} catch (Exception fe) {
			}
			notifyManager.cancel(NOTIFICATION_ID);
			intent = new Intent(BROADCAST_ACTION);
			intent.putExtra(CURRENT_ID_KEY, globalTrack.getRemote_id());
			intent.putExtra(DOWNLOAD_STATE, NO_NETWORK_CODE);
			synchronized (this) { inQueueDownload.remove(globalTrack); }
			updateDownloadState(0, globalTrack);
			sendBroadcast(intent);
			sendUpdateUI();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("ON HANDLER - DOWNLOADER - SERVICES", "handler service");

		// Intents are handled one at a time on the worker thread, so downloads run one after
		// another. A track whose remote id is already in the stop list is skipped. Each stop is
		// used up by the download it skips or cancels, so the track can be asked for again.
		if (intent.hasExtra(SEND_TRACK_KEY)) {
			track = intent.getParcelableExtra(SEND_TRACK_KEY);
			int proceed = findItemById(stopList, track.getRemote_id());
			if (proceed < 0)
				downloadFile(track);
			else
				synchronized (this) { stopList.remove(proceed); }
		}
	}

	/*
	 * turn a value into a single file name component
	 */
	private static String toFileNamePart(String value) {
		// String.valueOf turns null into "null". Replacing separators and NUL keeps the value to
		// one path segment, e.g. "AC/DC" becomes "AC_DC".
		return String.valueOf(value).replace('/', '_').replace('\\', '_')
				.replace('\0', '_');
	}

	/*
	 * update status download to db
	 */
	private void updateDownloadState(int flag, Track track) {
		// Opens and closes its own database connection on every call.
		HistoryDal historyDal = new HistoryDal(this);
		historyDal.getConnect();
		historyDal.insertTrack(track, flag);
		historyDal.close();
	}

	// Shows a long toast centred on the screen
	public class DisplayToast implements Runnable {
		private final Context mContext;
		String mText;

		public DisplayToast(Context context, String text) {
			mContext = context;
			mText = text;
		}

		public void run() {
			Toast toast = Toast.makeText(mContext, mText, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

}
