/*
 * Holds one static URL string for a version-check request.
 */
package com.dratanix.utils;

public class UrlConstant{
	public static String URL_CHECKVERSION = "http://www.shop.example/mobile/Publics/checkVersion/1";
}
