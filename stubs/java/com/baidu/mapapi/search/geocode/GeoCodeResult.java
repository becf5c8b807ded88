/*
 * Stand-in for the Baidu map SDK's address-to-point result. The app searches no address, so none
 * is ever made.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
