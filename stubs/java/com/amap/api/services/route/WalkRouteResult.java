// Stand-in for AMap search (com.amap.api.services.route): a walking route answer. This stand-in plans no
// walking routes and the app reads none, so it holds nothing.
package com.amap.api.services.route;

public class WalkRouteResult {
}
