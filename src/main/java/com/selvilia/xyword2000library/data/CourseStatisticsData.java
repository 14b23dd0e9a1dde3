package com.selvilia.xyword2000library.data;

/**
 * Counts for one course. The setters take any int and never check the counts against each other.
 * Keeping unmemorized words within the word total, and finished subgroups within the subgroup
 * total, is up to the caller.
 */
public class CourseStatisticsData {

	private int m_iTotalSubGroup;
	private int m_iTotalWord;
	private int m_iUnMemorizedWordCount;
	private int m_iFinishedSubGroupCount;

	/**
	 * 获取课程中单元总数
	 * 
	 * @return the m_iTotalSubGroup
	 */
	public int get_iTotalSubGroup() {
		return m_iTotalSubGroup;
	}

	/**
	 * 设置课程中单元总数
	 * 
	 * @param totalSubGroup
	 *            the m_iTotalSubGroup to set
	 */
	public void set_iTotalSubGroup(int totalSubGroup) {
		this.m_iTotalSubGroup = totalSubGroup;
	}

	/**
	 * @return the m_iTotalWord
	 */
	public int get_iTotalWord() {
		return m_iTotalWord;
	}

	/**
	 * @param totalWord
	 *            the m_iTotalWord to set
	 */
	public void set_iTotalWord(int totalWord) {
		this.m_iTotalWord = totalWord;
	}

	/**
	 * @return the m_iUnMemorizedWordCount
	 */
	public int get_iUnMemorizedWordCount() {
		return m_iUnMemorizedWordCount;
	}

	/**
	 * @param unMemorizedWordCount
	 *            the m_iUnMemorizedWordCount to set
	 */
	public void set_iUnMemorizedWordCount(int unMemorizedWordCount) {
		this.m_iUnMemorizedWordCount = unMemorizedWordCount;
	}

	/**
	 * @return the m_iFinishedSubGroupCount
	 */
	public int get_iFinishedSubGroupCount() {
		return m_iFinishedSubGroupCount;
	}

	/**
	 * @param finishedSubGroupCount
	 *            the m_iFinishedSubGroupCount to set
	 */
	public void set_iFinishedSubGroupCount(int finishedSubGroupCount) {
		this.m_iFinishedSubGroupCount = finishedSubGroupCount;
	}

}
