/*
 * Holds one item's integer weight in a public, mutable field.
 */
package com.tellanor.plum.model;

public class AdSettings {
	public int weight;
}
