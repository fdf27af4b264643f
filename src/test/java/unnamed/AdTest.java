/*
 * Checks the ad screen against a local ad server started on a free loopback port and reached
 * through the HTTP proxy properties. The tests run in name order on one shared phone, so each
 * starts from the screen and the stored impressions that the one before left behind. job08 reaches
 * the ad screen and wraps text, job09 steps through the ads and their keys, and job10 checks how
 * impressions and the user id are kept, sent and cleared. The server reads a copy of the stubs ads
 * file with one malformed entry appended, which the screen has to skip.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import DorbeNor.EightBall;
import adserver.AdServer;

/** The ad screen, fetching from the ad server stand-in on a loopback port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdTest {
    /**
     * Every AdManager and AdCanvas here is built with this publisher and CHANNEL, and job08 finds
     * CHANNEL in the request the server prints.
     */
    private static final int PUBLISHER = 187701275;
    private static final int CHANNEL = 28065;
    /**
     * Kept so that job10 can point the proxy back at the server after aiming it at a closed port.
     */
    private static int serverPort;

    @BeforeClass
    public static void startPhone() throws Exception {
        // The ads go into a temporary copy, so appending the bad line leaves the stubs file
        // unchanged.
        File data = File.createTempFile("ads", ".txt");
        data.deleteOnExit();
        FileWriter out = new FileWriter(data);
        out.write(new String(Files.readAllBytes(Paths.get("stubs/adserver/ads.txt")), "UTF-8"));
        // Ad 104 has too few fields, so job09 expects the free ad (-1) to come straight after ad
        // 103.
        out.write("ad=104__A line with too few fields\n");
        out.close();
        // Port 0 lets the system pick a free port, and the real port is read back from the
        // server's address.
        serverPort = AdServer.start(0, data.getPath()).getAddress().getPort();
        // This must run before Phone.start so that the app's first ad fetch already goes to this
        // server.
        useAdServer(serverPort);
        Phone.start();
        // Leaves the game started, so job08 only has to keep asking until the ad screen appears.
        Phone.startGame();
    }

    private static void useAdServer(int port) {
        // These standard java.net properties send HTTP requests to localhost on the given port,
        // whatever host the URL names; job09's click URL names localhost with no port.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    private static MIDlet midlet() {
        return EightBall.mb.midlet;
    }

    /**
     * getAd gives the loading ad (clickId 0) until a fetch ends. The result can therefore be a
     * server ad or the free ad (-1).
     */
    private static Ad adOnceFetched(AdManager manager) throws Exception {
        Phone.waitFor(() -> manager.getAd().clickId != 0);
        return manager.getAd();
    }

    @Test
    public void job08FifthCountedPressShowsTheFetchedAds() throws Exception {
        // Each FIRE asks the ball, and the game swaps in the ad screen after enough counted
        // presses.
        while (!(Phone.current() instanceof AdCanvas)) {
            Phone.askByKey();
        }
        AdCanvas screen = (AdCanvas) Phone.current();
        // the screen turns from the loading ad to the first ad by itself
        Phone.waitFor(() -> screen.currentAd != null && screen.currentAd.clickId == 101);
        // The line the server prints for each fetch carries the channel, the agent and the
        // impressions sent.
        assertTrue(Phone.printed().contains(" channel " + CHANNEL + " agent MicroEmulator impressions "));
    }

    @Test
    public void job08AdTextWrapsAtSpacesAfterItsTitle() {
        Font font = Font.getDefaultFont();
        // The width is exactly that of "one two". The title goes on its own line, "one two" is not
        // wider than the width so it stays on one line, and adding " three" is too wide, so
        // "three" starts a new line.
        Ad ad = new Ad(7, "Title", "one two three");
        assertArrayEquals(new String[] {"Title", "one two", "three"}, ad.wrapText(font, font.stringWidth("one two")));
        // a word wider than the line stands alone
        assertArrayEquals(new String[] {"one", "two", "three"}, new Ad(0, "", "one two three").wrapText(font, 1));
    }

    @Test
    public void job09SkipTouchColoursAndSecretKeys() throws Exception {
        // This is the screen job08 left, showing ad 101.
        AdCanvas screen = (AdCanvas) Phone.current();
        // SOFT1 skips to the next ad.
        Phone.press(Phone.SOFT1);
        Phone.waitFor(() -> screen.currentAd.clickId == 102);
        // A tap 2 pixels in from the bottom-left corner skips as well.
        Phone.tap(2, screen.screenHeight - 2);
        Phone.waitFor(() -> screen.currentAd.clickId == 103);
        // each ad was shown and the malformed one was skipped: the free ad follows
        Phone.press(Phone.SOFT1);
        Phone.waitFor(() -> screen.currentAd.clickId == -1);
        // the ad that came round again was withdrawn, so each counts once
        assertEquals("101-1,102-1,103-1", new AdManager(midlet(), PUBLISHER, CHANNEL, 0).encodeImpressions());

        // Each '#' switches to another palette: after the first press the screen uses palettes[0],
        // after the second palettes[1].
        Phone.press('#');
        assertSame(screen.palettes[0], screen.palette);
        Phone.press('#');
        assertSame(screen.palettes[1], screen.palette);

        // 5, 2, 1, 3, 7 does not leave the screen, because the 1 breaks the 5, 2, 3, 7 sequence
        // that does.
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM1);
        Phone.press(Canvas.KEY_NUM3);
        Phone.press(Canvas.KEY_NUM7);
        // The pause gives a wrongly accepted sequence time to switch screens before the check.
        Thread.sleep(300);
        assertSame(screen, Phone.current());
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM3);
        Phone.press(Canvas.KEY_NUM7);
        Phone.waitFor(() -> Phone.current() == EightBall.mb);
    }

    @Test
    public void job09ViewOpensTheLinkAndReturnsToTheGame() throws Exception {
        // A manager that was just built still holds the loading ad, and clicking that returns
        // false.
        AdManager loading = new AdManager(midlet(), PUBLISHER, CHANNEL, 0);
        assertFalse("the loading ad was clicked", loading.clickAd(loading.getAd()));

        // A fresh screen is built outside the game flow; setup starts its own fetch.
        AdCanvas screen = new AdCanvas(midlet(), PUBLISHER, CHANNEL, 0);
        screen.setup();
        Phone.waitFor(() -> screen.currentAd != null && screen.currentAd.clickId == 101);
        // A tap near the bottom-right corner opens the ad's link; the printed click URL carries
        // the publisher, the version, clickID 101 and the impressions.
        Phone.tap(screen.screenWidth - 2, screen.screenHeight - 2);
        Phone.waitFor(() -> Phone.current() == EightBall.mb);
        assertTrue(Phone.printed().contains(
                "http://localhost/click/?publisherID=" + PUBLISHER + "&version=1.2&clickID=101&imps="));
    }

    @Test
    public void job10ImpressionsAndUserIdAreKeptSentAndCleared() throws Exception {
        // The first run shows ad 101 and then skips to ad 102, so both are counted once and
        // stored.
        AdManager firstRun = new AdManager(midlet(), PUBLISHER, CHANNEL, 0);
        assertEquals(101, adOnceFetched(firstRun).clickId);
        firstRun.skipAd();

        AdManager secondRun = new AdManager(midlet(), PUBLISHER, CHANNEL, 0);
        // The second run reads those counts before its fetch sends them.
        assertEquals("101-1,102-1", secondRun.encodeImpressions());
        adOnceFetched(secondRun);
        // Each fetch line the server printed gives a user id and the impressions sent. Every line
        // must carry the same id, so the id is kept between runs, and the last line must carry the
        // two counts from the first run.
        Matcher users = Pattern.compile("stand-in: user (\\S+) .* impressions (.*)").matcher(Phone.printed());
        assertTrue(users.find());
        String user = users.group(1);
        String sent = null;
        while (users.find()) {
            assertEquals(user, users.group(1));
            sent = users.group(2);
        }
        assertEquals("101-1,102-1", sent);
        // The sent counts were cleared, and only ad 101, shown by the second run, is left.
        assertEquals("101-1", new AdManager(midlet(), PUBLISHER, CHANNEL, 0).encodeImpressions());
    }

    @Test
    public void job10UnknownPublisherOrNoServerGivesTheFreeAd() throws Exception {
        // The server does not know publisher 1, so the manager falls back to the free ad.
        assertEquals(-1, adOnceFetched(new AdManager(midlet(), 1, CHANNEL, 0)).clickId);
        // Nothing listens on port 1, so the fetch fails and the free ad is shown.
        useAdServer(1);
        try {
            AdManager manager = new AdManager(midlet(), PUBLISHER, CHANNEL, 0);
            Ad free = adOnceFetched(manager);
            assertEquals(-1, free.clickId);
            // the impressions that were not sent stay, also when the free ad is clicked
            assertFalse(manager.clickAd(free));
            assertEquals("101-1", new AdManager(midlet(), PUBLISHER, CHANNEL, 0).encodeImpressions());
        } finally {
            // The proxy is restored even when an assertion fails, so any later fetch reaches the
            // server again.
            useAdServer(serverPort);
        }
    }
}
