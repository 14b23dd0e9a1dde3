/*
 * Mutable holder for one test's record: a title, integer id and type, three answer counters and an
 * int history value. Each field is read and written only through its own get_/set_ pair with no
 * checks, so counts may be set negative or inconsistent and the title may be null.
 */
package com.selvilia.xyword2000library.data;

public class TestInfoData {
	private String m_sTitle;
	private int m_iID;
	private int m_iType;
	private int m_iCorrectCount;
	private int m_iWrongCount;
	private int m_iNoAnswerCount;
	/**
	 * Held as an int rather than a boolean, and nothing here limits it to 0 or 1, so callers
	 * decide what a nonzero value means.
	 */
	private int m_iHasTestHistory;
	
	public String get_sTitle() {
		return m_sTitle;
	}
	public void set_sTitle(String m_sTitle) {
		this.m_sTitle = m_sTitle;
	}
	public int get_iID() {
		return m_iID;
	}
	public void set_iID(int m_iID) {
		this.m_iID = m_iID;
	}
	public int get_iType() {
		return m_iType;
	}
	public void set_iType(int m_iType) {
		this.m_iType = m_iType;
	}
	public int get_iCorrectCount() {
		return m_iCorrectCount;
	}
	public void set_iCorrectCount(int m_iCorrectCount) {
		this.m_iCorrectCount = m_iCorrectCount;
	}
	public int get_iWrongCount() {
		return m_iWrongCount;
	}
	public void set_iWrongCount(int m_iWrongCount) {
		this.m_iWrongCount = m_iWrongCount;
	}
	public int get_iNoAnswerCount() {
		return m_iNoAnswerCount;
	}
	public void set_iNoAnswerCount(int m_iNoAnswerCount) {
		this.m_iNoAnswerCount = m_iNoAnswerCount;
	}
	public int get_iHasTestHistory() {
		return m_iHasTestHistory;
	}
	public void set_iHasTestHistory(int m_iHasTestHistory) {
		this.m_iHasTestHistory = m_iHasTestHistory;
	}
}
