package com.selvilia.xyword2000library.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应一个course（课程）中的一个group（一个大组），每个大组中有多个SubGroup（小组）
 */
public class MainGroupData {

	private String m_sTitle;
	private int m_iID;

	/**
	 * Public and created empty, so callers add subgroups to it directly. A group with no subgroups
	 * has an empty list, not null.
	 */
	public List<SubGroupData> arraySubGroup = new ArrayList<SubGroupData>();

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
	 * @return the m_iID
	 */
	public int get_iID() {
		return m_iID;
	}

	/**
	 * @param iID
	 *            the m_iID to set
	 */
	public void set_iID(int iID) {
		this.m_iID = iID;
	}
}
