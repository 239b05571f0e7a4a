/*
 * Reads web_config.xml from the application's assets and copies the value attribute of each node
 * element, chosen by its key attribute, into static fields of HandleStaticValue and Constant. Keys
 * not listed are ignored, and a repeated key leaves the last value. UMENG_APPKEY is also handed to
 * the update and analytics SDKs. IO and parse errors are printed, and fields set from earlier
 * nodes keep their values.
 */
package com.drarano.epccp.util;

import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WebXmlService
{
	/**
	 * 方法：解析web_config.xml文件
	 */
	public static void parseXml()
	{
		String configName = "web_config.xml";

		// try-with-resources closes the asset stream on every path.
		try (InputStream in = EPCCPApplication.getsInstance().getResources().getAssets().open(configName))
		{
			// 创建文档解析工厂
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 文档解析对象
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 解析web_config.xml文档
			Document document = builder.parse(in);
			// Matches node elements at any depth below the root, in document order.
			NodeList nodes = document.getDocumentElement().getElementsByTagName("node");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element element = (Element) nodes.item(i);
				// getAttribute returns an empty string for a missing attribute, so such a node
				// stores "".
				String key = element.getAttribute("key");
				String value = element.getAttribute("value");
				if ("SERVER_IP".equals(key))
				{
					HandleStaticValue.SERVER_IP = value;
				}
				else if ("SERVER_PORT".equals(key))
				{
					// Integer.parseInt throws NumberFormatException on a non-numeric or empty
					// value, which none of the catches below handle.
					HandleStaticValue.SERVER_PORT = Integer.parseInt(value);
				}
				else if ("COMPANY_CODE".equals(key))
				{
					HandleStaticValue.COMPANY_CODE = value;
				}
				else if ("TARGET_NUMBER".equals(key))
				{
					Constant.TARGET_NUMBER = value;
				}
				else if ("COMPANY_NAME".equals(key))
				{
					Constant.COMPANY_NAME = value;
				}
				else if ("COMPANY_URL".equals(key))
				{
					Constant.COMPANY_URL = value;
				}
				else if ("COMPANY_PHONE".equals(key))
				{
					Constant.COMPANY_PHONE = value;
				}
				else if ("MENU_ONE".equals(key))
				{
					Constant.MENU_ONE = value;
				}
				else if ("MENU_TWO".equals(key))
				{
					Constant.MENU_TWO = value;
				}
				else if ("MENU_THREE".equals(key))
				{
					Constant.MENU_THREE = value;
				}
				else if ("UMENG_APPKEY".equals(key))
				{
					Constant.UMENG_APPKEY = value;
					// The same key is stored and also passed to both SDKs.
					UmengUpdateAgent.setAppkey(value);
					AnalyticsConfig.setAppkey(value);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
	}
}
