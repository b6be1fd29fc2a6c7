/*
 * Holds two mutable static flags for the AR code, both initially false.
 */
package com.alvetra.caponate.util.AR;

public class ARConstants {
	
	public static boolean portrait = false;
	public static boolean useCollisionDetection = false;
	
}
