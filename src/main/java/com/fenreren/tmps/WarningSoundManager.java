/*
 * Plays repeating alarm sounds for tire warnings, tracking one warning at a time by tire position
 * and mode. StartWarning compares a report with the tracked position and mode, decides whether the
 * report starts, replaces or stops the alarm, and posts one of two self-rescheduling runnables.
 * Each run releases the current MediaPlayer, creates one for its sound and posts itself again.
 * Sound stops only when both callbacks are removed, as setWarningOnOff(false), Close and a mode 0
 * report for the tracked position do.
 */
package com.fenreren.tmps;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

public class WarningSoundManager {

	/**
	 * warning_sound_index picks from this array for high-pressure alarms and must stay in 0..4, or
	 * flickrWarningCase2 throws ArrayIndexOutOfBoundsException; the other alarms use index 3.
	 */
	public static final int[] warningsoundIds = { R.raw.warning_1,R.raw.warning_2,R.raw.warning_3,R.raw.successbeep, R.raw.errorbeep};
	public int warning_sound_index=0;
	MediaPlayer mediaPlayer;
	Context context;
	private Handler handler = new Handler();
	private String NowWarningPos="";//目前的警告輪胎
	private int NowWarningMode=-1;//目前的警告模式
	private boolean WarningOnOff=false;
	TpmsApplication mApplication;
	
	public WarningSoundManager(Context context,int index,boolean onoff) {
		this.context = context;
		warning_sound_index=index;
		WarningOnOff=onoff;
		mApplication=(TpmsApplication)context.getApplicationContext();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(mediaPlayerCompletionListener);
		mediaPlayer.setOnPreparedListener(mediaPlayerPreparedListener);
		
	}
	
	public void setSoundIndex(int index){
		warning_sound_index=index;
	}
	
	public void setWarningOnOff(boolean onoff){
		WarningOnOff=onoff;
		// Turning warnings off also forgets the tracked warning, so the first report after turning
		// them on again starts from the empty state.
		if(!WarningOnOff){
			NowWarningPos="";
			NowWarningMode=-1;
			handler.removeCallbacks(flickrWarningCase2);
			handler.removeCallbacks(flickrWarningCaseOther);
		}
	}
	
	public void Close(){
		handler.removeCallbacks(flickrWarningCase2);
		handler.removeCallbacks(flickrWarningCaseOther);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	MediaPlayer.OnCompletionListener mediaPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			Log.d("", "onCompletion");
			if (mediaPlayer != null)
				mediaPlayer.release();
		}
	};

	MediaPlayer.OnPreparedListener mediaPlayerPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// Mutes the prepared player when the application's warning flag is off and plays at
			// full volume otherwise.
			if (!mApplication.warning) {
				mp.setVolume(0, 0);
			} else {
				mp.setVolume(1, 1);
			}

		}
	};
	
	public void StartWarning(String pos,int mode){
		// With four sensors, reports for the spare tire position are ignored, and all reports are
		// ignored while warnings are off.
		if(mApplication.sensorcount==4 && pos.equals(TpmsApplication.ST)){
			
		}else{
			if(WarningOnOff){
				switch (mode) {
				case 0://正常
					
					if(NowWarningPos.equals("")){
						
					}else{
						if(NowWarningPos.equals(pos)){
							// The position stays set with mode 0 instead of being cleared, so a
							// warning from any position, this one included, can take over later.
							NowWarningPos=pos;
							NowWarningMode=mode;
							handler.removeCallbacks(flickrWarningCase2);
							handler.removeCallbacks(flickrWarningCaseOther);
						}else{
							
						}
					}
					
					break;
				case 1://低壓
					
					// Low pressure starts the slow beep when nothing is tracked; otherwise it
					// takes over only a slot left in mode 0, so it does not replace an active
					// warning, even one from another tire.
					if(NowWarningPos.equals("")){
						NowWarningPos=pos;
						NowWarningMode=mode;
						handler.postDelayed(flickrWarningCaseOther, 100);
					}else{
						if(NowWarningPos.equals(pos) && NowWarningMode!=0){
							
						}else{
							if(NowWarningMode==0){
								NowWarningPos=pos;
								NowWarningMode=mode;
								handler.removeCallbacks(flickrWarningCase2);
								handler.removeCallbacks(flickrWarningCaseOther);
								handler.postDelayed(flickrWarningCaseOther, 100);
							}else{
								
							}
						}
					}
					
					break;
				case 2://高壓
					
					if(NowWarningPos.equals("")){
						
						
						NowWarningPos=pos;
						NowWarningMode=mode;
						
						handler.postDelayed(flickrWarningCase2, 100);
					}else{
						// High pressure replaces a mode 0 slot or an active mode 1 or 3 warning on
						// another tire, but not another high-pressure warning. Example: tire A in
						// mode 3, then high pressure on B, stops the beep and starts the 5 s alarm
						// for B.
						if(NowWarningPos.equals(pos) && NowWarningMode!=0){
							
						}else{
							if(NowWarningMode==2){
								
							}else{
								NowWarningPos=pos;
								NowWarningMode=mode;
								handler.removeCallbacks(flickrWarningCase2);
								handler.removeCallbacks(flickrWarningCaseOther);
								handler.postDelayed(flickrWarningCase2, 100);
							}
						}
					}
					
					
					break;
				case 3://高溫
					
					if(NowWarningPos.equals("")){
						NowWarningPos=pos;
						NowWarningMode=mode;
						handler.postDelayed(flickrWarningCaseOther, 100);
					}else{
						if(NowWarningPos.equals(pos) && NowWarningMode!=0){
							
						}else{
							if(NowWarningMode==0){
								NowWarningPos=pos;
								NowWarningMode=mode;
								handler.removeCallbacks(flickrWarningCase2);
								handler.removeCallbacks(flickrWarningCaseOther);
								handler.postDelayed(flickrWarningCaseOther, 100);
							}else{
								
							}
						}
					}
					
					break;
				default:
					break;
				}
			}
		}
		
		
	}
	public Runnable flickrWarningCase2 = new Runnable() {
		public void run() {

			if (mediaPlayer != null) {
				mediaPlayer.release();
			}

			mediaPlayer = MediaPlayer.create(context,
					warningsoundIds[warning_sound_index]);
			mediaPlayer.start();

			// Repeats the selected sound every 5 seconds until this callback is removed.
			handler.postDelayed(flickrWarningCase2, 5000);
		}
	};

	public Runnable flickrWarningCaseOther = new Runnable() {
		public void run() {

			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(context,
					warningsoundIds[3]);
			mediaPlayer.start();

			// The fixed sound repeats once a minute.
			handler.postDelayed(flickrWarningCaseOther, 60000);
		}
	};
}
