/*
 * Tracks connectivity, wifi, a pause flag and the mobile-data preference, and runs HTTP requests
 * through one shared OkHttpClient. State changes come from the connectivity receiver and from
 * pause, resume and setMobileDataSetting, and listeners receive each change as (canUseNetwork,
 * wifi). execute2 checks the clock, data-use and online state, records a log entry on internal
 * builds, counts active requests and turns failures into IOExceptions. openStream then wraps the
 * response body with gzip or deflate decoding and a timeout. The instance starts paused, so resume
 * must be called before canUseNetwork can report true.
 */
package flipboard.io;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DefaultDispatcher;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class NetworkManager {
    public static final Log log = Log.getLog("network");
    /**
     * URLs of API requests in flight on internal builds; added in execute2 and removed in its
     * finally block.
     */
    public static final Set<String> inFlightUrls = new HashSet<String>();
    /**
     * Timeout handed to each ResponseStream by openStream: 40,000 ms when isChinaRelease is set,
     * otherwise 20,000.
     */
    public static final long timeoutMillis;
    public static NetworkManager instance;

    static {
        timeoutMillis = FlipboardManager.isChinaRelease ? 40000 : 20000;
    }

    public final ConnectivityManager connectivityManager;
    public final TelephonyManager telephonyManager;
    public final OkHttpClient httpClient;
    /**
     * Created only on internal builds and null otherwise, which is why execute2 writes to it only
     * under internalBuildFlag.
     */
    public ConcurrentHashMap<Request, RequestLogEntry> requestLog;
    public long totalBytes; // bytes of i/o for http requests
    public String mobileDataSetting;
    /**
     * When set, every request built by newRequestBuilder carries it as X-Forwarded-For.
     */
    public String locationOverride;
    boolean connected;
    boolean paused;
    AtomicInteger activeConnections;
    private final Context context;
    private boolean wifi;
    private final DefaultDispatcher<NetworkManager, Boolean, Boolean> listeners;
    private AtomicInteger activeRequests;

    /**
     * Registers itself as the shared instance, reads location_override and mobile_data from
     * preferences, and samples the active network once; later changes arrive only through the
     * receiver.
     */
    public NetworkManager(final Context context, CookieManager cookieManager) {
        instance = this;
        if (FlipboardManager.sharedInstance.internalBuildFlag) {
            requestLog = new ConcurrentHashMap<Request, RequestLogEntry>();
        }
        this.context = context;
        SharedPreferences prefs = FlipboardManager.sharedInstance.prefs;
        activeRequests = new AtomicInteger();
        activeConnections = new AtomicInteger();
        totalBytes = 0L;
        connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        this.connected = networkInfo != null && networkInfo.isConnected();
        this.paused = true;
        this.wifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        this.listeners = new DefaultDispatcher<NetworkManager, Boolean, Boolean>(this);
        locationOverride = prefs.getString("location_override", null);

        telephonyManager = (TelephonyManager) context.getSystemService("phone");

        // mobile data use: enabled, ondemand or disabled
        mobileDataSetting = prefs.getString("mobile_data", "enabled");

        httpClient = new OkHttpClient();
        httpClient.setCookieHandler(cookieManager);

        // Connect, read and write timeouts come from the config settings in seconds, and hostnames
        // are checked with OkHttp's own verifier.
        ConfigSetting configSetting = FlipboardManager.sharedInstance.getConfigSetting();
        httpClient.setConnectTimeout(configSetting.NetworkConnectionTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.setReadTimeout(configSetting.NetworkReadTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(configSetting.NetworkWriteTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.setHostnameVerifier(OkHostnameVerifier.INSTANCE);

        if (locationOverride != null)
            Log.mainLog.warn("location override: %s", locationOverride);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity broadcasts reach updateState through NetworkManager$1.
        context.registerReceiver(new NetworkManager$1(this), intentFilter);

        if (log.enabled) logState();
    }

    /**
     * Connected on mobile with "disabled" gives false, while "ondemand" still counts as online.
     */
    public final boolean isOnline() {
        return this.connected && (this.wifi || !"disabled".equals(mobileDataSetting));
    }

    public final boolean isWifiConnected() {
        return this.connected && this.wifi;
    }

    /**
     * A locked screen counts as paused even when the pause flag is clear.
     */
    public final boolean isPaused() {
        return this.paused || ViewUtil.isScreenLocked(context);
    }

    public final boolean canUseNetwork() {
        return this.isOnline() && !isPaused();
    }

    /**
     * True only when online over mobile data with the "ondemand" setting.
     */
    public final boolean isOnDemand() {
        return isOnline() && !isWifiConnected() && "ondemand".equals(mobileDataSetting);
    }

    /**
     * The default "enabled" is stored by removing the key, and other values are written as given.
     * Listeners receive (canUseNetwork, isWifiConnected) after every actual change, even if
     * usability itself did not change.
     */
    public final synchronized void setMobileDataSetting(String mobileDataSetting) {
        if (!this.mobileDataSetting.equals(mobileDataSetting)) {
            this.mobileDataSetting = mobileDataSetting;
            SharedPreferences prefs = FlipboardManager.sharedInstance.prefs;
            if (mobileDataSetting.equals("enabled"))
                mobileDataSetting = null;
            if (mobileDataSetting == null)
                prefs.edit().remove("mobile_data").apply();
            else
                prefs.edit().putString("mobile_data", mobileDataSetting).apply();
            logState();
            this.listeners.publish(canUseNetwork(), isWifiConnected());
        }
    }

    /**
     * resume and pause keep the current connectivity and only change the pause flag, which
     * updateState may still force on.
     */
    public final void resume() {
        updateState(this.connected, false, this.wifi);
    }

    public final void pause() {
        updateState(this.connected, true, this.wifi);
    }

    final synchronized void updateState(boolean connected, boolean paused, boolean wifi) {
        // While the data-use dialog is pending the manager stays paused whatever the caller asked,
        // so resume does nothing until shouldShowDataUseDialog is cleared.
        paused |= FlipboardManager.sharedInstance.shouldShowDataUseDialog;
        FlipboardManager.sharedInstance.warmUp();

        // Listeners hear only of actual changes, as (canUseNetwork(), wifi).
        if (this.connected != connected || this.paused != paused || this.wifi != wifi) {
            this.connected = connected;
            this.paused = paused;
            this.wifi = wifi;
            if (log.enabled) {
                logState();
            }
            // Wifi is published as given here, whereas setMobileDataSetting publishes
            // isWifiConnected, which is false when disconnected.
            this.listeners.publish(canUseNetwork(), wifi);
        }
    }

    public final void addListener(MessageListener<NetworkManager, Boolean, Boolean> listener) {
        listeners.subscribe(listener);
    }

    public final void removeListener(MessageListener<NetworkManager, Boolean, Boolean> listener) {
        listeners.unsubscribe(listener);
    }

    /**
     * Adds a flat 10,240 bytes per call to totalBytes and skips URLs under one fixed prefix.
     */
    public final void addRequestBytes(final String urlString) {
        if (urlString.startsWith("https://beacon.example/")) return;
        totalBytes += 10240L;
    }

    /**
     * Asks only for gzip or deflate, the two encodings openStream can decode.
     */
    public final Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        builder.header("Accept-Encoding", "gzip, deflate");
        if (locationOverride != null)
            builder.header("X-Forwarded-For", locationOverride);
        return builder;
    }

    /**
     * Before any network work, https is refused until the clock is past the build time, and every
     * request is refused while the data-use dialog is pending unless allowPaused is set.
     */
    public final Response execute2(Request request, boolean allowPaused) throws IOException {
        String url = request.urlString();
        if (!FlipboardApplication.instance.isPastBuildTime() && url.startsWith("https")) {
            throw new IOException("Date not set, can't do https request");
        }
        if (FlipboardManager.sharedInstance.shouldShowDataUseDialog && !allowPaused) {
            throw new IOException("network is paused, or data use is restricted");
        }
        // API requests are tracked in crash info; on internal builds they also get a log entry and
        // an inFlightUrls record.
        final boolean isFlipboardApiRequest = RequestLogEntry.isFlipboardApiRequest(url);

        // create a log entry, if enabled
        RequestLogEntry log = null;
        if (FlipboardManager.sharedInstance.internalBuildFlag && isFlipboardApiRequest) {
            log = new RequestLogEntry();
            log.url = url;
            log.startTimeUTC = System.currentTimeMillis();
            inFlightUrls.add(url);
            requestLog.put(request, log);
        }
        if (isFlipboardApiRequest) {
            FlipboardManager.sharedInstance.crashInfo.trackNetworkUrl(url);
        }

        // count active requests
        activeRequests.incrementAndGet();

        // execute request
        Response response = null;
        // The online check and the call both sit inside this try, so the finally block undoes the
        // activeRequests increment and the inFlightUrls entry whether the request succeeds, is
        // refused as offline or fails.
        try {
            // check for network availability
            if (!isOnline())
                throw new NetworkManager$NoNetworkException();

            // record start time
            long startTime = System.currentTimeMillis();

            // Runs the call synchronously on the calling thread.
            response = httpClient.newCall(request).execute();

            // capture response details for the request log
            if (FlipboardManager.sharedInstance.internalBuildFlag && log != null && log.isFlipboardApiRequest()) {
                log.receivedBytesStream = new ByteArrayOutputStream();
                log.flJobId = response.header("FL-JOB-ID");
            }

            // count uploaded bytes
            if (response.code() == 200 && request.method().equals("POST") && request.body() != null) {
                // Only a 200 response to a POST with a body adds that body's content length to
                // totalBytes.
                long bytes = request.body().contentLength();
                NetworkManager.this.totalBytes += bytes;
                Object[] args = new Object[]{bytes};
            }

            // requests slower than two seconds
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed > 2000) {
                Object[] args = new Object[]{elapsed, response.code()};
            }

            // record response info in the log entry
            if (log != null) {
                log.statusCode = response.code();
                log.httpMethod = request.method();
            }
        } catch (final IllegalStateException e) {
            // An IllegalStateException from the call is reported as an invalid url.
            throw new IOException("invalid url: " + url);
        } catch (final IOException e) {
            // An IOException passes through while connected but becomes NoNetworkException once
            // the connection flag is clear.
            throw (this.connected ? e : new NetworkManager$NoNetworkException());
        } catch (final Exception e) {
            throw new IOException("error during request: " + url, e);
        } finally {
            this.activeRequests.decrementAndGet();
            NetworkManager.inFlightUrls.remove(url);
        }
        return response;
    }

    /**
     * Rechecks that the network is online before reading. A gzip or deflate Content-Encoding,
     * matched case-insensitively, gets a decompressing wrapper, no header leaves the raw stream,
     * and any other value is refused.
     */
    public final InputStream openStream(Response response) throws IOException {
        final long timeout = timeoutMillis;
        if (!isOnline()) {
            throw new NetworkManager$NoNetworkException();
        }
        if (response == null)
            throw new IOException("null response");
        if (response.body() == null)
            throw new IOException("null response entity");

        String url = response.request().urlString();
        InputStream stream = response.body().byteStream();
        String contentEncoding = response.header("Content-Encoding");
        if (contentEncoding != null) {
            if (contentEncoding.equalsIgnoreCase("gzip")) {
                stream = new GZIPInputStream(stream);
            } else {
                if (!contentEncoding.equalsIgnoreCase("deflate"))
                    throw new IOException("unknown content encoding: " + contentEncoding);
                stream = new InflaterInputStream(stream);
            }
        }
        return new ResponseStream(this, response, stream, timeout);
    }

    /**
     * Builds a comma-separated summary from the current flags and counters; the mobile setting is
     * appended only when it is not "enabled", as in ", mobile=ondemand", and the counters appear
     * only when non-zero.
     */
    public final void logState() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.connected ? "connected" : "disconnected");
        if (this.connected && this.wifi) builder.append(", wifi");
        if (this.connected && !this.wifi) {
            builder.append(", mobile");
            if (!this.mobileDataSetting.equals("enabled"))
                builder.append("=").append(this.mobileDataSetting);
        }
        if (this.paused) builder.append(", paused");
        if (ViewUtil.isScreenLocked(this.context)) builder.append(", screenlocked");
        if (!FlipboardManager.sharedInstance.isOffline) builder.append(", nouser");
        if (this.activeRequests.get() > 0)
            builder.append(", requests=").append(this.activeRequests.get());
        if (this.activeConnections.get() > 0)
            builder.append(", connections=").append(this.activeConnections.get());
        if (this.totalBytes > 0)
            builder.append(", total=").append(StringUtil.formatBytes(this.totalBytes));
    }
}
