// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCodeResult (answer of a
// forward geocode; the stand-in GeoCoder only does reverse geocoding).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
