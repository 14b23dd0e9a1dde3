package com.selvilia.xyword2000library.data;

/**
 * 用于记录用户每天每个组的背诵情况
 */
public class SubGroupMemorizeStatusData {

	private int m_iSubGroup;
	private int m_iKnowCount;
	private int m_iDontKnowCount;

	/**
	 * @return the m_iSubGroup
	 */
	public int get_iSubGroup() {
		// Holds one subgroup's counts for one day, but the day itself is not stored here. Callers
		// must track which day each record belongs to.
		return m_iSubGroup;
	}

	/**
	 * @param iSubGroup
	 *            the m_iSubGroup to set
	 */
	public void set_iSubGroup(int iSubGroup) {
		this.m_iSubGroup = iSubGroup;
	}

	/**
	 * @return the m_iKnowCount
	 */
	public int get_iKnowCount() {
		return m_iKnowCount;
	}

	/**
	 * @param iKnowCount
	 *            the m_iKnowCount to set
	 */
	public void set_iKnowCount(int iKnowCount) {
		this.m_iKnowCount = iKnowCount;
	}

	/**
	 * @return the m_iDontKnowCount
	 */
	public int get_iDontKnowCount() {
		return m_iDontKnowCount;
	}

	/**
	 * @param iDontKnowCount
	 *            the m_iDontKnowCount to set
	 */
	public void set_iDontKnowCount(int iDontKnowCount) {
		this.m_iDontKnowCount = iDontKnowCount;
	}

}
