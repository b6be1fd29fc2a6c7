/*
 * Extends AdInfo with public, initially empty lists for impressions, tracking events, media files,
 * click-throughs and click tracking, each beside companion lists. Callers add to the fields
 * directly, and nothing here keeps related lists the same length.
 */
package com.brivora.banner;

import java.util.ArrayList;
import java.util.List;

public class AdInfoVast extends AdInfo {
	public List<String> impressions = new ArrayList<String>();
	public List<String> tipoImpressions = new ArrayList<String>();
	public List<String> trackingEvents = new ArrayList<String>();
	public List<String> tipoTrackingEvents = new ArrayList<String>();
	
	public List<String> mediaFiles = new ArrayList<String>();
	public List<String> sizeMediaFiles = new ArrayList<String>();
	public List<String> tipoMediaFiles = new ArrayList<String>();
	
	
	
	public List<String> clickThroughs = new ArrayList<String>();
	public List<String> tipoClickThroughs = new ArrayList<String>();
	
	public List<String> clickTracking = new ArrayList<String>();
	public List<String> tipoClickTracking = new ArrayList<String>();
	
	

}
