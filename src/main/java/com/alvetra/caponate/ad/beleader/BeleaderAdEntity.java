/*
 * show only creates an spslib from the context and this entity's id, passing null for the other
 * three arguments; the layout argument is unused and the object is not kept.
 */
package com.alvetra.caponate.ad.beleader;

import android.content.Context;
import android.view.ViewGroup;

import com.desarrollum.spslib.spslib;
import com.alvetra.caponate.ad.AdEntity;
import com.alvetra.caponate.ad.AdManager;

public class BeleaderAdEntity extends AdEntity {

	public BeleaderAdEntity(AdManager.AdProvider newProvider, AdManager.AdFormat newFormat, int newShare, String newId) {
		super(newProvider, newFormat, newShare, newId);
	}
	
	@Override
	public void show(Context ctx, ViewGroup mLinearLayout) {
		new spslib(ctx, this.id, null, null, null);
	}

}
