/*
 * Pairs an integer POS code with a word count; both start at 0 and are stored unchecked through
 * their setters.
 */
package com.selvilia.xyword2000library.data;

public class WordCountWithPOSData {
	private int m_iPOS;
	private int m_iWordCount;
	public int get_iPOS() {
		return m_iPOS;
	}
	public void set_iPOS(int m_iPOS) {
		this.m_iPOS = m_iPOS;
	}
	public int get_iWordCount() {
		return m_iWordCount;
	}
	public void set_iWordCount(int m_iWordCount) {
		this.m_iWordCount = m_iWordCount;
	}

}
