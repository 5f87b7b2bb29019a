// Stand-in for AMap search (com.amap.api.services.geocoder): the answer to an address-to-point search,
// which the app never asks; only its listener names it.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
