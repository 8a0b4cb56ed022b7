/*
 * Serializable holder for one question, so lists of it can travel inside a SerializableMap through
 * a Bundle. It only stores and returns its fields.
 */
package com.symbol.bean;

import java.io.Serializable;

/**
 * 试题类
 */
public class QuestionInfo implements Serializable {

	/**
	 * Fixed version id, so serialized instances read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	// 试题序号
	private int questionNum;

	// 试题Id
	private String questionId;

	// 试题内容
	private String questionContent;

	// 试题类型（1 单选，2 判断，3 多选，4 问答）
	private int questionType;

	// 答案Id
	private String answerId;

	// 答案选项，以";"分隔
	private String answerContent;

	public int getQuestionNum() {
		return this.questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public String getQuestionId() {
		return this.questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionContent() {
		return this.questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	/**
	 * Codes as listed on the field. No check here keeps the value between 1 and 4.
	 */
	public int getQuestionType() {
		return this.questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public String getAnswerId() {
		return this.answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	/**
	 * Options stay one ";"-separated string, for example "A;B;C" for three options. Nothing here
	 * splits it.
	 */
	public String getAnswerContent() {
		return this.answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}
}
