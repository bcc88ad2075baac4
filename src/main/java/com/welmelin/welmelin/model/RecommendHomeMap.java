/*
 * A HomeMap subclass that adds no fields or methods of its own.
 */
package com.welmelin.welmelin.model;

public class RecommendHomeMap extends HomeMap {
}
