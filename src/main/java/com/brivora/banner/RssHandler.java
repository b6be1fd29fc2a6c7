/*
 * Turns an ad feed into one AdInfo through SAX callbacks. startDocument creates the text buffer.
 * startElement starts a fresh AdInfo at each Ad tag. characters collects text once an Ad has
 * opened. endElement copies the trimmed text into the AdInfo field named by the closing tag's
 * local name. The buffer is emptied at every closing tag, so each field gets the text since the
 * previous closing tag, with the whitespace between elements trimmed off.
 */
package com.brivora.banner;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {

    private List<AdInfo> ads;
    private AdInfo currentAd;
    private StringBuilder sbTexto;

    /**
     * Returns the single AdInfo built so far, or null when no Ad element was seen. Each new Ad
     * element replaces the previous object, so only the last one opened is returned.
     */
    public AdInfo getAds() {
        return currentAd;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text before the first Ad start is dropped, because sbTexto is appended to only while an
        // AdInfo exists.
        if (currentAd != null)
            sbTexto.append(ch, start, length);
    }


    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        if (currentAd != null) {
            if (localName.equals("Format")) {
                currentAd.setFormat( sbTexto.toString().trim());
            } else if (localName.equals("Image")) {
                currentAd.setImage( sbTexto.toString().trim());
            } else if (localName.equals("Resource")) {
                currentAd.setResource(sbTexto.toString().trim());
            } else if (localName.equals("Click") || localName.equalsIgnoreCase("ClickV2") ) {
                String urlTotal = sbTexto.toString().trim();
                currentAd.setClickFinal(urlTotal);
                currentAd.setClickBrivora(urlTotal);

            } else if (localName.equals("Cierre")) {
                currentAd.setCierre(sbTexto.toString().trim());
            } else if (localName.equals("Tiempo")) {
                currentAd.setTiempo(sbTexto.toString().trim());
            } else if (localName.equals("ImageLeft")) {
                currentAd.setImageLeft(sbTexto.toString().trim());
            } else if (localName.equals("ImageRight")) {
                currentAd.setImageRight(sbTexto.toString().trim());
            } else if (localName.equals("ImageUp")) {
                currentAd.setImageUp(sbTexto.toString().trim());
            } else if (localName.equals("ImageDown")) {
                currentAd.setImageDown(sbTexto.toString().trim());
            } else if (localName.equals("Speed")) {
                currentAd.setSpeed(sbTexto.toString().trim());
            } else if (localName.equals("In")) {
                // An In element with blank text stores the empty string, replacing any earlier In
                // value.
                if (sbTexto.toString().trim().equals("") || sbTexto.toString()==null) {
                    currentAd.setIn("");
                } else {
                    currentAd.setIn(sbTexto.toString().trim());
                }
            } else if (localName.equals("Out")) {
                // Unlike In, a blank Out leaves any earlier Out value unchanged.
                if (sbTexto.toString().trim()==null || sbTexto.toString().trim().equals("")) {

                } else {
                    currentAd.setOut(sbTexto.toString().trim());
                }

            } else if (localName.equals("Q1")) {
                currentAd.setQ1(sbTexto.toString().trim() );
            } else if (localName.equals("Q2")) {
                currentAd.setQ2(sbTexto.toString().trim());
            } else if (localName.equals("Q3")) {
                currentAd.setQ3(sbTexto.toString().trim());
            } else if (localName.equals("Q4")) {
                currentAd.setQ4(sbTexto.toString().trim());
            } else if (localName.equals("Pixel")) {
                currentAd.setPixel(sbTexto.toString().trim());
            } else if (localName.equals("VideoDuration")) {
                currentAd.setVideoDuration(sbTexto.toString().trim() );
            } else if (localName.equals("AudioPlay")) {
                currentAd.setAudio(sbTexto.toString().trim() );
            } else if (localName.equals("Ad")) {

            }
            // The buffer is cleared after every closing tag, not only recognised ones, so text
            // from unknown elements does not leak into the next field. For example,
            // <Tiempo>5</Tiempo><Speed>2</Speed> yields Tiempo "5" and Speed "2".
            sbTexto.setLength(0);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        ads = new ArrayList<AdInfo>();
        // The buffer must exist before any element arrives, because characters and endElement use
        // sbTexto without a null check.
        sbTexto = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equals("Ad")) {
            // Fields set for an earlier Ad stay only in the replaced object; the new AdInfo starts
            // empty.
            currentAd = new AdInfo();
        }
    }

}
