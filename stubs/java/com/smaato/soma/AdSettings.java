// Stand-in for the Smaato SDK (not served by any registry): only the members the app calls.
package com.smaato.soma;

public class AdSettings {

    AdDimension adDimension = AdDimension.DEFAULT;
    long publisherId;
    long adspaceId;

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setAdType(AdType adType) {
    }
}
