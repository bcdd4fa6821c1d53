// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.PoiInfo (one place of a search
// result).
package com.baidu.mapapi.search.core;

public class PoiInfo {

	public String name;
}
