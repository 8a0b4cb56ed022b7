/*
 * Serializable holder for a question room's id, name, description and an answer name and time, all
 * kept as strings. Each getter returns the field exactly as its setter stored it, with no checks
 * or conversion, so any field stays null until set. Its serialVersionUID is fixed at 1, so
 * serialized copies stay readable while the field set is unchanged.
 */
package com.symbol.bean;

import java.io.Serializable;

/**
 * QuestionRoom类
 */
public class QuestionRoomInfo implements Serializable {
		
	private static final long serialVersionUID = 1L;
    private String questionRoomId;

    private String questionRoomName;

    private String answerName;
    
    private String answerTime;

    private String roomDescription;

    public String getQuestionRoomId() {
        return this.questionRoomId;
    }

    public void setQuestionRoomId(String questionRoomId) {
        this.questionRoomId = questionRoomId;
    }

    public String getQuestionRoomName() {
        return this.questionRoomName;
    }

    public void setQuestionRoomName(String questionRoomName) {
        this.questionRoomName = questionRoomName;
    }

    public String getAnswerName() {
        return this.answerName;
    }

    public void setAnswerName(String answerName) {
        this.answerName = answerName;
    }

    public String getAnswerTime() {
        return this.answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }
    
    public String getRoomDescription() {
        return this.roomDescription;
    }
    
    public void setRoomDescription(String roomDescription) {
        this.roomDescription = roomDescription;
    }
}
