package com.selvilia.xyword2000library.data;

/**
 * 记录数据库memorize表查询到的的信息
 */
public class MemorizeWordData {

	/**
	 * A fresh instance has word number, know status and subgroup all at 0. A stored 0 therefore
	 * looks the same as a field never set.
	 */
	private int m_iWordNumber;
	private int m_iKnowStatus;// 背诵状态：知道、不知道、未背
	private int m_iSubGroup;

	public MemorizeWordData() {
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
	 * @return the m_iKnowStatus
	 */
	public int get_iKnowStatus() {
		return m_iKnowStatus;
	}

	/**
	 * @param iKnowStatus
	 *            the m_iKnowStatus to set
	 */
	public void set_iKnowStatus(int iKnowStatus) {
		this.m_iKnowStatus = iKnowStatus;
	}

	/**
	 * @return the m_iSubGroup
	 */
	public int get_iSubGroup() {
		return m_iSubGroup;
	}

	/**
	 * @param iSubGroup
	 *            the m_iSubGroup to set
	 */
	public void set_iSubGroup(int iSubGroup) {
		this.m_iSubGroup = iSubGroup;
	}
}
