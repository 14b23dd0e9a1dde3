/*
 * Plain mutable holder for three answer counters: correct, wrong and no answer. Each has a
 * get_/set_ pair, no total is derived, and values start at 0 and are stored exactly as set.
 */
package com.selvilia.xyword2000library.data;

public class TestStatisticsData {
	private int m_iCorrectCount;
	private int m_iWrongCount;
	private int m_iNoAnswerCount;
	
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
}
