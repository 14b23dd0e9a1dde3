package com.selvilia.xyword2000library.data;

/**
 * Holder for one question: its options and their translations, the user's answer, the correct
 * answer, and numbers placing it within parts, groups and articles. Strings start null and ints
 * start at 0 until set.
 */
public class QuestionData {

	private int m_iSectionIndex;// 本题在整个文章中的section编号（只用于考试和听力）

	private int m_iQuestionID;

	private int m_iQuestionType;

	private String m_sQuestion;
	private String m_sQuestionTrans;

	/**
	 * The options are four fixed fields, not a list. A fifth option would need a new field with
	 * its own getter and setter.
	 */
	private String m_sOption1;

	private String m_sOption2;

	private String m_sOption3;

	private String m_sOption4;

	/**
	 * Option translations are stored apart from the options. Setting an option never sets its
	 * translation, so the two may be out of step.
	 */
	private String m_sOption1Trans;
	private String m_sOption2Trans;
	private String m_sOption3Trans;
	private String m_sOption4Trans;

	/**
	 * 用户选择的答案
	 */
	private String m_sMyAnswer;

	/**
	 * 正确答案
	 */
	private String m_sCorrectAnswer;

	/**
	 * 题目解释
	 */
	private String m_sAnalysis;

	private int m_iPageNumber;

	/*
	 * （考试和听力）用于标识第几个大题
	 */
	private int m_iPartNumber;
	private int m_iSubPartNumber;
	/**
	 * Used for PracticePro, identify the current question is grouped with its
	 * next question or not.
	 */
	private int m_iGroupNumber;
	/**
	 * Used for PracticePro, identify the Index of Question in the group
	 */
	private int m_iIndexInGroup;
	/**
	 * Used for PracticePro, identify whether the question allow idle question
	 */
	private int m_iAllowRandom;

	/**
	 * 词义练习里面需要，用来记录每个问题里面所包含的单词
	 */
	private String m_sWords;

	/**
	 * 用于判断是哪一篇文章中的题目是否没有答，值从1到n 从左到右递增 ,没有答题的文章显示小灯泡
	 */
	private int m_iArticleNumber;

	/**
	 * 当 Question 属于一个Group的时候，需要记录Section
	 */
	private int m_iQuestionNumberInThePart;

	/** 听力题目具体属于那个Section */
	private int m_iAnswerReferenceTextID;

	/**
	 * @return the m_sQuestion
	 */
	public String get_sQuestion() {
		return m_sQuestion;
	}

	/**
	 * @param sQuestion
	 *            the m_sQuestion to set
	 */
	public void set_sQuestion(String sQuestion) {
		this.m_sQuestion = sQuestion;
	}

	/**
	 * @return the m_sQuestionTrans
	 */
	public String get_sQuestionTrans() {
		return m_sQuestionTrans;
	}

	/**
	 * @param sQuestionTrans
	 *            the m_sQuestionTrans to set
	 */
	public void set_sQuestionTrans(String sQuestionTrans) {
		this.m_sQuestionTrans = sQuestionTrans;
	}

	/**
	 * @return the m_sOption1
	 */
	public String get_sOption1() {
		return m_sOption1;
	}

	/**
	 * @param sOption1
	 *            the m_sOption1 to set
	 */
	public void set_sOption1(String sOption1) {
		this.m_sOption1 = sOption1;
	}

	/**
	 * @return the m_sOption2
	 */
	public String get_sOption2() {
		return m_sOption2;
	}

	/**
	 * @param sOption2
	 *            the m_sOption2 to set
	 */
	public void set_sOption2(String sOption2) {
		this.m_sOption2 = sOption2;
	}

	/**
	 * @return the m_sOption3
	 */
	public String get_sOption3() {
		return m_sOption3;
	}

	/**
	 * @param sOption3
	 *            the m_sOption3 to set
	 */
	public void set_sOption3(String sOption3) {
		this.m_sOption3 = sOption3;
	}

	/**
	 * @return the m_sOption4
	 */
	public String get_sOption4() {
		return m_sOption4;
	}

	/**
	 * @param sOption4
	 *            the m_sOption4 to set
	 */
	public void set_sOption4(String sOption4) {
		this.m_sOption4 = sOption4;
	}

	/**
	 * @return the m_sMyAnswer
	 */
	public String get_sMyAnswer() {
		return m_sMyAnswer;
	}

	/**
	 * @param sMyAnswer
	 *            the m_sMyAnswer to set
	 */
	public void set_sMyAnswer(String sMyAnswer) {
		this.m_sMyAnswer = sMyAnswer;
	}

	/**
	 * @return the m_sCorrectAnswer
	 */
	public String get_sCorrectAnswer() {
		// The user's answer and the correct answer are both Strings and may be null before they
		// are set. Comparing them needs a null check and equals, not ==.
		return m_sCorrectAnswer;
	}

	/**
	 * @param sCorrectAnswer
	 *            the m_sCorrectAnswer to set
	 */
	public void set_sCorrectAnswer(String sCorrectAnswer) {
		this.m_sCorrectAnswer = sCorrectAnswer;
	}

	/**
	 * @return the m_sAnalysis
	 */
	public String get_sAnalysis() {
		return m_sAnalysis;
	}

	/**
	 * @param sAnalysis
	 *            the m_sAnalysis to set
	 */
	public void set_sAnalysis(String sAnalysis) {
		this.m_sAnalysis = sAnalysis;
	}

	/**
	 * @return the m_sWords
	 */
	public String get_sWords() {
		// All of a question's words are held in one String. Any splitting into separate words
		// happens outside this class.
		return m_sWords;
	}

	/**
	 * @param sWords
	 *            the m_sWords to set
	 */
	public void set_sWords(String sWords) {
		this.m_sWords = sWords;
	}

	public String get_sOption1Trans() {
		return m_sOption1Trans;
	}

	public void set_sOption1Trans(String sOption1Trans) {
		this.m_sOption1Trans = sOption1Trans;
	}

	public String get_sOption2Trans() {
		return m_sOption2Trans;
	}

	public void set_sOption2Trans(String sOption2Trans) {
		this.m_sOption2Trans = sOption2Trans;
	}

	public String get_sOption3Trans() {
		return m_sOption3Trans;
	}

	public void set_sOption3Trans(String sOption3Trans) {
		this.m_sOption3Trans = sOption3Trans;
	}

	public String get_sOption4Trans() {
		return m_sOption4Trans;
	}

	public void set_sOption4Trans(String sOption4Trans) {
		this.m_sOption4Trans = sOption4Trans;
	}

	/**
	 * @return the m_iPartNumber
	 */
	public int get_iPartNumber() {
		return m_iPartNumber;
	}

	/**
	 * @param iPartNumber
	 *            the m_iPartNumber to set
	 */
	public void set_iPartNumber(int iPartNumber) {
		this.m_iPartNumber = iPartNumber;
	}

	/**
	 * @return the m_iQuestionID
	 */
	public int get_iQuestionID() {
		return m_iQuestionID;
	}

	/**
	 * @param iQuestionID
	 *            the m_iQuestionID to set
	 */
	public void set_iQuestionID(int iQuestionID) {
		this.m_iQuestionID = iQuestionID;
	}

	/**
	 * @return the m_iQuestionType
	 */
	public int get_iQuestionType() {
		return m_iQuestionType;
	}

	/**
	 * @param iQuestionType
	 *            the m_iQuestionType to set
	 */
	public void set_iQuestionType(int iQuestionType) {
		this.m_iQuestionType = iQuestionType;
	}

	/**
	 * @return the m_iPageNumber
	 */
	public int get_iPageNumber() {
		return m_iPageNumber;
	}

	/**
	 * @param iPageNumber
	 *            the m_iPageNumber to set
	 */
	public void set_iPageNumber(int iPageNumber) {
		this.m_iPageNumber = iPageNumber;
	}

	public int get_iSubPartNumber() {
		return m_iSubPartNumber;
	}

	public void set_iSubPartNumber(int iSubPartNumber) {
		this.m_iSubPartNumber = iSubPartNumber;
	}

	public int get_iGroupNumber() {
		return m_iGroupNumber;
	}

	public void set_iGroupNumber(int iGroupNumber) {
		this.m_iGroupNumber = iGroupNumber;
	}

	public int get_iIndexInGroup() {
		return m_iIndexInGroup;
	}

	public void set_iIndexInGroup(int iIndexInGroup) {
		this.m_iIndexInGroup = iIndexInGroup;
	}

	/**
	 * Kept as an int, not a boolean, and stored exactly as given. This class never limits it to 0
	 * or 1.
	 */
	public int get_iAllowRandom() {
		return m_iAllowRandom;
	}

	public void set_iAllowRandom(int iAllowRandom) {
		this.m_iAllowRandom = iAllowRandom;
	}

	/**
	 * @return the m_iArticleNumber
	 */
	public int get_iArticleNumber() {
		// A fresh instance holds 0, which is below the 1-to-n range in the field comment. So 0 is
		// outside that range until the number is set.
		return m_iArticleNumber;
	}

	/**
	 * @param iArticleNumber
	 *            the m_iArticleNumber to set
	 */
	public void set_iArticleNumber(int iArticleNumber) {
		this.m_iArticleNumber = iArticleNumber;
	}

	/**
	 * @return the m_iQuestionNumberInThePart
	 */
	public int get_iQuestionNumberInThePart() {
		return m_iQuestionNumberInThePart;
	}

	/**
	 * @param iQuestionNumber
	 *            the m_iQuestionNumberInThePart to set
	 */
	public void set_iQuestionNumberInThePart(int iQuestionNumber) {
		// The parameter name is shorter than the field name. The value always goes to
		// m_iQuestionNumberInThePart.
		this.m_iQuestionNumberInThePart = iQuestionNumber;
	}

	/**
	 * @return the m_iSectionIndex
	 */
	public int get_iSectionIndex() {
		return m_iSectionIndex;
	}

	/**
	 * 设置当前进行的Section，用于考试和听力时间控制
	 * 
	 * @param iSectionNumber
	 */
	public void set_iSectionIndex(int iSectionNumber) {
		this.m_iSectionIndex = iSectionNumber;
	}

	public int get_iAnswerReferenceTextID() {
		return m_iAnswerReferenceTextID;
	}

	public void set_iAnswerReferenceTextID(int iAnswerReferenceTextID) {
		this.m_iAnswerReferenceTextID = iAnswerReferenceTextID;
	}

}
