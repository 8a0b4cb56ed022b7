/*
 * Serializable holder for three collections, so they can travel in a Bundle as one extra.
 * ExaminationActivity starts the answer screen with two fresh, empty instances.
 */
package com.symbol.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries maps and the question list between activities in a Bundle. map and list start empty.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	// 已购买资源
	private Map<String, List<ResourceInfo>> resourceMap;

	// 答案等
	private Map<String, String> map = new HashMap<String, String>();

	// 试题
	private List<QuestionInfo> list = new ArrayList<QuestionInfo>();

	/**
	 * resourceMap starts null, unlike map and list, so read it only after setResourceMap.
	 */
	public Map<String, List<ResourceInfo>> getResourceMap() {
		return this.resourceMap;
	}

	public void setResourceMap(Map<String, List<ResourceInfo>> resourceMap) {
		this.resourceMap = resourceMap;
	}

	/**
	 * Returns the live map, so a caller's changes go straight into this object.
	 */
	public Map<String, String> getMap() {
		return this.map;
	}

	/**
	 * Setters replace the reference. null is accepted and then returned by the getter.
	 */
	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public List<QuestionInfo> getList() {
		return this.list;
	}

	public void setList(List<QuestionInfo> list) {
		this.list = list;
	}
}
