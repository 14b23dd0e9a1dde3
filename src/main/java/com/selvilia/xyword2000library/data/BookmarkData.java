package com.selvilia.xyword2000library.data;

/**
 * Pairs a bookmark name with a table name. Both start null.
 */
public class BookmarkData {

	private String m_sName;
	private String m_sTable;

	/**
	 * @return the sName
	 */
	public String get_sName() {
		return m_sName;
	}

	/**
	 * @param sName
	 *            the sName to set
	 */
	public void set_sName(String sName) {
		this.m_sName = sName;
	}

	/**
	 * @return the sTable
	 */
	public String get_sTable() {
		return m_sTable;
	}

	/**
	 * @param sTable
	 *            the sTable to set
	 */
	public void set_sTable(String sTable) {
		this.m_sTable = sTable;
	}

}
