package com.symbol.bean;

import java.io.Serializable;

/**
 * Holder for one shared resource. resourceId is an int, while chuandiResourceId is a separate
 * string id.
 */
public class ResourceInfo implements Serializable {
	/**
	 * Changing this value makes copies serialized with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2642000457232094129L;

	// 传递资源类别名称
	private String typeName;

	// 资源id
	private int resourceId;

	// 传递资源id
	private String chuandiResourceId;

	// 资源说明
	private String resourceSummary;

	// 资源图片
	private String resourceImage;

	// 资源路径
	private String resourcePath;

	/**
	 * 传递资源类别名称的取得
	 * 
	 * @return String型
	 */
	public String getTypeName() {
		return this.typeName;
	}

	/**
	 * 传递资源类别名称设定
	 * 
	 * @param typeName
	 *            传递资源类别名称
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * 资源id的取得
	 * 
	 * @return int型
	 */
	public int getResourceId() {
		// Defaults to 0 when never set, so 0 cannot tell "unset" apart from a real id of 0.
		return this.resourceId;
	}

	/**
	 * 资源id的设定
	 * 
	 * @param resourceId
	 *            资源id
	 */
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * 传递资源id的取得
	 * 
	 * @return String型
	 */
	public String getChuandiResourceId() {
		// String id kept apart from the int resourceId; the two are never synced here.
		return this.chuandiResourceId;
	}

	/**
	 * 传递资源id的设定
	 * 
	 * @param chuandiResourceId
	 *            传递资源id
	 */
	public void setChuandiResourceId(String chuandiResourceId) {
		this.chuandiResourceId = chuandiResourceId;
	}

	/**
	 * 资源说明的取得
	 * 
	 * @return String型
	 */
	public String getResourceSummary() {
		return this.resourceSummary;
	}

	/**
	 * 资源说明的设定
	 * 
	 * @param resourceSummary
	 *            资源说明
	 */
	public void setResourceSummary(String resourceSummary) {
		this.resourceSummary = resourceSummary;
	}

	/**
	 * 资源图片的取得
	 * 
	 * @return String型
	 */
	public String getResourceImage() {
		return this.resourceImage;
	}

	/**
	 * 资源图片的设定
	 * 
	 * @param resourceImage
	 *            资源图片
	 */
	public void setResourceImage(String resourceImage) {
		this.resourceImage = resourceImage;
	}

	/**
	 * 资源路径的取得
	 * 
	 * @return String型
	 */
	public String getResourcePath() {
		return this.resourcePath;
	}

	/**
	 * 资源路径的设定
	 * 
	 * @param resourcePath
	 *            资源路径
	 */
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

}
