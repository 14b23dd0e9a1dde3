package com.selvilia.xyword2000library.data;

/**
 * Holder for one course entry. Strings start null and ints start 0 until set. No setter checks or
 * converts its value.
 */
public class CourseData {

	private String m_sTitle;
	private String m_sCourseID;
	private String m_sSummary;
	/**
	 * Price and file size are kept as ready-made text. Nothing here parses them or formats them.
	 */
	private String m_sLocalizedPrice;
	private String m_sFileSize;
	private int m_iPriceTier;
	private int m_iCourseVersion;
	/**
	 * Kept as an int, not a boolean. This class places no range on it.
	 */
	private int m_iSeperateTitleSentAudio;

	/**
	 * @return the m_sTitle
	 */
	public String get_sTitle() {
		return m_sTitle;
	}

	/**
	 * @param sTitle
	 *            the m_sTitle to set
	 */
	public void set_sTitle(String sTitle) {
		this.m_sTitle = sTitle;
	}

	/**
	 * @return the m_sCourseID
	 */
	public String get_sCourseID() {
		return m_sCourseID;
	}

	/**
	 * @param sCourseID
	 *            the m_sCourseID to set
	 */
	public void set_sCourseID(String sCourseID) {
		this.m_sCourseID = sCourseID;
	}

	/**
	 * @return the m_sSummary
	 */
	public String get_sSummary() {
		return m_sSummary;
	}

	/**
	 * @param sSummary
	 *            the m_sSummary to set
	 */
	public void set_sSummary(String sSummary) {
		this.m_sSummary = sSummary;
	}

	/**
	 * @return the m_sLocalizedPrice
	 */
	public String get_sLocalizedPrice() {
		return m_sLocalizedPrice;
	}

	/**
	 * @param sLocalizedPrice
	 *            the m_sLocalizedPrice to set
	 */
	public void set_sLocalizedPrice(String sLocalizedPrice) {
		this.m_sLocalizedPrice = sLocalizedPrice;
	}

	/**
	 * @return the m_sFileSize
	 */
	public String get_sFileSize() {
		return m_sFileSize;
	}

	/**
	 * @param sFileSize
	 *            the m_sFileSize to set
	 */
	public void set_sFileSize(String sFileSize) {
		this.m_sFileSize = sFileSize;
	}

	/**
	 * @return the m_iPriceTier
	 */
	public int get_iPriceTier() {
		return m_iPriceTier;
	}

	/**
	 * @param priceTier
	 *            the m_iPriceTier to set
	 */
	public void set_iPriceTier(int priceTier) {
		this.m_iPriceTier = priceTier;
	}

	/**
	 * @return the m_iCourseVersion
	 */
	public int get_iCourseVersion() {
		return m_iCourseVersion;
	}

	/**
	 * @param courseVersion
	 *            the m_iCourseVersion to set
	 */
	public void set_iCourseVersion(int courseVersion) {
		this.m_iCourseVersion = courseVersion;
	}

	/**
	 * @return the m_iSeperateTitleSentAudio
	 */
	public int get_iSeperateTitleSentAudio() {
		return m_iSeperateTitleSentAudio;
	}

	/**
	 * @param seperateTitleSentAudio
	 *            the m_iSeperateTitleSentAudio to set
	 */
	public void set_iSeperateTitleSentAudio(int seperateTitleSentAudio) {
		this.m_iSeperateTitleSentAudio = seperateTitleSentAudio;
	}
}
