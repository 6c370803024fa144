// Stand-in for the Baidu map SDK's MapPoi: a tapped place label (the stand-in map shows none).
package com.baidu.mapapi.map;

public final class MapPoi {
}
