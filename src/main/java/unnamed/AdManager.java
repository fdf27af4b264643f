package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Rotates fetched ads and counts impressions per clickId. Impressions are persisted in RMS record
 * 2 and cached fetch parameters in record 1.
 */
public final class AdManager {
    private MIDlet midlet;
    private int publisherId;
    private int appId;
    private long refreshSeconds;
    private Vector ads = new Vector();
    private int adIndex = 0;
    private boolean fetching;
    private long lastFetchTime;
    private Ad currentAd;
    private Ad freeAd = new Ad(-1, "", "Free software"); // Always-available free ad
    private Ad loadingAd = new Ad(0, "", "Please wait.. Loading.."); // Loading ad
    public String adUrl = "";
    private boolean clicked = false;
    private RecordStore store;
    private Vector impressions = new Vector(); // Contains AdImpressions
    private String statusText = "";
    private long displayStart;
    private String userAgent;

    public AdManager(MIDlet midlet, int publisherId, int appId, int refreshSeconds) {
        this.midlet = midlet;
        this.publisherId = publisherId;
        this.appId = appId;
        this.refreshSeconds = refreshSeconds;
        // Open the RMS store
        try {
            // Each publisher/app pair gets its own store. If opening fails, store stays null, and
            // every later store call is inside a try that swallows the error.
            store = RecordStore.openRecordStore("MAD_" + publisherId + "_" + appId, true);
        } catch (Exception e) {
            // Don't do anything
        }
        loadImpressions();
    }

    public final Ad getAd() {
        if (!fetching) {
            // Go fetch ads
            fetchAds();
        }
        if (ads.size() == 0) {
            // setStatusText keeps only the first message. After a failed fetch, statusText is no
            // longer empty, so the free ad shows instead of the loading ad.
            if (statusText.equals("") && System.currentTimeMillis() - lastFetchTime < 30000) {
                // The fetch started less than 30 seconds ago, so use the "loading" ad for now
                currentAd = loadingAd;
            } else {
                // We just tried to fetch ads but didn't find any, or there were problems
                // fetching, so use the "free ad".
                setStatusText("No ads found");
                currentAd = freeAd;
            }
        } else {
            // Is this the first time to display an ad?
            if (displayStart == 0) {
                displayStart = System.currentTimeMillis();
                currentAd = (Ad) ads.elementAt(adIndex);
                recordImpression(currentAd.clickId);
            }
            // Has the current ad been displayed too long?
            else if (refreshSeconds != 0 && displayStart + refreshSeconds * 1000 < System.currentTimeMillis()) {
                if (currentAd.getType() == 2) {
                    // Mark the ad as shown
                    currentAd.markShown();
                }
                adIndex++;
                // Set the new currentAd and displayStart values
                adIndex = adIndex % ads.size();
                displayStart = System.currentTimeMillis();
                currentAd = (Ad) ads.elementAt(adIndex);
                recordImpression(currentAd.clickId);
            }
            if (currentAd.getType() == 2) {
                // Type 2 ads get a back reference to this manager.
                currentAd.manager = this;
            }
        }
        return currentAd;
    }

    public final void skipAd() {
        if (ads.size() == 0) {
            // There are currently no ads, so skipping is not possible
            return;
        }
        if (currentAd.getType() == 2) {
            // Mark the ad as shown
            currentAd.markShown();
        }
        // Go the next ad
        adIndex++;
        adIndex = adIndex % ads.size();
        // Skipping does not reset displayStart, so the next timed rotation still counts from the
        // earlier ad's start.
        currentAd = (Ad) ads.elementAt(adIndex);
        if (currentAd.getType() == 2) {
            currentAd.manager = this;
        }
        recordImpression(currentAd.clickId);
    }

    public final boolean clickAd(Ad ad) {
        // clickId 0 is the loading ad and negative ids are the free ad.
        if (ad.clickId == 0) {
            // Cannot click loading ads
            return false;
        }
        String url = null;
        if (ad.clickId < 0) {
            // Hard-coded link
            url = "http://wap.getjar.com";
        } else {
            // This is set before the request so saveImpressions stops writing while the click is
            // in progress; it is cleared once the click is done.
            clicked = true;
            url = adUrl + "&version=" + "1.2" + "&clickID=" + ad.clickId;
            // Attach impressions to URL
            String imps = encodeImpressions();
            if (!imps.equals("")) {
                url = url + "&imps=" + imps;
            }
        }
        try {
            // Exit the MIDlet if the platform asks for it before handling the request
            if (midlet.platformRequest(url)) {
                midlet.notifyDestroyed();
            }
            // Only a paid ad's link carries the impressions.
            if (clicked) {
                clearImpressions();
            }
        } catch (Exception e) {
            // Stay open if platformRequest failed
            clicked = false;
        }
        boolean opened = clicked;
        clicked = false;
        return opened;
    }

    /**
     * Fetch ads in a separate thread.
     */
    private void fetchAds() {
        lastFetchTime = System.currentTimeMillis();
        fetching = true;
        new AdFetcher(publisherId, appId, getUserAgent(), loadCachedParams(), this).start();
    }

    public final String getUserAgent() {
        // Return cached user agent if it exists
        if (userAgent != null) {
            return userAgent;
        }
        // Attempt to find user agent
        // 1. Check for "DOWNLOADED_WITH_USER_AGENT" in manifest.
        userAgent = midlet.getAppProperty("DOWNLOADED_WITH_USER_AGENT");
        if (userAgent != null) {
            return userAgent;
        }
        // 2. Check for System property "microedition.platform"
        userAgent = System.getProperty("microedition.platform");
        if (userAgent != null) {
            return userAgent;
        }
        // 3. Check for System property "device.model"
        userAgent = System.getProperty("device.model");
        if (userAgent != null) {
            return userAgent;
        }
        // This fallback is not cached, so each call repeats the lookups.
        return "Unknown";
    }

    /**
     * Return cached parameters stored in record 1
     */
    private String loadCachedParams() {
        String params = "";
        try {
            byte data[] = store.getRecord(1);
            params = new String(data, 0, data.length);
        } catch (Exception e) {
            // Don't do anything
        }
        return params;
    }

    private void recordImpression(int clickId) {
        boolean add = true;
        for (int i = 0; i < impressions.size(); i++) {
            if (((AdImpression) impressions.elementAt(i)).id == clickId) {
                ((AdImpression) impressions.elementAt(i)).count++;
                add = false;
                break;
            }
        }
        if (add) {
            impressions.addElement(new AdImpression(clickId, 1));
        }
        // The impression count is persisted on every display, not only on exit.
        saveImpressions();
    }

    private void decrementImpression(int clickId) {
        for (int i = 0; i < impressions.size(); i++) {
            if (((AdImpression) impressions.elementAt(i)).id == clickId) {
                ((AdImpression) impressions.elementAt(i)).count--;
                break;
            }
        }
        saveImpressions();
    }

    private void saveImpressions() {
        if (clicked) {
            return;
        }
        String impData = encodeImpressions();
        try {
            store.setRecord(2, impData.getBytes(), 0, impData.length());
        } catch (Exception e) {
            try {
                // addRecord takes the next free id, so this lands in record 2 only when record 1
                // was created first.
                store.addRecord(impData.getBytes(), 0, impData.length());
            } catch (Exception f) {
                // Don't do anything
            }
        }
    }

    public final String encodeImpressions() {
        String output = "";
        for (int i = 0; i < impressions.size(); i++) {
            AdImpression ai = (AdImpression) impressions.elementAt(i);
            if (ai.count > 0) {
                // The format is "id-count" joined by commas, and zero counts are dropped. Ad 5
                // shown twice and ad 9 once gives "5-2,9-1".
                output += (output.equals("") ? "" : ",")
                        + ai.id + "-" + ai.count;
            }
        }
        return output;
    }

    private void loadImpressions() {
        byte data[];
        try {
            data = store.getRecord(2);
            // An empty record 2, as written by clearImpressions, means there are no saved
            // impressions.
            if (data.length == 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        String impData = new String(data, 0, data.length);
        String splitImps[] = AdFetcher.split(impData, ",", 0);
        for (int i = 0; i < splitImps.length; i++) {
            String keyValues[] = AdFetcher.split(splitImps[i], "-", 2);
            // Malformed numbers are read as 0.
            impressions.addElement(new AdImpression(AdFetcher.parseIntOrZero(keyValues[0]), AdFetcher.parseIntOrZero(keyValues[1])));
        }
    }

    public final void clearImpressions() {
        try {
            String val = "";
            store.setRecord(2, val.getBytes(), 0, val.length());
        } catch (Exception e) {
            // Don't do anything
        }
        impressions.removeAllElements();
    }

    // Add new ad to candidate queue
    public final void addAd(Ad ad) {
        ads.addElement(ad);
    }

    // Parameters to be sent with the next fetch
    public final void saveCachedParams(String params) {
        // Save params to RMS
        String p = loadCachedParams();
        try {
            byte[] prm = params.getBytes();
            // An empty result means record 1 does not exist yet, so it is created.
            if (p.equals("")) {
                store.addRecord(prm, 0, prm.length);
            } else {
                store.setRecord(1, prm, 0, prm.length);
            }
        } catch (Exception e) {
            // Don't do anything
        }
    }

    public final void setStatusText(String text) {
        if (statusText.equals("")) {
            statusText = text;
        }
    }

    public final void dismissAd(Canvas canvas) {
        // This withdraws the impression recorded for the dismissed ad, also in the store, before
        // switching to the free ad.
        decrementImpression(currentAd.clickId);
        currentAd = freeAd;
        canvas.repaint();
    }
}
