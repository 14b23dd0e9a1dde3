/*
 * Mutable triple of word number, subgroup and an int update mode, set through unchecked get_/set_
 * pairs. All three start at 0, so an unset mode looks the same as a mode set to 0.
 */
package com.selvilia.xyword2000library.data;

public class WordUpdateData {
	private int m_iWordNumber;
	private int m_iSubGroup;
	private int m_iUpdateMode;
	
	public int get_iSubGroup() {
		return m_iSubGroup;
	}
	public void set_iSubGroup(int m_iSubGroup) {
		this.m_iSubGroup = m_iSubGroup;
	}
	public int get_iWordNumber() {
		return m_iWordNumber;
	}
	public void set_iWordNumber(int m_iWordNumber) {
		this.m_iWordNumber = m_iWordNumber;
	}
	public int get_iUpdateMode() {
		return m_iUpdateMode;
	}
	public void set_iUpdateMode(int m_iUpdateMode) {
		this.m_iUpdateMode = m_iUpdateMode;
	}
	
}
