/*
 * Builds one AdInfoVast from an ad document through SAX callbacks. The mode field remembers which
 * container element is open: impression, tracking, media files, click-through or click-tracking.
 * startElement resets the text buffer, sets mode when a container opens, and records the id,
 * event, width or type attribute into the matching tipo or size list. endElement adds the trimmed
 * URL text to the list for the current mode and sets mode back to -1 when the container closes.
 */
package com.brivora.banner;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandlerVast extends DefaultHandler {

    private AdInfoVast currentAd;
    private StringBuilder sbTexto;

    /**
     * These are the values mode takes. A mode of -1 means no container is open, which is the only
     * state in which a closing Duration is read.
     */
    private final static int IMPRESSION=0;
    private final static int TRACKING=1;
    private final static int MEDIAFILES=2;
    private final static int CLICKTHROUGH=3;
    private final static int CLICKTRACKING=4;
    private int mode=-1;

    /** Attributes */
    private Attributes attrs;

    /**
     * Returns the AdInfoVast for the last Ad element opened, or null if there was none.
     */
    public AdInfoVast getAds() {
        return currentAd;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text before the first Ad start is dropped, because nothing is appended until an
        // AdInfoVast exists.
        if (currentAd != null)
            sbTexto.append(ch, start, length);
    }


    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        if (currentAd != null) {
            if (this.mode == IMPRESSION) {
                if (localName.equals("Impression")) {
                    this.mode = -1;
                } else if (localName.equals("URL")) {
                    currentAd.impressions.add(sbTexto.toString().trim());
                }
            }
            else if(this.mode == TRACKING){
                if(localName.equals("TrackingEvents") ){
                    // This is reached only when the last Tracking had no URL, because a URL has
                    // already reset mode to -1.
                    this.mode = -1;
                }else if(localName.equals("URL")){
                    currentAd.trackingEvents.add(sbTexto.toString().trim());
                    // Resetting mode right after the first URL means each Tracking contributes
                    // exactly one URL, matching the one event value added when it opened. For
                    // example, <Tracking event="start"><URL>u</URL></Tracking> adds "start" and
                    // "u" at the same index.
                    this.mode = -1;
                }
            }else if(this.mode == MEDIAFILES){
                if(localName.equals("MediaFiles") ){
                    this.mode = -1;
                }else if(localName.equals("URL")){
                    // A closing MediaFile does not change mode, so URLs under later MediaFile
                    // siblings keep landing here until MediaFiles closes.
                    currentAd.mediaFiles.add(sbTexto.toString().trim());
                }
            }else if(this.mode == CLICKTHROUGH){
                if(localName.equals("ClickThrough") ){
                    this.mode = -1;
                }else if(localName.equals("URL")){
                    currentAd.clickThroughs.add(sbTexto.toString().trim());

                }
            }else if(this.mode == CLICKTRACKING){
                if(localName.equals("ClickTracking") ){
                    this.mode = -1;
                }else if(localName.equals("URL")){
                    currentAd.clickTracking.add(sbTexto.toString().trim());
                }
            }else{
                // Duration is read only outside every container. Inside one, its closing tag
                // matches none of the mode branches and is ignored.
                if(localName.equals("Duration") ){
                    this.currentAd.setVideoDuration(sbTexto.toString().trim() );
                    this.mode = -1;
                }
            }
        }


    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        sbTexto = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // A fresh buffer at each start tag discards earlier text, so a closing URL sees only its
        // own text.
        sbTexto = new StringBuilder();
        attrs = attributes;
        if (localName.equals("Ad")) {
            // A second Ad replaces the object but leaves mode as it was.
            currentAd = new AdInfoVast();
        }else if(localName.equals("Impression")){
            this.mode = IMPRESSION;
        }
        else if(localName.equals("Tracking")){
            this.mode = TRACKING;
            // currentAd is used here without a null check, so a Tracking element must come after
            // an Ad start. A missing event attribute adds "", so tipoTrackingEvents still gets one
            // entry per Tracking.
            int index = this.attrs.getIndex("event");
            if (index >= 0){
                currentAd.tipoTrackingEvents.add(this.attrs.getValue(index));
            }
            else{
                currentAd.tipoTrackingEvents.add("");
            }

        }
        else if(localName.equals("MediaFiles")){
            this.mode = MEDIAFILES;
        }
        else if(localName.equals("MediaFile")){
            // MediaFile also selects MEDIAFILES, so its URL children go to mediaFiles; width and type
            // get "" when absent to keep the lists aligned.
            this.mode = MEDIAFILES;
            int index = this.attrs.getIndex("width");
            if (index >= 0){
                currentAd.sizeMediaFiles.add(this.attrs.getValue(index));
            }
            else{
                currentAd.sizeMediaFiles.add("");
            }
            index = this.attrs.getIndex("type");
            if (index >= 0){
                currentAd.tipoMediaFiles.add(this.attrs.getValue(index));
            }
            else{
                currentAd.tipoMediaFiles.add("");
            }

        }
        else if(localName.equals("ClickThrough")){
            this.mode = CLICKTHROUGH;
        }
        else if(localName.equals("ClickTracking")){
            this.mode = CLICKTRACKING;
        }
        else if( this.mode==CLICKTHROUGH){
            if( localName.equals("URL") ) {
                int index = this.attrs.getIndex("id");
                if (index >= 0) {
                    currentAd.tipoClickThroughs.add(this.attrs.getValue(index));
                } else {
                    currentAd.tipoClickThroughs.add("");
                }
            }
        }
        else if(this.mode==CLICKTRACKING){
            if( localName.equals("URL") ){
                int index = this.attrs.getIndex("id");
                if (index >= 0){
                    currentAd.tipoClickTracking.add(this.attrs.getValue(index));
                }
                else{
                    currentAd.tipoClickTracking.add("");
                }
            }
        }
        else if(this.mode==IMPRESSION){
            if( localName.equals("URL") ){
                int index = this.attrs.getIndex("id");
                if (index >= 0){
                    currentAd.tipoImpressions.add(this.attrs.getValue(index));
                }
                else{
                    currentAd.tipoImpressions.add("");
                }
            }
        }
    }

}
