/*
 * These are helpers the chat tests call in a fixed order. createFriend and follow build
 * server-side state over plain HTTP. signIn points the app at the local server and logs in through
 * the manager. await runs the app until an Rx stream yields. All waiting goes through
 * AppHost.settleUntil, so callbacks from the app land while the test thread drives the app.
 * myEmail is the only state shared across tests: it is created on the first signIn in the JVM and
 * reused by every later one.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import flipboard.json.JsonMapper;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.testing.AppHost;
import flipboard.toolbox.MessageListener;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/** What the chat tests share: accounts on the local server, the app's sign-in, waiting on streams. */
final class ChatTesting {
    private ChatTesting() {
    }

    /**
     * The chat client keeps its signed-in user for the life of the process, as the messaging SDK
     * does, while each test starts the app anew: so every test signs in as this one account.
     */
    private static String myEmail;

    /** Makes an account with an avatar on the local server as another device would; returns its uid. */
    static String createFriend(String name) throws IOException {
        // The email is made unique so reruns against the same server never collide: "Chat Buddy"
        // becomes chat.buddy followed by the nanoTime digits, then @example.com.
        return createAccount(name, name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@example.com",
                AppHost.server().getBaseUrl() + "/images/avatar-default.png");
    }

    private static String createAccount(String name, String email, String image) throws IOException {
        URL url = new URL(AppHost.server().getBaseUrl() + "/v1/flipboard/create/0");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form is URL-encoded by hand, and PASSWORD is appended unencoded. The image pair is
        // left out when null, as for the user's own account.
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + PASSWORD + "&realName=" + URLEncoder.encode(name, "UTF-8")
                + (image == null ? "" : "&image=" + URLEncoder.encode(image, "UTF-8"));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String body;
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The delimiter "\\A" matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw.
            body = scanner.useDelimiter("\\A").next();
        }
        // The uid may arrive quoted or bare, and the pattern takes the digits either way:
        // "userid":"1234" and "userid":1234 both give 1234. Only the first match is used.
        Matcher m = Pattern.compile("\"userid\":\"?([0-9]+)").matcher(body);
        if (!m.find()) {
            throw new AssertionError("no account made: " + body);
        }
        return m.group(1);
    }

    private static final String PASSWORD = "secret12";

    /** An item of a section's feed, as the content server sends it to the signed-in user. */
    static FeedItem serverItem(String sectionId, String itemId) throws IOException {
        // The signed-in user's uid is read from the manager, so this needs a completed signIn
        // first.
        URL url = new URL(AppHost.server().getBaseUrl() + "/v1/users/updateFeed/" + FlipboardManager.sharedInstance.currentUser.uid
                + "?sections=" + URLEncoder.encode(sectionId, "UTF-8"));
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // The feed is read one JSON object per line. The cheap text test picks candidate
                // lines, and the id check after parsing rejects a line that only mentions the id
                // somewhere other than its own id.
                if (line.contains("\"id\":\"" + itemId + "\"")) {
                    FeedItem item = JsonMapper.fromJson(line, FeedItem.class);
                    if (itemId.equals(item.id)) {
                        return item;
                    }
                }
            }
        }
        // Reaching the end of the feed without a match fails the calling test.
        throw new AssertionError("no item " + itemId + " in " + sectionId);
    }

    /** The friend follows the user on the server, so the user's friend list holds them. */
    static void follow(String followerUid, String followedUid) throws IOException {
        URL url = new URL(AppHost.server().getBaseUrl() + "/v1/social/follow/" + followerUid + "?service=flipboard&serviceUserid=" + followedUid);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        assertEquals(200, connection.getResponseCode());
        // The body is never read; the stream is only closed.
        connection.getInputStream().close();
    }

    /** Points the app at the local server and signs in the way the sign-in screen does. */
    static void signIn() throws IOException {
        AppHost.pointAtLocalServer();
        // The account is created only once per process; later calls reuse it.
        if (myEmail == null) {
            String email = "me" + System.nanoTime() + "@example.com";
            createAccount("Me Myself", email, null);
            // It is assigned only after createAccount returns, so a failed create leaves it null
            // and the next call tries again.
            myEmail = email;
        }
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Object> detail = new AtomicReference<>();
        FlipboardManager.sharedInstance.login2(myEmail, PASSWORD, false,
                new MessageListener<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
                    @Override
                    public void onMessage(FlipboardManager manager, FlipboardManager$LoginMessage message, Object data) {
                        // detail is set before result, and the waiter polls result, so once result
                        // is seen the detail is already there for the failure message.
                        detail.set(data);
                        result.set(message);
                    }
                });
        // The return value is ignored. On timeout result stays null, and the assertEquals below
        // fails with the detail as its message.
        AppHost.settleUntil(() -> result.get() != null, 20000);
        assertEquals(String.valueOf(detail.get()), FlipboardManager$LoginMessage.SUCCEEDED, result.get());
        assertNotNull(FlipboardManager.sharedInstance.currentUser.getAccount("flipboard"));
    }

    /** Subscribes and runs the app until the stream has given count values or ended; fails on error. */
    static <T> List<T> await(Observable<T> stream, int count) {
        final List<T> values = new CopyOnWriteArrayList<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        // A one-element array serves as a flag the anonymous completion callback can write. values
        // is a CopyOnWriteArrayList because the stream may emit from another thread.
        final boolean[] done = {false};
        Subscription subscription = stream.subscribe(new Action1<T>() {
            @Override
            public void call(T value) {
                values.add(value);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // A null error is replaced so that error.get() != null still ends the wait and
                // fails the test.
                error.set(e == null ? new AssertionError("stream ended with a null error") : e);
            }
        }, new Action0() {
            @Override
            public void call() {
                done[0] = true;
            }
        });
        // The wait ends when count values arrive, the stream completes or it errs. After 20000 ms
        // it returns whatever arrived, possibly fewer than count, and callers' get(0) then fails.
        AppHost.settleUntil(() -> values.size() >= count || done[0] || error.get() != null, 20000);
        // Unsubscribing stops later emissions from being added to the list returned below.
        subscription.unsubscribe();
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return values;
    }
}
