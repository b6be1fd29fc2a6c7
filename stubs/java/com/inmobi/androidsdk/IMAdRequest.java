// Stand-in for the InMobi SDK (not served by any registry): only the members the app calls.
package com.inmobi.androidsdk;

public class IMAdRequest {

    public enum ErrorCode { INVALID_REQUEST }
}
