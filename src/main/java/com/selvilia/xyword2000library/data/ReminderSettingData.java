package com.selvilia.xyword2000library.data;

public class ReminderSettingData {

	// 学习计划UUID
	private String m_sID;
	// 间隔类型（每隔1天、每隔2天、每隔3天、每隔1周）的序号
	private int m_iIntervalType;
	// 预定时间（小时）
	private int m_iHour;
	// 预定时间（分钟）
	private int m_iMinute;

	/**
	 * @return the m_sID
	 */
	public String get_sID() {
		return m_sID;
	}

	/**
	 * @param sID
	 *            the m_sID to set
	 */
	public void set_sID(String sID) {
		this.m_sID = sID;
	}

	/**
	 * @return the m_iIntervalType
	 */
	public int get_iIntervalType() {
		return m_iIntervalType;
	}

	/**
	 * @param iIntervalType
	 *            the m_iIntervalType to set
	 */
	public void set_iIntervalType(int iIntervalType) {
		this.m_iIntervalType = iIntervalType;
	}

	/**
	 * @return the m_iHour
	 */
	public int get_iHour() {
		return m_iHour;
	}

	/**
	 * @param iHour
	 *            the m_iHour to set
	 */
	public void set_iHour(int iHour) {
		// Hour and minute are stored as given with no range check, so values such as 25 or 61 are
		// kept unchanged. Anything reading them must handle values outside 0-23 and 0-59.
		this.m_iHour = iHour;
	}

	/**
	 * @return the m_iMinute
	 */
	public int get_iMinute() {
		return m_iMinute;
	}

	/**
	 * @param iMinute
	 *            the m_iMinute to set
	 */
	public void set_iMinute(int iMinute) {
		this.m_iMinute = iMinute;
	}

}
