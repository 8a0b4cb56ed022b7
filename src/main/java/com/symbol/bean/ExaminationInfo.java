package com.symbol.bean;

import java.io.Serializable;

/**
 * Plain holder for one exam's details. Every value, including dates, duration, flag and score, is
 * kept as text and never parsed or checked here.
 */
public class ExaminationInfo implements Serializable {
	/**
	 * Kept fixed so serialized copies stay readable after fields are added; fields missing from
	 * the stream come back null.
	 */
	private static final long serialVersionUID = 1L;

	// 考试Id
    private String examinationId;

	// 考试名称
    private String examinationName;

	// 考试开始日期
	private String examinationStartDate;

    // 考试开始时间
    private String examinationStartTime;

    // 考试时长
    private String examinationTime;

    // 是否可以重答
    private String reapplyFlag;

    // 分数
    private String score;

    /**
     * 考试Id的取得
     * @return 考试Id
     */

    public String getExaminationId() {
        return this.examinationId;
    }

    /**
     * 考试Id的设定
     * @param examinationId 考试Id
     */
    public void setExaminationId(String examinationId) {
        this.examinationId = examinationId;
    }

    /**
     * 考试时长的取得
     * @return 考试时长
     */
    public String getExaminationTime() {
        // Returned as stored text; units and format are whatever the setter was given.
        return this.examinationTime;
    }

    /**
     * 考试时长的设定
     * @param examinationTime 考试时长
     */
    public void setExaminationTime(String examinationTime) {
        this.examinationTime = examinationTime;
    }

    /**
     * 是否可以重答的取得
     * @return 是否可以重答
     */
    public String getReapplyFlag() {
        // Text flag, not a boolean; callers compare the string value themselves.
        return this.reapplyFlag;
    }

    /**
     * 是否可以重答的设定
     * @param reapplyFlag 是否可以重答
     */
    public void setReapplyFlag(String reapplyFlag) {
        this.reapplyFlag = reapplyFlag;
    }

    /**
     * 考试名称的取得
     * @return 考试名称
     */
    public String getExaminationName() {
        return this.examinationName;
    }

    /**
     * 考试名称的设定
     * @param examinationName 考试名称
     */
    public void setExaminationName(String examinationName) {
        this.examinationName = examinationName;
    }

    /**
     * 考试开始日期的取得
     * @return 考试开始日期
     */
    public String getExaminationStartDate() {
        return this.examinationStartDate;
    }

    /**
     * 考试开始日期的设定
     * @param examinationStartDate 考试开始日期
     */
    public void setExaminationStartDate(String examinationStartDate) {
        this.examinationStartDate = examinationStartDate;
    }

    /**
     * 考试开始时间的取得
     * @return 考试开始时间
     */
    public String getExaminationStartTime() {
        return this.examinationStartTime;
    }

    /**
     * 考试开始时间的设定
     * @param examinationStartTime 考试开始时间
     */
    public void setExaminationStartTime(String examinationStartTime) {
        this.examinationStartTime = examinationStartTime;
    }

    /**
     * Score is text, so null or an empty string means no score was set, not zero.
     */
    public String getScore() {
        return this.score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
