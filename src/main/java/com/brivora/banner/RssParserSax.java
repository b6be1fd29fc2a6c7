/*
 * Downloads an ad feed over HTTP and parses it with RssHandler into a single AdInfo. The
 * constructor fixes the URL, and each parse call opens a fresh connection. It runs a
 * namespace-aware SAX parser with external entities turned off where supported, and closes the
 * stream whichever way parsing ends.
 */
package com.brivora.banner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RssParserSax {

    private URL rssUrl;

    public RssParserSax(String url) {
        try {
            this.rssUrl = new URL(url);
        } catch (MalformedURLException e) {
            // A malformed address fails at construction with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the connection cannot be opened or parsing throws; a partly parsed ad is
     * not returned then.
     */
    public AdInfo parse() {
        AdInfo ads = null;
        InputStream is = getInputStream();
        if (is != null) {

            // Get a SAXParser from the SAXPArserFactory.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handler matches on localName, which only a namespace-aware parser fills.
            spf.setNamespaceAware(true);
            try {
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // parser does not support these features
            }
            try {
                SAXParser sp = spf.newSAXParser();
                RssHandler rsshandler = new RssHandler();
                sp.parse(is, rsshandler);
                is.close();
                ads = rsshandler.getAds();
            } catch (Exception e) {
                // A failed parse closes the stream here.
                try { is.close(); } catch (IOException c) {}
            }
        }
        return ads;
    }

    private InputStream getInputStream() {
        InputStream is = null;
        try {
            // A non-HTTP URL makes this cast throw ClassCastException, which nothing here catches.
            HttpURLConnection con = (HttpURLConnection) this.rssUrl.openConnection();
            // Connecting and each read are bounded separately, each at 8000 ms.
            con.setConnectTimeout(8000);
            con.setReadTimeout(8000);
            is = con.getInputStream();
        } catch (IOException e) {
        }
        // A timeout, unreachable host or error status ends up here as null, which parse treats as
        // no result.
        return is;
    }

}
