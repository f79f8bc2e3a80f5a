/*
 * Stand-in for the Baidu search SDK's GeoCodeResult (forward geocoding answer; the stand-in
 * GeoCoder never makes one, the app only names the type in its listener).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
