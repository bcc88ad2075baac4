// Stands in for the AMap search SDK's PoiItemDetail, a type in the listener only: this PoiSearch has no detail search.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
