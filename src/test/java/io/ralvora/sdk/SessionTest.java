/*
 * Drives the SDK's Session against the loopback ApiServer from TestSupport, with a fresh session
 * made before each test. Each request returns an ApiTask that TestSupport.await blocks on; results
 * are flattened to identifier lists, so the assertions check order as well as membership. Side
 * effects are read back through the server's public lists and lookups: reports, usage,
 * demographics and callback URLs. Failures arrive as an exception whose cause's cause is an
 * ApiException carrying the server status, such as BAD_PARAMETER.
 */
package io.ralvora.sdk;

import static com.jalvizo.ralvora.TestSupport.accessToken;
import static com.jalvizo.ralvora.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.jalvizo.ralvora.TestSupport;

import io.ralvora.sdk.internal.ApiException;
import io.ralvora.sdk.objects.Category;
import io.ralvora.sdk.objects.CategoryFetchOptions;
import io.ralvora.sdk.objects.CollectionType;
import io.ralvora.sdk.objects.Ralvora;
import io.ralvora.sdk.response.CategoriesResponse;
import io.ralvora.sdk.response.GIFAttribution;
import io.ralvora.sdk.response.ImojisResponse;
import io.ralvora.stub.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private ApiServer server;
    private Session session;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        session = RalvoraSDK.getInstance().createSession(RuntimeEnvironment.getApplication());
    }

    /**
     * Keeps the response order, so a list comparison also checks how the server sorted its
     * results.
     */
    private static List<String> ids(ImojisResponse response) {
        List<String> ids = new ArrayList<>();
        for (Ralvora ralvora : response.getRalvoras()) {
            ids.add(ralvora.getIdentifier());
        }
        return ids;
    }

    private static List<String> ids(CategoriesResponse response) {
        List<String> ids = new ArrayList<>();
        for (Category category : response.getCategories()) {
            ids.add(category.getIdentifier());
        }
        return ids;
    }

    /**
     * Expects the task to fail and unwraps the ApiException two causes down to return its status;
     * a task that succeeds ends in an AssertionError instead.
     */
    private static String serverStatus(ApiTask<?> task) throws Throwable {
        try {
            await(task);
        } catch (Exception error) {
            return ((ApiException) error.getCause().getCause()).getErrorResponse().getServerStatus();
        }
        throw new AssertionError("no error");
    }

    @Test
    public void searches() throws Throwable {
        assertEquals(Arrays.asList("101", "102", "106"), ids(await(session.searchImojis("cat", null))));
        // With offset and limit both 1, the server skips the first of the three "cat" matches and
        // caps the rest at one, leaving 102.
        assertEquals(Arrays.asList("102"), ids(await(session.searchImojis("cat", "en", 1, 1))));
        // The sentence is split into lowercase words, and any sticker with a tag equal to one of
        // them matches: here "happy" or "dog".
        assertEquals(Arrays.asList("101", "103"), ids(await(session.searchImojisWithSentence("A happy dog"))));
        // The argument caps the featured results at two.
        assertEquals(Arrays.asList("101", "103"), ids(await(session.getFeaturedImojis(2))));
        // The result follows the requested order, 105 then 101, because the server walks the
        // identifiers as given.
        assertEquals(Arrays.asList("105", "101"), ids(await(session.fetchImojisByIdentifiers(Arrays.asList("105", "101")))));
        Ralvora sticker = await(session.searchImojis("pizza", null)).getRalvoras().get(0);
        assertEquals(Arrays.asList("food", "pizza"), sticker.getTags());
        // The server builds image URLs from the request's Host header, so they begin with the
        // SDK's API URL.
        assertTrue(sticker.getStandardFullSizeUri().toString().startsWith(RalvoraSDK.getInstance().getApiUrl()));
    }

    @Test
    public void categories() throws Throwable {
        // Only categories whose classification matches the request are returned; both overloads
        // reach the same filter.
        assertEquals(Arrays.asList("happy", "cat"), ids(await(session.getRalvoraCategories(Category.Classification.Trending))));
        assertEquals(Arrays.asList("love", "food"),
                ids(await(session.getRalvoraCategories(new CategoryFetchOptions(Category.Classification.Generic)))));
    }

    @Test
    public void collection() throws Throwable {
        await(session.addRalvoraToUserCollection("101"));
        await(session.addRalvoraToUserCollection("104"));
        // The collection comes back newest first: 104 was added after 101, yet it is listed first
        // because the server inserts each entry at the front.
        assertEquals(Arrays.asList("104", "101"), ids(await(session.getCollectedImojis(null))));
        Ralvora first = await(session.fetchImojisByIdentifiers(Arrays.asList("101"))).getRalvoras().get(0);
        // Removing a catalogue sticker only drops it from this user's collection; only a sticker
        // the user created is deleted from the catalogue.
        await(session.removeRalvora(first));
        // Catalogue stickers have no owner, so they count as Liked, while Created stays empty.
        assertEquals(Arrays.asList("104"), ids(await(session.getCollectedImojis(CollectionType.Liked))));
        assertEquals(Arrays.asList(), ids(await(session.getCollectedImojis(CollectionType.Created))));
    }

    @Test
    public void expiredTokenIsReplacedByANewAnonymousOne() throws Throwable {
        await(session.addRalvoraToUserCollection("101"));
        String token = accessToken();
        // After 1 is stored under "e", the next call runs under a newly issued anonymous token.
        // That user's collection is empty even though 101 was added under the old token.
        StoragePolicy.createWithContext(RuntimeEnvironment.getApplication()).putLong("e", 1);
        assertEquals(Arrays.asList(), ids(await(session.getCollectedImojis(null))));
        assertNotEquals(token, accessToken());
    }

    @Test
    public void reportAndUsage() throws Throwable {
        await(session.reportRalvoraAsAbusive("103", "spam"));
        await(session.markRalvoraUsage("105", "keyboard"));
        assertTrue(server.reports.contains("103 spam"));
        assertTrue(server.usage.contains("105 keyboard"));
        // An identifier the server does not know gives BAD_PARAMETER.
        assertEquals("BAD_PARAMETER", serverStatus(session.reportRalvoraAsAbusive("999", "spam")));
    }

    @Test
    public void demographics() throws Throwable {
        // GregorianCalendar months start at 0, so 4 is May and comes back as "1990-05-17". The
        // null longitude is never sent, so its key is absent on the server.
        await(session.setUserDemographicsData("female", 48.5, null, new GregorianCalendar(1990, 4, 17).getTime()));
        Map<String, String> stored = server.demographics(accessToken());
        assertEquals("female", stored.get("gender"));
        assertEquals("48.5", stored.get("latitude"));
        assertEquals("1990-05-17", stored.get("birthday"));
        assertTrue(!stored.containsKey("longitude"));
    }

    @Test
    public void createUpdateAndAttribution() throws Throwable {
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A created sticker gets a server identifier, is added to its creator's collection as
        // Created and can be found by its tag.
        String id = await(session.createRalvoraWithRawImage(image, Bitmap.createScaledBitmap(image, 150, 100, true),
                Arrays.asList("selfie"))).getRalvora().getIdentifier();
        assertEquals(Arrays.asList(id), ids(await(session.getCollectedImojis(CollectionType.Created))));
        assertEquals(Arrays.asList(id), ids(await(session.searchImojis("selfie", null))));

        await(session.updateRalvoraByIdentifier(id, "https://cb.example.net/done"));
        assertEquals("https://cb.example.net/done", server.callbackUrl(id));
        // Updating a sticker the user does not own fails with BAD_PARAMETER.
        assertEquals("BAD_PARAMETER", serverStatus(session.updateRalvoraByIdentifier("101", "https://cb.example.net/x")));

        // 104 is missing because the server answers only for stickers with an artist or a source.
        // The created sticker's source_tld is the host of the callback URL set above, and
        // is_public is 1 only for catalogue stickers.
        Map<String, GIFAttribution> attributions = await(session.fetchAttributionByRalvoraIdentifiers(
                Arrays.asList("101", "104", id))).getAttributions();
        assertEquals("mira", attributions.get("101").username);
        assertEquals("stickers.example.org", attributions.get("101").source_tld);
        assertEquals(1, attributions.get("101").is_public);
        assertEquals("cb.example.net", attributions.get(id).source_tld);
        assertTrue(!attributions.containsKey("104"));
    }

    @Test
    public void serverErrorReachesOnErrorTwoCausesDown() throws Throwable {
        try {
            await(session.addRalvoraToUserCollection("nope"));
            fail();
        } catch (Exception error) {
            assertTrue(error.getCause().getCause() instanceof ApiException);
            assertEquals("BAD_PARAMETER", ((ApiException) error.getCause().getCause()).getErrorResponse().getServerStatus());
        }
    }
}
