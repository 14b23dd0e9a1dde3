/*
 * Mutable holder for four strings and one integer, each exposed through a plain getter and setter
 * pair with no checks, so every value is whatever the caller last set.
 */
package com.selvilia.xyword2000library.data;

public class ArticleData {

	/**
	 * The string fields stay null until their setters run, so readers must handle null.
	 */
	private String m_sArticle;
	private String m_sInstruction;

	private String m_sTranslation;

	private String m_sArticleWords;

	/**
	 * Stays 0 when never set.
	 */
	private int m_iArticleNumber;

	public String get_sArticle() {
		return m_sArticle;
	}

	public void set_sArticle(String m_sArticle) {
		this.m_sArticle = m_sArticle;
	}

	public String get_sInstruction() {
		return m_sInstruction;
	}


	public void set_sInstruction(String m_sInstruction) {
		this.m_sInstruction = m_sInstruction;
	}


	public String get_sTranslation() {
		return m_sTranslation;
	}


	public void set_sTranslation(String m_sTranslation) {
		this.m_sTranslation = m_sTranslation;
	}


	public String get_sArticleWords() {
		return m_sArticleWords;
	}


	public void set_sArticleWords(String m_sArticleWords) {
		this.m_sArticleWords = m_sArticleWords;
	}


	public int get_iArticleNumber() {
		return m_iArticleNumber;
	}


	public void set_iArticleNumber(int m_iArticleNumber) {
		this.m_iArticleNumber = m_iArticleNumber;
	}
}
