/*
 * Public, logic-free fields holding the version record of a download.
 */
package com.symbol.utils;

public class Obj_VerInfo {
	public String download_flag;
	public String minor_version;  //版本号；
	public String changes;
	public String download_url; //下载路径
}
