/*
 * Plain mutable holder pairing a face id with two name strings.
 */
package com.drarano.epccp.vo;

public class FaceInfo {
	
	public String faceENName;
	public int faceId;
	public String faceZWName;
}
