package com.selvilia.xyword2000library.data;

/**
 * 记录数据库dictionary表查询到的单词信息
 */
public class DictionaryData {

	/*
	 * 单词
	 */
	private String m_sWord;
	/*
	 * 单词在数据库内唯一编号
	 */
	private int m_iWordNumber;

	/**
	 * 数据库内对应的rowid
	 */
	private int m_rowid;

	/**
	 * 单词适用年级
	 */
	private int m_iProVersion;// Pro版本编号

	/**
	 * 对应课程
	 */
	private int m_iCourseLevel = 0;

	/**
	 * @return the m_sWord
	 */
	public String get_sWord() {
		// The word starts null, not as an empty string, so a caller reading it before set_sWord
		// gets null.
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
	 * @return the m_rowid
	 */
	public int get_rowid() {
		// The row id and the word number are stored separately, so setting one never changes the
		// other. Callers must not treat them as interchangeable.
		return m_rowid;
	}

	/**
	 * @param rowid
	 *            the m_rowid to set
	 */
	public void set_rowid(int rowid) {
		this.m_rowid = rowid;
	}

	/**
	 * @return the m_iProVersion
	 */
	public int get_iProVersion() {
		return m_iProVersion;
	}

	/**
	 * @param iProVersion
	 *            the m_iProVersion to set
	 */
	public void set_iProVersion(int iProVersion) {
		this.m_iProVersion = iProVersion;
	}

	/**
	 * @return the m_iCourseLevel
	 */
	public int get_iCourseLevel() {
		return m_iCourseLevel;
	}

	/**
	 * @param iCourseLevel
	 *            the m_iCourseLevel to set
	 */
	public void set_iCourseLevel(int iCourseLevel) {
		this.m_iCourseLevel = iCourseLevel;
	}

}
