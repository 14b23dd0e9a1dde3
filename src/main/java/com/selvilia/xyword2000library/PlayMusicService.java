/*
 * Reads a queue of audio entries one at a time through a single MediaPlayer, repeating each entry
 * and each pass as the counters in XYWordUtilities require. setArrayList (or doClickReadAll) loads
 * an entry and posts delayedRead, which starts playback; the finishPlaying completion listener
 * then chooses to replay the entry, advance, jump back to a word's first entry, wrap the list or
 * stop, and posts delayedRead again. The read index, the two repeat counters, the read mode and
 * mDelayedReadHandler are shared by all of these, and a non-null handler also marks a start as
 * pending. Any volume lowered by adjustVolume is put back by restoreVolume, which completion,
 * stopAudio and onDestroy call.
 */
package com.selvilia.xyword2000library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.DictionaryData;

import java.io.IOException;
import java.util.ArrayList;

/*
 * Local bound service that reads a list of word / sentence audio entries one after another,
 * repeating them as configured in XYWordUtilities and reporting progress to the parent
 * through a DataPassListener.
 */
public class PlayMusicService extends Service {
	/**
	 * One player is reused for every entry: setVoiceFile creates it on first use and afterwards
	 * stops and resets it rather than making a new one.
	 */
	MediaPlayer m_player = null;
	/**
	 * Index in m_arrayReadIndex of the entry now loaded; -1 means no list read is running, which
	 * finishPlaying routes to the mode-4 branch and doClickReadAll treats as idle.
	 */
	private int m_nNextReadIndex = -1;
	/**
	 * Completed plays of the current entry, compared with XYWordUtilities.m_iWordSentReadingTimes
	 * to decide on a replay.
	 */
	int m_iWordSentReadingTimes = 0;
	/**
	 * Passes counted over the whole list in modes 0 and 3, over one word's block of entries in
	 * mode 2, and over the single entry in mode 4, each compared with
	 * XYWordUtilities.m_iUnitReadingTimes.
	 */
	int m_iUnitReadintTimes = 0;
	/**
	 * List index where the current word's block starts; restartReadAtIndex jumps back here in mode
	 * 2 and mode 4 replays this entry.
	 */
	int m_iStartReadIndexOfWord = 0;
	/**
	 * Word number taken from the fourth ";;" field of a mode-2 entry; when the next entry carries
	 * a different number, a new word's block begins.
	 */
	int m_iCurSelectedRow_WordList = 0;
	/**
	 * Music-stream volume saved by adjustVolume, never below 5, and written back by restoreVolume.
	 */
	int m_iSaveVolumeLevel;
	/**
	 * Milliseconds between preparation and the playback-rate change; 0 when the rate is left
	 * alone.
	 */
	long m_timeDelayToSetRate = 0;
	/**
	 * When true, reading wraps to the first entry at the end of the list instead of finishing.
	 */
	boolean m_bPlayLoop = false;
	boolean m_bReadAllForSingleWord = false;
	private int m_iReadAllMode;
	boolean m_bParentIsActive = true;	//-- parent activity is active
	/**
	 * Set by readAndSetVoiceFile for an entry with text after ';', and read by adjustVolume when
	 * that entry starts.
	 */
	boolean m_bAdjustVolume = false;
	/**
	 * True only between adjustVolume and restoreVolume, so a restore without a prior lowering, or
	 * a second restore, changes nothing.
	 */
	private boolean m_bVolumeLowered = false;
    /**
     * Private copy of the caller's list; each entry holds fields joined by "^^" or ";;", the first
     * being the voice ID.
     */
    ArrayList<String> m_arrayReadIndex = new ArrayList<String>();
    boolean m_bReadyToRead = false;
    /**
     * Left and right player volume passed to MediaPlayer.setVolume.
     */
    private float m_fVolume = 1f; //default is 1, max

    /**
     * Word number read by goNextWord; when empty, goNextWord does nothing and returns false.
     */
    String m_sWordIndex = "";
	private static final String TAG = "SONG SERVICE";

	private static final String ACTION_PLAY = "PLAY";
	private DataPassListener mDataPassListener;
	/**
	 * Holds the pending delayedRead start. Every site that schedules removes the old callback and
	 * drops the old handler first, so at most one start is queued, and isPlaying counts a queued
	 * start as playing.
	 */
	private Handler mDelayedReadHandler = null;
	/**
	 * Cancelled together with mDelayedReadHandler in stopAllAudioActions.
	 */
	private Handler mDelayedReadAllHandler = null;
	Context m_context = this;
	
	/**
	 * Created in onCreate and returned by onBind, so bound clients reach this service's public
	 * methods through getService.
	 */
	public SimpleBinder sBinder;
	
	@Override
	public IBinder onBind(Intent intent) {
		return sBinder;
	}
	
	/**
	 * Binder whose getService hands clients this running service instance.
	 */
	public class SimpleBinder extends Binder{
		//This function returns the instance of 
		//This service and any public method can be called from here
		
		public PlayMusicService getService(){
			return PlayMusicService.this;
		}
	}
	
	@Override
	public void onCreate() {
		sBinder = new SimpleBinder();
	}
	
	@Override
	public void onDestroy() {
		restoreVolume();
		if (m_player != null) {
			if (m_player.isPlaying()) {
				m_player.stop();
			}
			m_player.release();		
			m_player = null;
		}
	}	
	
	@Override
	public void onStart(Intent intent, int startId) {
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY; // run until explicitly stopped.
	}
	
	/**
	 * Resets both repeat counters but leaves the read index and any pending start;
	 * stopAllAudioActions clears those too.
	 */
	public void stopAudio() {
        if (m_player != null) {
        	restoreVolume();
        	m_player.stop();
        }

        m_iWordSentReadingTimes = 0;
        m_iUnitReadintTimes = 0;
    }
    /**
     * Pausing does not cancel a pending delayedRead, so a start already scheduled will still run.
     */
    public void pauseAudio() {
        if (m_player != null) {
        	m_player.pause();
        }
        
    }
    
    private void stopPlaying() {
        if (m_player != null && m_player.isPlaying()) {
        	m_player.stop();
        }
    }
    
    /**
     * The int is widened to float, stored, and applied to both channels of the current player if
     * one exists.
     */
    public void setAudioVolume(int fVolume) {
    	m_fVolume = fVolume;
    	if (m_player != null) {
    		m_player.setVolume(m_fVolume, m_fVolume);
    	}
    }
    
    public boolean setVoiceFile(final Context context, final String sFileName, long delay) {
		return setVoiceFile(context, sFileName, true, delay);
    }
	/**
	 * Returns true only when the file exists under XYWordUtilities.FILE_PATH and prepare()
	 * succeeds; any caught exception returns false. With a rate change asked for and m_iReadSpeed
	 * not 1, the delay is kept at least 1 ms: delay 500 sets the rate 500 ms after preparation,
	 * delay 0 sets it after 1 ms.
	 */
	public boolean setVoiceFile(final Context context, final String sFileName, final boolean bSetReadingRate, long delay) {
        // reset() returns an existing player to the idle state so setDataSource can be called
        // again.
        if (m_player == null) {
        	m_player = new MediaPlayer();
        } else {
        	if (m_player.isPlaying()) {
        		m_player.stop();
        	}
        	m_player.reset();
        }
		String sFileNameAndFullPath = new String(XYWordUtilities.FILE_PATH + sFileName);
    	// When the file is missing the player stays reset with no data source and false is
    	// returned.
    	if (FileLib.isFileExsist(sFileNameAndFullPath)) {
    		m_bReadyToRead = false;
    		m_timeDelayToSetRate = 0;
    		try {
    			m_player.setDataSource(sFileNameAndFullPath);
    			if (bSetReadingRate == true && XYWordUtilities.m_iReadSpeed != 1) {
    				if (delay > 0) {
        				m_timeDelayToSetRate = delay;
    				}else {
    					m_timeDelayToSetRate = 1;	//-- Usually this parameter should be non-zero
    				}
        			m_player.setOnPreparedListener(preparedListener);
    			}else {
    				// This file gets a listener that does nothing, so no rate change is scheduled
    				// for it.
    				m_player.setOnPreparedListener(nullPreparedListener);
    			}
    			m_player.prepare();
    			return true;
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		} catch (SecurityException e) {
    			e.printStackTrace();
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}

    		return false;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Posts delayedSetRate on a new Handler for the current thread after m_timeDelayToSetRate
     * milliseconds.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
        	new Handler().postDelayed(delayedSetRate, m_timeDelayToSetRate);
        }
    };
    
    private MediaPlayer.OnPreparedListener nullPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {}
    };

    /**
     * Turns the stored speed setting into a speed factor through XYWordUtilities and applies it
     * with setRate.
     */
    private Runnable delayedSetRate = new Runnable() {
		public void run() {
    		float fSpeedFactor = 1f;
    		XYWordUtilities xyUtil = new XYWordUtilities();
    		fSpeedFactor = xyUtil.getReadSpeedFactor(XYWordUtilities.m_iReadSpeed);
    		setRate(fSpeedFactor);
    	}
    };
    
    /**
     * PlaybackParams exist only from API 24 (N), so on older systems this does nothing; any
     * exception from the player is caught and dropped so a failed rate change does not halt
     * reading.
     */
    public void setRate(float fRate) {
    	try {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        		if (m_player != null) {
        			final PlaybackParams param = m_player.getPlaybackParams().setSpeed(fRate);
        			m_player.setPlaybackParams(param);
    			}
        	}
    	}catch(Exception e) {
    	}
    }
    
    /**
     * Uses the text before ';' as the voice ID, fetches that audio into the fixed file
     * "word_audio_file.mp3" and loads it, so every entry overwrites the same file. For "123;x" the
     * ID is "123" and the volume is marked for lowering. The returned full path does not depend on
     * whether loading worked.
     */
    private String readAndSetVoiceFile(String sWord, long delay) {
    	//-- word should only be on the left side of ';'
    	String[] sWordData = OtekLib.OtekStringSplit(sWord, ";");
    	String sWordID = sWordData[0];

		if (sWordData.length > 1) {
			//-- An extra field after ';' lowers the volume while this audio is played.
			m_bAdjustVolume = true;
		}else {
			m_bAdjustVolume = false;
		}
		
		XYWordDataAccess wDataAccess = new XYWordDataAccess(m_context);	
		
		wDataAccess.getVoiceData(sWordID, 1, "word_audio_file.mp3");
		setVoiceFile(m_context, "word_audio_file.mp3", delay);

		return XYWordUtilities.FILE_PATH + "word_audio_file.mp3";
    }

	/**
	 * Starts a new read: resets counters, copies the list, loads the entry at iStartPlayIndex
	 * (which must be a valid index) and posts the start after 500 ms. A null or empty list leaves
	 * m_arrayReadIndex null and schedules nothing.
	 */
	public void setArrayList(ArrayList<String> arrayReadIndex, int readAllMode, int iStartPlayIndex, boolean bPlayLoop,
							 boolean bReadingAllForSingleWord, DataPassListener passData) {
		m_bPlayLoop = bPlayLoop;
		m_iReadAllMode = readAllMode;
		mDataPassListener = passData;
		m_bReadAllForSingleWord = bReadingAllForSingleWord;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
		m_nNextReadIndex = -1;
		
		// The previous list is dropped before the copy, so a new call never mixes entries from two
		// lists.
		if (m_arrayReadIndex != null) {
			m_arrayReadIndex.clear();
			m_arrayReadIndex = null;
		}
		
		if (arrayReadIndex != null && arrayReadIndex.size() > 0) {
			m_arrayReadIndex = new ArrayList<String>(arrayReadIndex);

			m_nNextReadIndex = iStartPlayIndex;
			String sVocabularyList = m_arrayReadIndex.get(m_nNextReadIndex);
			String[] sWordData   = null;
			// "^^" is checked first, so an entry holding both separators is split on "^^".
			if (sVocabularyList.indexOf("^^") >= 0) {
				sWordData = OtekLib.OtekStringSplit(sVocabularyList, "^^");
			}else {
				sWordData = OtekLib.OtekStringSplit(sVocabularyList, ";;");
			}
			String sWordID = sWordData[0];

			// The 500 ms rate delay matches the 500 ms start delay posted below.
			readAndSetVoiceFile(sWordID, 500);

			// Mode 4 loads the entry but sets the index to -1, so its completion goes to the
			// mode-4 branch that replays the entry at m_iStartReadIndexOfWord.
			if (readAllMode == 4) {
				//-- Explain ReadALL mode
				m_iStartReadIndexOfWord = iStartPlayIndex;
				m_nNextReadIndex = -1;
			}
			
			if (readAllMode == 2) {
				m_iStartReadIndexOfWord = m_nNextReadIndex;
				sVocabularyList = m_arrayReadIndex.get(m_iStartReadIndexOfWord);
				// In mode 2 the fourth field must parse as an int, otherwise Integer.parseInt
				// throws NumberFormatException.
				sWordData = sVocabularyList.split(";;");
				if (sWordData.length > 3) {
					m_iCurSelectedRow_WordList = Integer.parseInt(sWordData[3]);
				}
			}

			// Cancels any start left from an earlier list so it cannot fire on the entry just
			// loaded.
			if (mDelayedReadHandler != null) {
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			
			mDelayedReadHandler = new Handler();
			mDelayedReadHandler.postDelayed(delayedRead, 500);

		  }
	}
	
	public void setPlayLoop(boolean bPlayLoop) {
		m_bPlayLoop = bPlayLoop;
	}
	
	public void setParentActive(boolean bParentIsActive) {
		m_bParentIsActive = bParentIsActive;
	}
	
	/**
	 * Reports true during the delay between entries as well, because a queued start leaves
	 * mDelayedReadHandler non-null; with no player it is false.
	 */
	public boolean isPlaying() {
		if (m_player != null && (m_player.isPlaying() || mDelayedReadHandler != null)) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Does nothing until setVoiceFile has created the player.
	 */
	public void setAudioCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		if (m_player != null) {
			m_player.setOnCompletionListener(onCompletionListener);
		}
	}
	
	/**
	 * Clears the handler first so isPlaying stops counting this start as pending, then lowers
	 * volume if the entry asks and attaches finishPlaying before each start.
	 */
	private Runnable delayedRead = new Runnable() {
		public void run() {
			if (mDelayedReadHandler != null) {
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			if (m_player != null) {
				adjustVolume();
				setAudioCompletionListener(finishPlaying);
				m_player.start();
			}
    	}
    };
    
    private Runnable delayedReadAll = new Runnable() {
    	public void run() {
			doClickReadAll();
    	}
    };
    
	/**
	 * Acts as a toggle: a running read (index 0 or more) is stopped; otherwise reading restarts at
	 * entry 0, which requires a non-empty list. The start waits 700 ms instead of 500 when the
	 * speed differs from 1, later than the 500 ms rate change set for the file.
	 */
	private void doClickReadAll() {
		if (m_nNextReadIndex >= 0) {
			//-- Background music is playing (Read All)
			stopAllAudioActions();
		}else {
			stopAllAudioActions();
			
			m_nNextReadIndex = 0;
			
			String sVocabularyList = null;
			String[] sWordData = null;
		
			//-- WordID should be in String format.
			sVocabularyList = m_arrayReadIndex.get(0);
			sWordData = OtekLib.OtekStringSplit(sVocabularyList, ";;");
			String sWordID = sWordData[0];

			readAndSetVoiceFile(sWordID, 500);

			String sTableID = "";

			if (sWordData.length > 1) {
				sTableID = sWordData[1];	//-- TableID
			}
			if (mDelayedReadHandler != null) {
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			long lReadingTimeDelay = 500;
			if (XYWordUtilities.m_iReadSpeed != 1) {
				lReadingTimeDelay = 700;
			}
			mDelayedReadHandler = new Handler();
			mDelayedReadHandler.postDelayed(delayedRead, lReadingTimeDelay);
		}
	}
	
	/**
	 * Runs after every play. Order: restore volume; an index of -1 goes to the mode-4 branch;
	 * otherwise replay the entry until its count reaches the limit, then modes 0 and 3 step
	 * linearly and other modes use the word-block logic. A branch that queues another start clears
	 * bStopAllAudio; otherwise stopAllAudioActions runs last and sets the index to -1.
	 */
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Boolean bStopAllAudio = true;
			// Volume is restored after every play; delayedRead lowers it again for a replay or the
			// next entry that needs it.
			restoreVolume();
			
			if (m_nNextReadIndex != -1) {	//-- Music or sentence of a word
				m_iWordSentReadingTimes++;
				// With a limit of 2, the first completion raises the count to 1 and replays after
				// m_readAllTimeDelay; the second raises it to 2 and moves on.
				if (m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes) {
					//-- Need to read the word or sentence again.
					if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}
					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
					return;
				}
				//-- Set the reading time of a word or sentence to zero.
				//-- Read the next word or sentence in the ArrayList (m_arrayReadIndex)
				if (m_iReadAllMode == 0 || m_iReadAllMode == 3) {		// Word list // Dialog table
					// The per-entry count restarts at zero for the next entry.
					m_iWordSentReadingTimes = 0;
					m_nNextReadIndex++;
					if (m_nNextReadIndex < m_arrayReadIndex.size()) {
						String sVocabularyList = m_arrayReadIndex.get(m_nNextReadIndex);
						String[] sWordData = null;
						if (sVocabularyList.indexOf("^^") >= 0) {
							sWordData = OtekLib.OtekStringSplit(sVocabularyList, "^^");
						} else {
							sWordData = OtekLib.OtekStringSplit(sVocabularyList, ";;");
						}
						String sVoiceID = sWordData[0];
						// Three fields mean voice ID, word ID, table ID; two mean voice ID and
						// table ID with an empty word ID; a single field sends no highlight
						// message.
						if (sWordData.length > 1) {
							String sWordID = "";
							String sTableID = "";
							if (sWordData.length == 3) {
								sWordID = sWordData[1];
								sTableID = sWordData[2];	//-- TableID
							} else {
								sTableID = sWordData[1];	//-- TableID
							}
							// UI messages go out only while the parent is active; mode 3 also
							// sends the sentence index.
							if (m_bParentIsActive == true) {
								if (mDataPassListener != null) {
									Bundle bundle = new Bundle();
									bundle.putString("TableID", sTableID);
									bundle.putString("WordID", sWordID);
									if (m_iReadAllMode == 3) {
										bundle.putInt("SentIndex", m_nNextReadIndex);
										mDataPassListener.passData(this.getClass().getName(), "", "HighlighAndScrollToDialogTable", "", bundle);
									} else {
										mDataPassListener.passData(this.getClass().getName(), "", "HighlighAndScrollToTable", "", bundle);
									}
								}
							}
						}
						// The next file is loaded before the start is queued so delayedRead plays
						// the new entry.
						readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);
						if (mDelayedReadHandler != null) {
							mDelayedReadHandler.removeCallbacks(delayedRead);
							mDelayedReadHandler = null;
						}
						mDelayedReadHandler = new Handler();
						mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
						bStopAllAudio = false;
					} else {
						//-- Reached the end of the list
						m_iUnitReadintTimes++;
						// With a limit of 3 and no loop, passes 1 and 2 wrap to entry 0 and the
						// third end of list finishes.
						if (m_bPlayLoop == true || m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
							//-- Start again from the first entry
							m_nNextReadIndex = 0;
							String sVocabularyList = m_arrayReadIndex.get(0);
							String[] sWordData = null;
							if (sVocabularyList.indexOf("^^") >= 0) {
								sWordData = OtekLib.OtekStringSplit(sVocabularyList, "^^");
							} else {
								sWordData = OtekLib.OtekStringSplit(sVocabularyList, ";;");
							}
							String sVoiceID = sWordData[0];
							readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);
							if (sWordData.length > 1) {
								String sWordID = "";
								String sTableID = "";
								if (sWordData.length == 3) {
									sWordID = sWordData[1];
									sTableID = sWordData[2];	//-- TableID
								} else {
									sTableID = sWordData[1];	//-- TableID
								}
								if (m_bParentIsActive == true) {
									if (mDataPassListener != null) {
										Bundle bundle = new Bundle();
										bundle.putString("TableID", sTableID);
										bundle.putString("WordID", sWordID);
										if (m_iReadAllMode == 3) {
											bundle.putInt("SentIndex", m_nNextReadIndex);
											mDataPassListener.passData(this.getClass().getName(), "", "HighlighAndScrollToDialogTable", "", bundle);
										} else {
											mDataPassListener.passData(this.getClass().getName(), "", "HighlighAndScrollToTable", "", bundle);
										}
									}
								}
							}
							if (mDelayedReadHandler != null) {
								mDelayedReadHandler.removeCallbacks(delayedRead);
								mDelayedReadHandler = null;
							}
							mDelayedReadHandler = new Handler();
							mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
							bStopAllAudio = false;
						} else {
							// The pass count is reset and the parent gets currentTrack equal to
							// the list size; bStopAllAudio stays true, so everything is stopped
							// afterwards.
							m_iUnitReadintTimes = 0;
							if (mDataPassListener != null) {
								Bundle bundle = new Bundle();
								bundle.putInt("currentTrack", m_nNextReadIndex);
								mDataPassListener.passData(this.getClass().getName(), "", "OnCompletionListener", "", bundle);
							}
						}
					}
				} else {
					// Set when restartReadAtIndex has already queued the next start, which skips
					// the normal advance below.
					Boolean bRestart = false;
					if (m_iReadAllMode == 2) {	//-- Play word list
						// Looks at the next entry's word number; if it matches the current word
						// the block goes on through the normal advance.
						if (m_nNextReadIndex + 1 < m_arrayReadIndex.size()) {
							String sNextWord = m_arrayReadIndex.get(m_nNextReadIndex + 1);
							String sTemp[] = sNextWord.split(";;");
							String sWordIndex = "";
							if (sTemp.length > 3) {
								sWordIndex = sTemp[3];
							}
							// A next entry without a fourth field gives an empty number and counts
							// as the end of the block.
							if (sWordIndex.length() > 0 && Integer.parseInt(sWordIndex) == m_iCurSelectedRow_WordList) {	//-- If it is the same word, continue the process, no need to set the selection of the table
							} else {
								//-- It reaches the end of all dialog sentences of one word, so ready to read the next sentence.
								m_iWordSentReadingTimes = 0;
								// The block pass is counted; below the limit reading jumps back to
								// the block start, and at the limit it jumps back only when one
								// word is looped, otherwise it falls through into the next word.
								m_iUnitReadintTimes++;
								if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
									bRestart = true;
									bStopAllAudio = false;
									restartReadAtIndex(m_iStartReadIndexOfWord);
								} else {
									if (m_bReadAllForSingleWord == true && m_bPlayLoop == true) {
										//-- When this variable is set to "true", only one word will be read and play loop is enabled.
										bRestart = true;
										bStopAllAudio = false;
										restartReadAtIndex(m_iStartReadIndexOfWord);
									}
								}
							}
						} else {
							//-- It reaches the end of all dialog sentences of one word, so ready to read the next sentence.
							m_iWordSentReadingTimes = 0;
							m_iUnitReadintTimes++;
							if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
								bRestart = true;
								bStopAllAudio = false;
								restartReadAtIndex(m_iStartReadIndexOfWord);
							} else {
								if (m_bReadAllForSingleWord == true && m_bPlayLoop == true) {
									//-- When this variable is set to "true", only one word will be read and play loop is enabled.
									bRestart = true;
									bStopAllAudio = false;
									restartReadAtIndex(m_iStartReadIndexOfWord);
								}
							}
						}
					}

					// Steps to the next entry for every mode except 0 and 3.
					if (bRestart == false) {
						m_iWordSentReadingTimes = 0;	// Play current word completely
						m_nNextReadIndex++;
						//-- Set the timer immediately for reading next sentence.
						int iReadIndexArraySize = m_arrayReadIndex.size();
						if (m_nNextReadIndex < iReadIndexArraySize) {
							String sVocabularyList = m_arrayReadIndex.get(m_nNextReadIndex);
							// Mode 2 reads sWordData[1] here, so each such entry needs at least
							// two ";;" fields.
							String sWordData[] = sVocabularyList.split(";;");
							String sWordID = sWordData[0];
							readAndSetVoiceFile(sWordID, XYWordUtilities.m_readAllTimeDelay);

							String sTableID = "";
							int iWordIndex = -1;
							boolean bPauseForChecking = false;
							if (m_iReadAllMode == 2) {
								String sWordIndex = "";
								if (sWordData.length > 3) {
									sWordIndex = sWordData[3];
								}
								sTableID = sWordData[1];//-- TableID
								if (sWordIndex.length() > 0) {
									iWordIndex = Integer.parseInt(sWordIndex);
									// A new word in normal mode starts a new block: its start,
									// pass count and row are recorded and then highlighted. With
									// bReadAllForSingleWord set, the next entry is loaded but not
									// started and the parent is told through OnCompletionListener.
									if (iWordIndex != m_iCurSelectedRow_WordList) {
										if (m_bReadAllForSingleWord == false) {
											bRestart = false;
											bPauseForChecking = false;
											m_iStartReadIndexOfWord = m_nNextReadIndex;
											m_iUnitReadintTimes = 0;
											m_iCurSelectedRow_WordList = iWordIndex;
										}else {
											bPauseForChecking = true;
										}

									}
								} else {
									// An entry without a word number still starts a new block in
									// normal mode, but the row is unchanged and the highlight
									// carries WordIndex -1.
									if (m_bReadAllForSingleWord == false) {
										bRestart = false;

										bPauseForChecking = false;
										m_iStartReadIndexOfWord = m_nNextReadIndex;
										m_iUnitReadintTimes = 0;
									}else {
										bPauseForChecking = true;
									}
								}
								if (bPauseForChecking == false) {
									if (m_bParentIsActive == true) {
										if (mDataPassListener != null) {
											Bundle bundle = new Bundle();
											bundle.putString("TableID", sTableID);
											bundle.putInt("WordIndex", iWordIndex);
											bundle.putBoolean("ScrollWebView", false);
											mDataPassListener.passData(this.getClass().getName(), "", "HighlighAndScrollToTableAndSetSelection", "", bundle);
										}
									}
								}
							} else {
								// Outside mode 2 the parent selects the list row by index and
								// scrolls the web view.
								if (m_bParentIsActive == true) {
									if (mDataPassListener != null) {
										Bundle bundle = new Bundle();
										bundle.putInt("WordIndex", m_nNextReadIndex);
										bundle.putBoolean("ScrollWebView", true);
										mDataPassListener.passData(this.getClass().getName(), "", "setListSelection_WordList", "", bundle);
									}
								}
							}
							if (bPauseForChecking == false) {
								if (mDelayedReadHandler != null) {
									mDelayedReadHandler.removeCallbacks(delayedRead);
									mDelayedReadHandler = null;
								}
								mDelayedReadHandler = new Handler();
								mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
								bStopAllAudio = false;
							} else {
								//-- Pause this reading and let the parent handle what follows.
								if (mDataPassListener != null) {
									Bundle bundle = new Bundle();
									bundle.putInt("currentTrack", m_nNextReadIndex);
									mDataPassListener.passData(this.getClass().getName(), "", "OnCompletionListener", "", bundle);
								}
							}
						} else {
							//-- Reached the end of the list
							if (m_bReadAllForSingleWord == true) {
								if (mDataPassListener != null) {
									Bundle bundle = new Bundle();
									bundle.putInt("currentTrack", m_nNextReadIndex);
									mDataPassListener.passData(this.getClass().getName(), "", "OnCompletionListener", "", bundle);
								}
							} else {
								m_iWordSentReadingTimes = 0;	// Play current word completely
								m_iUnitReadintTimes = 0;

								//-- Background music is playing (Read All)
								if (m_bPlayLoop == true) {
									m_nNextReadIndex = 0;
									String sVocabularyList = m_arrayReadIndex.get(m_nNextReadIndex);
									String sWordData[] = sVocabularyList.split(";;");
									String sWordID = sWordData[0];
									readAndSetVoiceFile(sWordID, XYWordUtilities.m_readAllTimeDelay);
									// On wrap, mode 2 recomputes the block state from entry 0 as
									// for a new word.
									if (m_iReadAllMode == 2) {
										String sWordIndex = "";
										if (sWordData.length > 3) {
											sWordIndex = sWordData[3];
										}
										String sTableID = sWordData[1];//-- TableID
										int iWordIndex = -1;
										if (sWordIndex.length() > 0) {
											iWordIndex = Integer.parseInt(sWordIndex);
											if (iWordIndex != m_iCurSelectedRow_WordList) {
												m_iUnitReadintTimes = 0;
												m_iCurSelectedRow_WordList = iWordIndex;
											}
										} else {
											m_iUnitReadintTimes = 0;
										}

										m_iStartReadIndexOfWord = m_nNextReadIndex;

										if (m_bParentIsActive == true) {
											if (mDataPassListener != null) {
												Bundle bundle = new Bundle();
												bundle.putString("TableID", sTableID);
												bundle.putInt("WordIndex", iWordIndex);
												bundle.putBoolean("ScrollWebView", false);
												mDataPassListener.passData(this.getClass().getName(), "", "HighlighAndScrollToTableAndSetSelection", "", bundle);
											}
										}
									} else {
										if (m_bParentIsActive == true) {
											if (mDataPassListener != null) {
												Bundle bundle = new Bundle();
												bundle.putInt("WordIndex", m_nNextReadIndex);
												bundle.putBoolean("ScrollWebView", true);
												mDataPassListener.passData(this.getClass().getName(), "", "setListSelection_WordList", "", bundle);
											}
										}
									}

									if (mDelayedReadHandler != null) {
										mDelayedReadHandler.removeCallbacks(delayedRead);
										mDelayedReadHandler = null;
									}

									mDelayedReadHandler = new Handler();
									mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
									bStopAllAudio = false;
								} else {
									if (mDataPassListener != null) {
										Bundle bundle = new Bundle();
										bundle.putInt("currentTrack", m_nNextReadIndex);
										mDataPassListener.passData(this.getClass().getName(), "", "OnCompletionListener", "", bundle);
									}
								}
							}
						}
					}
				}

			} else {
				//-- Reach the end of the table or the array "m_arrayReadIndex"
				if (m_iReadAllMode == 4) {
					// Mode 4 replays the entry at m_iStartReadIndexOfWord until the pass count
					// reaches the limit: with a limit of 2 the first completion replays and the
					// second sends OnCompletionReadAllExplainListener with an empty bundle. With
					// index -1 in any other mode nothing is queued and all audio stops.
					m_iUnitReadintTimes++;
					if (m_iUnitReadintTimes >= XYWordUtilities.m_iUnitReadingTimes) {
						if (mDataPassListener != null) {
							Bundle bundle = new Bundle();
							mDataPassListener.passData(this.getClass().getName(), "", "OnCompletionReadAllExplainListener", "", bundle);
						}
					} else {
						String sVocabularyList = m_arrayReadIndex.get(m_iStartReadIndexOfWord);
                        String sWordData[] = null;
                        if (sVocabularyList.indexOf("^^") >= 0) {
                        	sWordData = OtekLib.OtekStringSplit(sVocabularyList, "^^");
                        } else {
                        	sWordData = OtekLib.OtekStringSplit(sVocabularyList, ";;");
                        }
                        String sWordID = sWordData[0];
						readAndSetVoiceFile(sWordID, XYWordUtilities.m_readAllTimeDelay);
						if (mDelayedReadHandler != null) {
							mDelayedReadHandler.removeCallbacks(delayedRead);
							mDelayedReadHandler = null;
						}

						mDelayedReadHandler = new Handler();
						mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
						bStopAllAudio = false;
					}
				}
			}
			// Stopping clears the index, both counters and the single-word flag, so the next read
			// starts from a clean state.
			if (bStopAllAudio == true) {
				stopAllAudioActions();
			}
		}
    };
	
    /**
     * Both pending handlers are cancelled before stopping so no queued start can restart playback;
     * the index becomes -1, which doClickReadAll reads as idle.
     */
    public void stopAllAudioActions() {
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		if (mDelayedReadAllHandler != null) {
			mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
			mDelayedReadAllHandler = null;
		}
		stopAudio();
		m_nNextReadIndex = -1;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
		m_bReadAllForSingleWord = false;
	}
	
	/**
	 * Parses m_sWordIndex, asks for the record at the next index and, if a non-empty word comes
	 * back, stops all audio and returns true. A non-numeric m_sWordIndex makes parseInt throw.
	 */
	private boolean goNextWord(int iChangeDecreaseRowUnit) {
		boolean bResult = false;
		
		if (m_sWordIndex.length() > 0) {
			int iWordIndex = Integer.parseInt(m_sWordIndex);
			iWordIndex++;
			
			//-- No need to clear "mListDictionary"
			ArrayList<DictionaryData> mListDictionary = new ArrayList<DictionaryData>(); //-- This is used to accept query data.
			String sNewWord = "";

			XYWordDataAccess wDataAccess = new XYWordDataAccess(m_context);		

			wDataAccess.getWordsByRecordIndex(iWordIndex, iWordIndex, mListDictionary, XYWordUtilities.m_bShowCombinedWordData);

			if (mListDictionary.size() > 0) {
				int i = mListDictionary.size()-1;
				DictionaryData dData = mListDictionary.get(i);
				sNewWord = dData.get_sWord();
				
				i = dData.get_iWordNumber();
				String.format("%d", dData.get_rowid());
			}
			if (sNewWord.length() > 0) {
				stopAllAudioActions();
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Saves the current music-stream volume, raised to at least 5, and sets the stream to that
	 * value times m_adjustVolumeFactor, truncated: saved 4 becomes 5 and with factor 0.5 the
	 * stream is set to 2.
	 */
	private void adjustVolume() {
    	if (m_bAdjustVolume == true) {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			m_iSaveVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (m_iSaveVolumeLevel <= 5) {
				m_iSaveVolumeLevel = 5;
			}
			
		    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor), 0);    		
		    m_bVolumeLowered = true;
    	}
	}
	
	/**
	 * Writes the saved level back, at least 5, and clears the flag; because of that floor, a
	 * stream that was at 4 comes back at 5.
	 */
	private void restoreVolume() {
    	if (m_bVolumeLowered == true) {
			if (m_iSaveVolumeLevel < 5) {
				m_iSaveVolumeLevel = 5;
			}
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);    		
		    m_bVolumeLowered = false;
    	}
	}

	/**
	 * Jumps back to a block start: loads that entry, highlights the current row
	 * (m_iCurSelectedRow_WordList rather than the entry's own number) and queues the start. The
	 * entry needs at least two ";;" fields because sWordData[1] is read.
	 */
	private void restartReadAtIndex(int iReadIndex) {
    	m_nNextReadIndex = iReadIndex;
    	String sWordData[] = m_arrayReadIndex.get(iReadIndex).split(";;");
    	String sWordID = sWordData[0];
    	readAndSetVoiceFile(sWordID, XYWordUtilities.m_readAllTimeDelay);
    	String sTableID = "";
		String sWordIndex = "";
		if (sWordData.length > 3) {
			sWordIndex = sWordData[3];
		}
		sTableID = sWordData[1];//-- TableID
    	
		if (m_bParentIsActive == true) {
			if (mDataPassListener != null) {
				Bundle bundle = new Bundle();
				bundle.putString("TableID", sTableID);
				bundle.putInt("WordIndex", m_iCurSelectedRow_WordList);
				bundle.putBoolean("ScrollWebView", false);
				mDataPassListener.passData(this.getClass().getName(), "", "HighlighAndScrollToTableAndSetSelection", "", bundle);
			}
		}
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		
		mDelayedReadHandler = new Handler();
		mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
	}
}
