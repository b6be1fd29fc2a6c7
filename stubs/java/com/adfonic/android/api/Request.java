// Stand-in for the Adfonic SDK (not served by any registry): only the members the app calls.
package com.adfonic.android.api;

public class Request {

    private final String slotId;

    private Request(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public static class RequestBuilder {
        private String slotId = "";

        public RequestBuilder withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public RequestBuilder withAllowLocation(boolean allow) {
            return this;
        }

        public RequestBuilder withIsMale(boolean male) {
            return this;
        }

        public Request build() {
            return new Request(slotId);
        }
    }
}
