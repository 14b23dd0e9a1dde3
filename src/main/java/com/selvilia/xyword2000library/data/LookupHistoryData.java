package com.selvilia.xyword2000library.data;

/**
 * 记录数据库lookup_history表查询到的的信息
 */
public class LookupHistoryData {

	/**
	 * One lookup_history row. Both strings start null and the word number starts at 0 until set.
	 */
	private int m_iWordNumber;
	private String m_sWord;
	private String m_sTranslation;

	/**
	 * @return the m_iWordNumber
	 */
	public int get_iWordNumber() {
		return m_iWordNumber;
	}

	/**
	 * @param iWordNumber
	 *            the m_iWordNumber to set
	 */
	public void set_iWordNumber(int iWordNumber) {
		this.m_iWordNumber = iWordNumber;
	}

	/**
	 * @return the m_sWord
	 */
	public String get_sWord() {
		return m_sWord;
	}

	/**
	 * @param sWord
	 *            the m_sWord to set
	 */
	public void set_sWord(String sWord) {
		this.m_sWord = sWord;
	}

	/**
	 * @return the m_sTranslation
	 */
	public String get_sTranslation() {
		return m_sTranslation;
	}

	/**
	 * @param sTranslation
	 *            the m_sTranslation to set
	 */
	public void set_sTranslation(String sTranslation) {
		this.m_sTranslation = sTranslation;
	}
}
