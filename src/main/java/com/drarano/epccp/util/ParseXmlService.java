/*
 * Reads a face XML stream into FaceInfo objects and fills the shared lookup tables in
 * EPCCPApplication as it goes. Each "statistical" element supplies enName, zwName and an image
 * file name, which reflection resolves to an R.drawable id. The names are also joined with "|"
 * into two strings stored as FACE_ZHENGZE_EN and FACE_ZHENGZE_ZW.
 */
package com.drarano.epccp.util;

import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.R;
import com.drarano.epccp.vo.FaceInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * @description 表情数据Xml文件解析工具类，其他xml文件解析也可参考
 * 
 * 
 */
public class ParseXmlService {
	/**
	 * These strings grow across calls, so a second parseXml on the same instance appends to the
	 * names from the first.
	 */
	private String faceENStr="";
	private String faceZWStr="";

	public List<FaceInfo> parseXml(InputStream inStream) throws Exception {
		List<FaceInfo> faceList = new ArrayList<FaceInfo>();
		// 得到DOM解析器的工厂实例
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体，解析器不支持该特性时忽略
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException e) {
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inStream);

		Element root = document.getDocumentElement();
		NodeList items = root.getElementsByTagName("statistical");
		for (int i = 0; i < items.getLength(); i++) {
			FaceInfo faceInfo = new FaceInfo();
			Element faceNode = (Element) items.item(i);
			faceInfo.faceENName = faceNode.getAttribute("enName");
			faceInfo.faceZWName = faceNode.getAttribute("zwName");
			Class<R.drawable> drawableClass = R.drawable.class;
			String src=faceNode.getAttribute("src");
			// Dropping the extension makes "smile.png" look up R.drawable.smile. A name with no
			// matching field makes getDeclaredField throw out of parseXml.
			src=src.substring(0,src.lastIndexOf("."));
			Field field = drawableClass.getDeclaredField(src);

			// The field is static, so getInt ignores its argument and returns the drawable id.
			faceInfo.faceId = field.getInt(src);

			faceENStr+=faceInfo.faceENName+"|";
			faceZWStr+=faceInfo.faceZWName+"|";

			EPCCPApplication.FACE_MAP.put(faceInfo.faceENName,faceInfo.faceId);
			EPCCPApplication.FACE_NAME_MAP_ZW_TO_EN.put(faceInfo.faceZWName,faceInfo.faceENName);
			EPCCPApplication.FACE_NAME_MAP_EN_TO_ZN.put(faceInfo.faceENName,faceInfo.faceZWName);
			faceList.add(faceInfo);
		}
		// Drops the trailing "|", so "smile|cry|" becomes "smile|cry". At least one element is
		// needed: with none, lastIndexOf gives -1 and substring throws.
		EPCCPApplication.FACE_ZHENGZE_EN=faceENStr.substring(0,faceENStr.lastIndexOf("|"));
		EPCCPApplication.FACE_ZHENGZE_ZW=faceZWStr.substring(0,faceZWStr.lastIndexOf("|"));
		return faceList;
	}
}
