package com.selvilia.xyword2000library.data;

/**
 * 对应一个course（课程）中的一个group（（大组）中的一个SubGroup（小组）
 */
public class SubGroupData {
	/**
	 * 标题 例如，GROUP 1
	 */
	private String m_sTitle;
	/**
	 * 小组描述
	 */
	private String m_sDetail;
	/**
	 * 唯一标识课程中每个大组中每个小组
	 */
	private int m_iID;
	/**
	 * 已经知道的单词数量
	 */
	private int m_iKnowCount;
	/**
	 * 未掌握单词数量
	 */
	private int m_iDontKnowCount;
	/**
	 * 是否两个版本通用
	 */
	private int m_iProVersion;

	/** 保持原始排序中的SubGroup 序列 */
	private int m_iNumberingIndex;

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
	 * @return the m_sDetail
	 */
	public String get_sDetail() {
		return m_sDetail;
	}

	/**
	 * @param sDetail
	 *            the m_sDetail to set
	 */
	public void set_sDetail(String sDetail) {
		this.m_sDetail = sDetail;
	}

	/**
	 * @return the m_iID
	 */
	public int get_iID() {
		// The ID identifies the subgroup. The numbering index only records its original position,
		// and setting one never changes the other.
		return m_iID;
	}

	/**
	 * @param iID
	 *            the m_iID to set
	 */
	public void set_iID(int iID) {
		this.m_iID = iID;
	}

	/**
	 * @return the m_iKnowCount
	 */
	public int get_iKnowCount() {
		// The know and don't-know counts are set independently. Nothing here keeps their sum equal
		// to the subgroup's word count.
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

	/**
	 * @return the m_iProVersion
	 */
	public int get_iProVersion() {
		return m_iProVersion;
	}

	/**
	 * @param iProVersion
	 *            the m_iProVersion to set
	 */
	public void set_iProVersion(int iProVersion) {
		this.m_iProVersion = iProVersion;
	}

	/**
	 * Holds the position in the original ordering, so it survives any re-sorting of the subgroups.
	 * Sorting by it restores that order.
	 */
	public int get_iNumberingIndex() {
		return m_iNumberingIndex;
	}

	public void set_iNumberingIndex(int iNumberingIndex) {
		this.m_iNumberingIndex = iNumberingIndex;
	}

}
