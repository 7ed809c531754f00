// Stand-in for the Baidu map SDK's MapPoi: the plain map has none.
package com.baidu.mapapi.map;

public final class MapPoi {
}
