/*
 * Fetches the version descriptor and parses it with a DOM parser. Four element texts are copied
 * into an Obj_VerInfo, and any failure yields null.
 */
package com.symbol.utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 网络访问工具类
 */
public class HttpUtil {

	/**
	 * 取得服务器上的版本信息(product.xml)
	 * @return 版本信息，取不到或解析失败时为null
	 */
	public Obj_VerInfo doGetVer(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second connect and read limits make a hung server end in null instead of
			// waiting. A call on the main thread throws, and the catch also turns that into null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Element root;
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} finally {
				// The stream is closed even when parsing throws.
				in.close();
			}
			Obj_VerInfo obj = new Obj_VerInfo();
			obj.minor_version = text(root, "minor_version");
			obj.download_flag = text(root, "download_flag");
			obj.changes = text(root, "changes");
			obj.download_url = text(root, "download_url");
			// minor_version is the only required element; the other fields may stay null.
			return obj.minor_version == null ? null : obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String text(Element root, String name) {
		NodeList list = root.getElementsByTagName(name);
		// Takes the first matching element anywhere under the root, trimmed. For example,
		// <minor_version> 12 </minor_version> gives "12".
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}
}
