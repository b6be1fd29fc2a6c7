/*
 * Wraps one Adfonic ad slot as an AdEntity. getView returns a view for inline placement, and show
 * builds the same kind of view and hands it to CustomInterstitialAd for full-screen display. Both
 * paths build a Request for the slot id with location allowed and register this object as the
 * listener, so the ad's events come back here. Only onReceivedAd acts on an event, branching on
 * the format passed to the constructor.
 */
package com.alvetra.caponate.ad.adfonic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.adfonic.android.AdListener;
import com.adfonic.android.AdfonicView;
import com.adfonic.android.api.Request;
import com.alvetra.caponate.ad.AdEntity;
import com.alvetra.caponate.ad.AdManager;
import com.alvetra.caponate.ad.CustomInterstitialAd;

public class AdfonicAdEntity extends AdEntity implements AdListener{
    
    /**
     * Holds the most recently built view; each getView or show call replaces it.
     */
    AdfonicView ad;
    
    /**
     * All four values go to AdEntity; id is later used as the Adfonic slot id.
     */
    public AdfonicAdEntity (AdManager.AdProvider provider, AdManager.AdFormat format, int share, String id){
        
        super(provider, format, share, id);
    }
    
    
    /**
     * Stores the context in the inherited field and builds a new view on every call, so callers
     * should keep the returned view.
     */
    @Override
    public View getView(Context ctx) {             

        this.ctx = ctx;
               ad = new AdfonicView(ctx);
               ad.setAdListener(this);
                
               //Build your Adfonic ad request
               Request adRequest = new Request.RequestBuilder().withSlotId(id).withAllowLocation(true).withIsMale(false).build(); 

               ad.setRequest(adRequest);
        return ad;
    }

    /**
     * The context is cast to Activity for the interstitial, so passing any other Context throws
     * ClassCastException here.
     */
    @Override
    public void show(Context ctx, ViewGroup layout) {
        this.ctx = ctx;
        
               ad = new AdfonicView(ctx);
               ad.setAdListener(this);
                
               //Build your Adfonic ad request
               Request adRequest = new Request.RequestBuilder().withSlotId(id).withAllowLocation(true).withIsMale(false).build(); 

               ad.setRequest(adRequest);
               
               CustomInterstitialAd.displayInterstitialAd((Activity) ctx, ad);
    }


    /**
     * The listener callbacks from here down are empty; a received ad is the only event that
     * changes any state.
     */
    @Override
    public void onClick() {
        
    }

    @Override
    public void
    onDismissScreen() {
        
    }

    @Override
    public void onInternalError() {
        
    }

    @Override
    public void onInvalidRequest() {
        
    }

    @Override
    public void onLeaveApplication() {
        
    }

    @Override
    public void onNetworkError() {
        
    }

    @Override
    public void onNoFill() {
        
    }

    @Override
    public void onPresentScreen() {
        
    }

    @Override
    public void onReceivedAd() {
        // For an interstitial, sets the static flag on AdManager so other code can see one was
        // shown; other formats fall through with no effect.
        switch (this.format) {
        case BANNER:
            // A filled banner hides the Dravero ad so the two are not shown together.
            AdManager.hideDraveroAd();
            break;
        case INTERSTITIAL:
            AdManager.InterstitialShowed = true;
            break;
        default:
            break;
        }
    }

}
