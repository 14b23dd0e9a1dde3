package com.selvilia.xyword2000library.data;

//本地预定提醒
public class ReminderData {

	// 所属学习计划
	private String m_sCalendarID;
	// 预定时间
	private String m_sRemindTime;

	/**
	 * @return the m_sCalendarID
	 */
	public String get_sCalendarID() {
		// Calendar ID and remind time are both held as text. Nothing here parses the time or
		// checks that the ID matches a plan.
		return m_sCalendarID;
	}

	/**
	 * @param sCalendarID
	 *            the m_sCalendarID to set
	 */
	public void set_sCalendarID(String sCalendarID) {
		this.m_sCalendarID = sCalendarID;
	}

	/**
	 * @return the m_sRemindTime
	 */
	public String get_sRemindTime() {
		return m_sRemindTime;
	}

	/**
	 * @param sRemindTime
	 *            the m_sRemindTime to set
	 */
	public void set_sRemindTime(String sRemindTime) {
		this.m_sRemindTime = sRemindTime;
	}

}
