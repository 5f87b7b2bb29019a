// Stand-in for AMap search (com.amap.api.services.route): a bus route answer. This stand-in plans no bus
// routes and the app reads none, so it holds nothing.
package com.amap.api.services.route;

public class BusRouteResult {
}
