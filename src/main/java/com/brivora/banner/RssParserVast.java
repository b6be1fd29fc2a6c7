/*
 * Fetches an ad document over HTTP and hands it to RssHandlerVast, returning the AdInfoVast that
 * handler built. Each parse call opens a new connection with 8-second connect and read timeouts.
 * It parses namespace-aware with external entities disabled where the factory allows, and closes
 * the stream on both success and failure.
 */
package com.brivora.banner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RssParserVast {

    private URL rssUrl;

    public RssParserVast(String url) {
        try {
            this.rssUrl = new URL(url);
        } catch (MalformedURLException e) {
            // Wraps the checked MalformedURLException, so a bad address fails as soon as the
            // parser is constructed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives null if the stream could not be opened or the parse threw; handler state from a failed
     * parse is discarded.
     */
    public AdInfoVast parse() {
        AdInfoVast ads = null;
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
                RssHandlerVast rsshandler = new RssHandlerVast();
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
            // The cast assumes an http or https URL; other schemes throw ClassCastException out of
            // parse.
            HttpURLConnection con = (HttpURLConnection) this.rssUrl.openConnection();
            con.setConnectTimeout(8000);
            con.setReadTimeout(8000);
            is = con.getInputStream();
        } catch (IOException e) {
        }
        // A null here comes from a swallowed IOException and makes parse skip parsing and return
        // null.
        return is;
    }
}
