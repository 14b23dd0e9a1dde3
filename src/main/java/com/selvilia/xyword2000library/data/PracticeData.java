/*
 * Public-field record for one practice question, with a method that copies every field from
 * another instance.
 */
package com.selvilia.xyword2000library.data;

public class PracticeData {

	public int iSubgroup;// 所属组（单元）
	public int iPracticeNumber;// 单词练习编号
	public int iCorrectAnswer;// 正确答案选项
	public int iAnswerWordNumber;// 答案单词编号
	public String sQuestion = "";
	public String sOptions = "";

	/**
	 * public constructor
	 */
	public PracticeData() {

	
	}

	/**
	 * 通过要复制的对象初始化
	 * 
	 * @param data 要复制的 {@link PracticeData}
	 */
	public void duplicateFromPracticeData(PracticeData data) {
		// Assigns all six fields directly, so both strings are shared with data, and a null data
		// throws NullPointerException.
		this.iSubgroup = data.iSubgroup;
		this.iPracticeNumber = data.iPracticeNumber;
		this.iCorrectAnswer = data.iCorrectAnswer;
		this.iAnswerWordNumber = data.iAnswerWordNumber;
		this.sQuestion = data.sQuestion;
		this.sOptions = data.sOptions;
	}

}
