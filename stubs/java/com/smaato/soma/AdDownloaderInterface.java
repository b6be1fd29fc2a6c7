// Stand-in for the Smaato SDK (not served by any registry): only the members the app calls.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
