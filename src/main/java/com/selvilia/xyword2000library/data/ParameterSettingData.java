package com.selvilia.xyword2000library.data;

public class ParameterSettingData {

	/**
	 * Booleans start false, and speed, flash time and font size start at 0. Only the two reading
	 * counts and the delay have nonzero defaults.
	 */
	private boolean m_bBackgroundPlay;

	private boolean m_bAutoRecyclePlay;

	private boolean m_bAutoPlayNext;

	/**
	 * Speed, flash time and font size have no range check here. Any int is stored exactly as
	 * given.
	 */
	private int m_iPlaySpeed;

	private int m_iAnswerFlashTime;

	private int m_iFontSize;

	// 是否显示组合词
	private boolean m_bShowCombinedWordData = false;

 
	/** Word 朗读次数 */
	public int m_iWordSentReadingTimes = 1;
	/** Unit 朗读次数 */
	public int m_iUnitReaadingTimes = 1;
	/** Unit朗读 间隔 */
	public long m_ReadAllDelayTime = 500;

	/**
	 * @return the m_bBackgroundPlay
	 */
	public boolean get_bBackgroundPlay() {
		return m_bBackgroundPlay;
	}

	/**
	 * @param bAutoPlaySound
	 *            the m_bBackgroundPlay to set
	 */
	public void set_bBackgroundPlay(boolean bAutoPlaySound) {
		// The parameter name differs from the field. The value always goes to m_bBackgroundPlay.
		this.m_bBackgroundPlay = bAutoPlaySound;
	}

	/**
	 * @return the m_bAutoRecyclePlay
	 */
	public boolean get_bAutoRecyclePlay() {
		return m_bAutoRecyclePlay;
	}

	/**
	 * @param bAutoRecyclePlay
	 *            the m_bAutoRecyclePlay to set
	 */
	public void set_bAutoRecyclePlay(boolean bAutoRecyclePlay) {
		this.m_bAutoRecyclePlay = bAutoRecyclePlay;
	}

	/**
	 * @return the m_bAutoPlayNext
	 */
	public boolean get_bAutoPlayNext() {
		return m_bAutoPlayNext;
	}

	/**
	 * @param bAutoPlayNext
	 *            the m_bAutoPlayNext to set
	 */
	public void set_bAutoPlayNext(boolean bAutoPlayNext) {
		this.m_bAutoPlayNext = bAutoPlayNext;
	}

	/**
	 * @return the m_iPlaySpeed
	 */
	public int get_iPlaySpeed() {
		return m_iPlaySpeed;
	}

	/**
	 * @param iPlaySpeed
	 *            the m_iPlaySpeed to set
	 */
	public void set_iPlaySpeed(int iPlaySpeed) {
		this.m_iPlaySpeed = iPlaySpeed;
	}

	/**
	 * @return the m_iAnswerFlashTime
	 */
	public int get_iAnswerFlashTime() {
		return m_iAnswerFlashTime;
	}

	/**
	 * @param iAnswerFlashTime
	 *            the m_iAnswerFlashTime to set
	 */
	public void set_iAnswerFlashTime(int iAnswerFlashTime) {
		this.m_iAnswerFlashTime = iAnswerFlashTime;
	}

	/**
	 * @return the m_iFontSize
	 */
	public int get_iFontSize() {
		return m_iFontSize;
	}

	/**
	 * @param iFontSize
	 *            the m_iFontSize to set
	 */
	public void set_iFontSize(int iFontSize) {
		this.m_iFontSize = iFontSize;
	}

	public boolean get_bShowCombinedWordData() {
		return m_bShowCombinedWordData;
	}

	public void set_bShowCombinedWordData(boolean bShowCombinedWordData) {
		this.m_bShowCombinedWordData = bShowCombinedWordData;
	}
}
