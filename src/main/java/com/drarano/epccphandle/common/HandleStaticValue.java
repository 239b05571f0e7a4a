/*
 * Mutable static settings that ConnectionManager reads each time it builds or checks its
 * connection.
 */
package com.drarano.epccphandle.common;

/**
 * 连接参数：默认值由 assets/web_config.xml 读入，用户设置可在运行时改写
 */
public class HandleStaticValue {

	public static String SERVER_IP = "";
	public static int SERVER_PORT = 5222;
	public static String COMPANY_CODE = "";

}
