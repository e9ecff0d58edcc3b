/*
 * Exercises the web client against a web service started for the tests, with a registered user put
 * into the preferences before each test. The tests cover posting and replacing mind maps,
 * credential checks, anonymous users, version checks, usage and recommender events, and
 * rate-limited recommendations. They also check how SciPloreUtils.getFileFromLink reads links.
 */
package sellevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import freemind.modes.MindMapNode;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;

import sellevo.Gui.Transferable.TitleLinkPair;
import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;
import sellevo.Thread.EventSenderThread;

public class SciPloreWebClientTest {
    /**
     * This is the same user preference node that SellevoPreferences reads, so the values put here
     * are the ones the client sees.
     */
    private Preferences preferences;

    /** A registered user of the stand-in's data. */
    @Before
    public void registeredUser() throws Exception {
        TestSupport.startWebService();
        preferences = Preferences.userNodeForPackage(SellevoPreferences.class);
        // State 1 is the registered user in UserDataState's numbering.
        preferences.putInt("userDataState", 1);
        preferences.put("userName", "alice");
        preferences.put("password", "wonderland");
    }

    @Test
    public void mindMapsArePostedAndReplacedOnlyWithTheRightPassword() throws Exception {
        // postMindMap returns the id that the map is kept under. The test expects the map to be
        // stored as that id plus .mm in the data folder.
        String id = SciPloreWebClient.postMindMap("<map>first</map>", "first.mm");
        assertNotNull(id);
        File kept = new File(TestSupport.dataFolder, id + ".mm");
        assertEquals("<map>first</map>", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));

        // putMindMap replaces the content kept under the same id.
        SciPloreWebClient.putMindMap("<map>second</map>", id, "first.mm");
        assertEquals("<map>second</map>", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));

        // With a wrong password, postMindMap is expected to return null and show a message. The
        // message is caught through the future prepared before the call.
        preferences.put("password", "wrong");
        Future<Object> message = TestSupport.closeNextMessage();
        assertNull(SciPloreWebClient.postMindMap("<map>third</map>", "third.mm"));
        assertEquals(LocalizationSupport.message("user.name.or.password.wrong"), message.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void userDataIsValidatedByTheWebService() throws Exception {
        assertEquals(SciPloreWebClient.ValidationState.VALID, SciPloreWebClient.validateUserData("alice", "wonderland"));

        Future<Object> message = TestSupport.closeNextMessage();
        // A wrong password yields NOT_VALID, together with the same wrong-credentials message.
        assertEquals(SciPloreWebClient.ValidationState.NOT_VALID, SciPloreWebClient.validateUserData("alice", "wrong"));
        assertEquals(LocalizationSupport.message("user.name.or.password.wrong"), message.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void anAnonymousUserIsCreatedOnceAndItsNameKept() throws Exception {
        String id = UUID.randomUUID().toString();
        assertTrue(SciPloreWebClient.createAnonymousUser(id));
        // Registering the same name a second time is refused, so the boolean tells whether the
        // name was new.
        assertFalse(SciPloreWebClient.createAnonymousUser(id));

        // Without a stored name, createUUID registers a random one and stores it only when the web
        // service accepts it.
        preferences.remove("anonymousUserName");
        SellevoPreferences.createUUID();
        String stored = SellevoPreferences.getAnonymousUserName();
        assertNotNull(stored);
        // The refused re-registration shows that the stored name is known to the web service.
        assertFalse("the web service knows the stored name", SciPloreWebClient.createAnonymousUser(stored));
    }

    @Test
    public void versionsAreCheckedAgainstTheWebServiceRecords() {
        assertEquals(SciPloreUtils.APP_VERSION_SHORT, SciPloreWebClient.checkVersion().getVersion());
        // checkVersion is expected to report this app's own short version, and the web service is
        // not expected to count as outdated.
        assertFalse(SciPloreWebClient.isWebServiceOutDated());
    }

    @Test
    public void eventsAreSentAndAnsweredWithAnId() throws Exception {
        assertTrue(SciPloreWebClient.sendEvent(SciPloreUtils.EVENT_IMPORT_BOOKMARKS, "direct"));

        // join waits for the thread that the constructor has already started, so the check below
        // sees the printed event.
        new EventSenderThread(SciPloreUtils.EVENT_MORE_INFO_RECOMM, "from a thread").join();
        assertTrue(TestSupport.printed("usage event 3 data from a thread "));

        TitleLinkPair paper = new TitleLinkPair("A paper", new URL("http://papers.example/a"), "catalogue", "keyword", 1);
        Integer first = SciPloreWebClient.sendRecommenderEvent(SciPloreUtils.EVENT_RANDOM_RECOMMENDATION, null, 1, "paper", paper);
        Integer second = SciPloreWebClient.sendRecommenderEvent(SciPloreUtils.EVENT_RANDOM_RECOMMENDATION, null, 2, "paper", paper);
        assertNotNull(first);
        // Two events for the same paper are expected to be answered with two different ids.
        assertNotEquals(first, second);
    }

    @Test
    public void recommendationsComeFromTheCatalogueAtMostOnceInThreeSeconds() throws Exception {
        // The panel counts as shown for the recommendation calls in this test.
        SciPloreUtils.RecommenderVisible = true;
        // The first call starts the three-second gap. After waiting 3.1 seconds, the second call
        // is let through and returns three catalogue titles in this order.
        SciPloreWebClient.getRecommendations("literature mind maps");
        Thread.sleep(3100);
        List<String> titles = new ArrayList<String>();
        for (TitleLinkPair paper : SciPloreWebClient.getRecommendations("literature mind maps")) {
            titles.add(paper.getTitle());
        }
        assertEquals(Arrays.asList("A Literature Suite with Mind Maps", "Mind Maps as a Source for Research Paper Recommendations",
                "Research Paper Recommender Systems: A Literature Survey"), titles);

        // A third call made at once falls inside the gap and gets an empty list.
        assertTrue(SciPloreWebClient.getRecommendations("literature mind maps").isEmpty());
    }

    @Test
    public void theFileOfALinkIsFoundForAPathAndAFileUrl() {
        MindMapNode node = new MindMapNode("paper");
        // No link gives null. A plain path becomes a File as it is, and a file: URL is decoded
        // through URI, so %20 becomes a space. An http link names no local file.
        assertNull(SciPloreUtils.getFileFromLink(node));
        node.setLink("/papers/a b.pdf");
        assertEquals(new File("/papers/a b.pdf"), SciPloreUtils.getFileFromLink(node));
        node.setLink("file:/papers/a%20b.pdf");
        assertEquals(new File("/papers/a b.pdf"), SciPloreUtils.getFileFromLink(node));
        node.setLink("http://papers.example/a.pdf");
        assertNull(SciPloreUtils.getFileFromLink(node));
    }
}
