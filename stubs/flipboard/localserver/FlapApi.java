// Stands in for the app's own servers (the content server "flap" and the ad server "flint"), which
// can't be had: the /v1/ calls of the content server.
package flipboard.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import flipboard.localserver.Store.Account;
import flipboard.localserver.Store.Magazine;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static flipboard.localserver.ContentData.str;

/**
 * The content server's calls, as the app's request classes and its Retrofit FlapNetwork make them:
 * paths /v1/AREA/NAME/{uid} with the parameters in the query or a form body. The uid in the path
 * names the user; sign-in calls check the credentials against the accounts made here (or the
 * service accounts of the data), and hand out the user info the app adopts.
 */
final class FlapApi {
    /** The app's id of its notifications section, as it sends and looks it up. */
    static final String NOTIFICATIONS_ID = "auth/flipboard/curator%2Fnotifications";

    private final LocalServer server;
    private final ContentData data;
    private final Store store;
    private final FeedBuilder feeds;

    FlapApi(LocalServer server) {
        this.server = server;
        this.data = server.data;
        this.store = server.store;
        this.feeds = server.feeds;
    }

    Reply handle(Request req, String base) {
        String[] parts = req.path.substring(1).split("/");
        if (parts.length >= 4) {
            req.uid = parts[parts.length - 1];
            StringBuilder call = new StringBuilder();
            for (int i = 0; i < parts.length - 1; i++) {
                call.append('/').append(parts[i]);
            }
            req.call = call.toString();
        } else {
            req.call = req.path;
        }
        if (!req.uid.matches("[0-9]+") && req.param("userid") != null) {
            req.uid = req.param("userid");
        }
        String call = req.call;
        if (call.startsWith("/v1/social/sectionList")) {
            String service = call.length() > "/v1/social/sectionList/".length() ? call.substring("/v1/social/sectionList/".length()) : null;
            return sectionList(req, base, service);
        }
        switch (call) {
            // accounts and sign-in
            case "/v1/flipboard/create": return create(req, base);
            case "/v1/flipboard/login": return login(req, base, req.param("username"), req.flag("forceRegister"));
            case "/v1/users/xauthLogin": return xauthLogin(req, base);
            case "/v1/flipboard/loginWithToken": return loginWithToken(req, base);
            case "/v1/flipboard/createWithSSO": return createWithService(req, base, serviceAccount(req.param("service"), "userid", req.param("serviceId")));
            case "/v1/flipboard/createWithSSOWithToken": return createWithService(req, base, serviceAccount(req.param("service"), "token", req.param("access_token")));
            case "/v1/users/services": return serviceLoginPage(req, base);
            case "/v1/flipboard/updateAccountProfile": return updateProfile(req, base);
            case "/v1/flipboard/checkUsername": return checkUsername(req);
            case "/v1/flipboard/updateEmail": return updateEmail(req);
            case "/v1/flipboard/userInfo": return userInfo(req, base);
            case "/v1/flipboard/publicUserInfo": return publicUserInfo(req, base);
            case "/v1/users/getApiToken": return apiToken(req);
            case "/v1/users/convertToken": return convertToken(req);
            case "/v1/flipboard/authorizeToken": return authorizeToken(req);
            case "/v1/flipboard/authenticateWithLayer": return layerToken(req);
            case "/v1/users/removeService": return removeService(req);
            case "/v1/users/registerNotification": return pushToken(req, true);
            case "/v1/users/unregisterNotification": return pushToken(req, false);
            // user state
            case "/v1/social/getState": return getState(req);
            case "/v1/social/putState": return putState(req);
            // feeds and search
            case "/v1/users/updateFeed": return feeds.updateFeed(req, base);
            case "/v1/social/sectionSearch": return feeds.search(req, base);
            case "/v1/social/recommendedTopics": return recommendedTopics(req);
            case "/v1/social/getMyShareLists": return shareLists(req, base);
            case "/v1/social/sectionCover": return sectionCover(req, base);
            case "/v1/users/sourceMagazineURL": return sourceMagazine(req, base);
            // social
            case "/v1/social/commentary": return commentary(req, base, false);
            case "/v1/social/activity": return commentary(req, base, true);
            case "/v1/social/like": return like(req, true);
            case "/v1/social/unlike": return like(req, false);
            case "/v1/social/reply": return reply(req, base);
            case "/v1/social/replyRemove": return replyRemove(req);
            case "/v1/social/compose": return compose(req, base, req.param("message"), null);
            case "/v1/social/shareWithComment": return compose(req, base, req.param("text"), req.text("oid"));
            case "/v1/social/share": return share(req);
            case "/v1/social/save": return save(req);
            case "/v1/social/follow": return follow(req, true);
            case "/v1/social/unfollow": return follow(req, false);
            case "/v1/social/getFriends": return friends(req);
            case "/v1/social/followList": return followList(req, base);
            case "/v1/flipboard/invite": return invite(req);
            case "/v1/social/block": return block(req, true);
            case "/v1/social/unblock": return block(req, false);
            case "/v1/social/blocks": return blocks(req, base);
            case "/v1/social/unreadCount": return unreadCount(req);
            case "/v1/social/markRead": return markRead(req);
            case "/v1/social/flagItem": return flagItem(req);
            case "/v1/social/destroy": return destroyFlip(req);
            case "/v1/flipboard/negativePreferences": return preference(req, false);
            case "/v1/flipboard/positivePreferences": return preference(req, true);
            // links and images
            case "/v1/social/shortenURL": return shortenUrl(req, base);
            case "/v1/social/lengthenURL": return lengthenUrl(req);
            case "/v1/social/shortenSection": return shortenSection(req, base);
            case "/v1/content/flipus": return flipus(req, base);
            case "/v1/social/reserveURL": return reserveUrl(req, base);
            case "/v1/social/imageURL": return storeImage(req, base, req.text("reserved"));
            case "/v1/flipboard/uploadImage": return storeImage(req, base, null);
            // magazines
            case "/v1/curator/magazines": return magazines(req, base, req.param("ownerid"), false);
            case "/v1/curator/contributorMagazines": return magazines(req, base, req.param("contributorid"), true);
            case "/v1/curator/magazineContributors": return contributors(req, base);
            case "/v1/curator/createMagazine": return createMagazine(req, base);
            case "/v1/curator/editMagazine": return editMagazine(req, base);
            case "/v1/curator/editMagazineCover": return editCover(req);
            case "/v1/curator/destroyMagazine": return destroyMagazine(req);
            case "/v1/curator/moveMagazine": return moveMagazine(req);
            case "/v1/curator/acceptContributorInvite": return acceptInvite(req, base);
            case "/v1/curator/removeContributor": return removeContributor(req);
            default: return Reply.notFound(req.path);
        }
    }

    // ---- user info

    JsonObject flipboardService(Account a, String base) {
        JsonObject s = new JsonObject();
        s.addProperty("service", "flipboard");
        s.addProperty("userid", a.uid);
        s.addProperty("remoteid", a.uid);
        s.addProperty("name", Store.displayName(a));
        s.addProperty("screenname", a.username);
        s.addProperty("email", a.email);
        if (a.description != null) {
            s.addProperty("description", a.description);
        }
        if (a.image != null) {
            s.add("profileImage", ContentData.imageOf(a.image, null));
        }
        s.add("profileSection", feeds.profileLink(a, base));
        s.addProperty("accessToken", a.accessToken);
        s.addProperty("refreshToken", a.refreshToken);
        s.addProperty("confirmedEmail", true);
        s.addProperty("createdTime", a.created);
        return s;
    }

    private JsonObject linkedService(Store.ServiceLink link) {
        JsonObject s = new JsonObject();
        s.addProperty("service", link.service);
        s.addProperty("userid", link.userid);
        s.addProperty("remoteid", link.userid);
        s.addProperty("name", link.name);
        s.addProperty("screenname", link.screenname);
        s.addProperty("accessToken", link.token);
        JsonObject account = serviceAccount(link.service, "userid", link.userid);
        if (account != null && account.has("links")) {
            s.add("links", account.get("links"));
        }
        return s;
    }

    private JsonArray[] serviceLists(Account a, String base) {
        JsonArray services = new JsonArray();
        JsonArray readLater = new JsonArray();
        if (!a.anonymous) {
            services.add(flipboardService(a, base));
        }
        for (Store.ServiceLink link : a.services.values()) {
            (link.readLater ? readLater : services).add(linkedService(link));
        }
        return new JsonArray[]{services, readLater};
    }

    JsonObject userInfoObject(Account a, String base) {
        JsonObject info = new JsonObject();
        info.addProperty("userid", a.uid);
        JsonArray[] lists = serviceLists(a, base);
        info.add("myServices", lists[0]);
        info.add("myReadLaterServices", lists[1]);
        JsonArray mags = new JsonArray();
        for (Magazine m : ownMagazines(a)) {
            mags.add(magazineJson(m, base));
        }
        info.add("magazines", mags);
        info.addProperty("privateProfile", a.privateProfile);
        JsonObject stats = new JsonObject();
        int contributed = 0;
        int contributors = 0;
        for (Magazine m : store.magazines.values()) {
            if (m.contributors.contains(a.uid)) {
                contributed++;
            }
            if (m.ownerUid.equals(a.uid)) {
                contributors += m.contributors.size();
            }
        }
        stats.addProperty("contributed_magazine_count", contributed);
        stats.addProperty("magazine_contributor_count", contributors);
        info.add("userState", stats);
        info.add("experiments", new JsonObject());
        return info;
    }

    Reply userInfoReply(Account a, String base) {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("experiments", new JsonObject());
        out.add("userInfo", userInfoObject(a, base));
        return Reply.json(out);
    }

    /** The user object of the feed's userMetadata item. */
    JsonObject userMetadata(Account a, String base) {
        JsonObject user = new JsonObject();
        user.addProperty("userid", a.uid);
        if (a.stateData != null) {
            JsonObject revisions = new JsonObject();
            revisions.addProperty("user", String.valueOf(a.stateRevision));
            user.add("stateRevisions", revisions);
        }
        JsonArray[] lists = serviceLists(a, base);
        user.add("myServices", lists[0]);
        user.add("myReadLaterServices", lists[1]);
        user.add("experiments", new JsonObject());
        return user;
    }

    private Account registered(Request req) {
        Account a = store.account(req.uid);
        return a == null || a.anonymous ? null : a;
    }

    private static Reply signInFirst() {
        return Reply.fail(1106, "Sign in to your account first.");
    }

    // ---- accounts and sign-in

    private String uniqueUsername(String wanted, Account self) {
        String stem = wanted == null ? "" : wanted.toLowerCase().replaceAll("[^a-z0-9_]", "");
        if (stem.length() < 3) {
            stem = stem + "reader";
        }
        if (stem.length() > 24) {
            stem = stem.substring(0, 24);
        }
        String name = stem;
        for (int i = 2; store.usernameTaken(name, self); i++) {
            name = stem + i;
        }
        return name;
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private Reply create(Request req, String base) {
        String email = req.text("email");
        String password = req.param("password");
        if (!validEmail(email)) {
            return Reply.fail(1102, "Please enter a valid email address.");
        }
        if (password == null || password.length() < 6) {
            return Reply.fail(1102, "Passwords must be at least 6 characters.");
        }
        if (store.findByLogin(email) != null) {
            return Reply.fail(1101, "An account with this email address already exists.");
        }
        Account a = store.account(req.uid);
        if (a == null || !a.anonymous) {
            a = store.newAccount();
        }
        String local = email.substring(0, email.indexOf('@'));
        a.anonymous = false;
        a.email = email;
        a.realName = req.text("realName") != null ? req.text("realName") : local;
        a.username = uniqueUsername(local, a);
        String image = req.text("image");
        if (image != null && image.startsWith("http")) {
            a.image = image;
        }
        store.setPassword(a, password);
        store.issueTokens(a);
        return userInfoReply(a, base);
    }

    private Reply login(Request req, String base, String login, boolean forceRegister) {
        String password = req.param("password");
        Account a = store.findByLogin(login == null ? null : login.trim());
        if (a == null && forceRegister && validEmail(login)) {
            req.params.put("email", java.util.Collections.singletonList(login.trim()));
            return create(req, base);
        }
        if (a == null || !Store.checkPassword(a, password)) {
            return Reply.fail(1105, "The email, user name or password is not right.");
        }
        if (a.accessToken == null) {
            store.issueTokens(a);
        }
        return userInfoReply(a, base);
    }

    /** The data's account of a sign-in service whose key field has this value. */
    JsonObject serviceAccount(String service, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject account : data.serviceAccounts) {
            if ((service == null || service.equals(str(account, "service"))) && value.equals(str(account, key))) {
                return account;
            }
        }
        return null;
    }

    private JsonObject checkServiceAccount(String service, String username, String password) {
        JsonObject account = serviceAccount(service, "username", username);
        // Checks the name and password only against the data's service accounts, comparing the
        // password as plain text. Nothing here ever contacts the service itself, unlike a real
        // sign-in with a third-party service, where that service confirms the credentials.
        return account != null && password != null && password.equals(str(account, "password")) ? account : null;
    }

    /**
     * Links a service account to the caller. A caller without an account of its own who signs in
     * with a service someone already linked becomes that someone.
     */
    private Account linkService(Request req, JsonObject serviceAccount) {
        String service = str(serviceAccount, "service");
        Account current = store.account(req.uid);
        Account owner = store.findByService(service, str(serviceAccount, "userid"));
        if (owner != null && (current == null || current.anonymous)) {
            return owner;
        }
        if (current == null) {
            current = store.newAccount();
        }
        if (owner != null && owner != current) {
            owner.services.remove(service);
        }
        Store.ServiceLink link = new Store.ServiceLink();
        link.service = service;
        link.userid = str(serviceAccount, "userid");
        link.name = str(serviceAccount, "name");
        link.screenname = str(serviceAccount, "username");
        link.token = str(serviceAccount, "token");
        link.readLater = serviceAccount.has("readLater") && serviceAccount.get("readLater").getAsBoolean();
        current.services.put(service, link);
        store.dirty = true;
        return current;
    }

    private Reply xauthLogin(Request req, String base) {
        String service = req.param("loginService");
        String username = req.param("username");
        if (username == null) {
            for (Map.Entry<String, List<String>> e : req.params.entrySet()) {
                if (e.getKey().toLowerCase().contains("user") || e.getKey().toLowerCase().contains("email")) {
                    username = e.getValue().get(0);
                }
            }
        }
        if (service == null || service.equals("flipboard")) {
            return login(req, base, username, false);
        }
        JsonObject serviceAccount = checkServiceAccount(service, username, req.param("password"));
        if (serviceAccount == null) {
            return Reply.fail(1105, "The user name or password is not right.");
        }
        return userInfoReply(linkService(req, serviceAccount), base);
    }

    private Reply loginWithToken(Request req, String base) {
        String token = req.param("token");
        String uid = token == null ? null : store.tokens.get(token);
        if (uid != null && store.accounts.containsKey(uid)) {
            return userInfoReply(store.accounts.get(uid), base);
        }
        JsonObject serviceAccount = serviceAccount(req.param("service"), "token", token);
        if (serviceAccount == null) {
            return Reply.fail(1105, "This sign-in is not valid.");
        }
        return userInfoReply(linkService(req, serviceAccount), base);
    }

    /** An account made from a sign-in service's account (createWithSSO, createWithSSOWithToken). */
    private Reply createWithService(Request req, String base, JsonObject serviceAccount) {
        if (serviceAccount == null) {
            return Reply.fail(1105, "The service did not confirm this sign-in.");
        }
        Account a = linkService(req, serviceAccount);
        if (a.anonymous) {
            a.anonymous = false;
            a.realName = str(serviceAccount, "name");
            a.username = uniqueUsername(str(serviceAccount, "username"), a);
            String email = str(serviceAccount, "email");
            a.email = email != null && store.findByLogin(email) == null ? email : null;
            store.issueTokens(a);
        }
        return userInfoReply(a, base);
    }

    /**
     * GET /v1/users/services/{uid}?loginService=X: the service's sign-in page. Its form posts
     * back here; a good sign-in, or Cancel, ends in flipboard://yoyo?json=<the user info>, which
     * the app's login web view takes.
     */
    private Reply serviceLoginPage(Request req, String base) {
        String service = req.param("loginService");
        String title = service == null ? "service" : service;
        String action = req.path + "?" + req.exchange.getRequestURI().getRawQuery();
        String message = "";
        if (req.method.equals("POST")) {
            if (req.param("cancel") != null) {
                JsonObject cancelled = new JsonObject();
                cancelled.addProperty("success", false);
                cancelled.addProperty("errorcode", 1103);
                cancelled.addProperty("errormessage", "cancelled");
                return Reply.redirect("flipboard://yoyo?json=" + encode(cancelled.toString()));
            }
            JsonObject serviceAccount = checkServiceAccount(service, req.param("username"), req.param("password"));
            if (serviceAccount != null) {
                Account a = linkService(req, serviceAccount);
                JsonObject info = userInfoObject(a, base);
                info.addProperty("success", true);
                return Reply.redirect("flipboard://yoyo?json=" + encode(info.toString()));
            }
            message = "<p class=\"error\">That user name and password don't match a " + escape(title) + " account.</p>";
        }
        boolean known = serviceAccount(service, "service", service) != null;
        // This server builds the sign-in form itself and checks it through checkServiceAccount. In
        // a real sign-in the service's own page would collect the credentials; here the service's
        // site is never involved.
        String page = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Sign in to " + escape(title) + "</title></head><body>"
                + "<h1>Sign in to " + escape(title) + "</h1>"
                + "<p>This page belongs to the local stand-in for the app's content server.</p>" + message
                + (known ? "<form method=\"post\" action=\"" + escape(action) + "\">"
                + "<p><label>User name <input name=\"username\" autocomplete=\"off\"></label></p>"
                + "<p><label>Password <input name=\"password\" type=\"password\"></label></p>"
                + "<p><button type=\"submit\">Sign in</button> <button name=\"cancel\" value=\"1\">Cancel</button></p>"
                + "</form>" : "<p>This service has no accounts here.</p><form method=\"post\" action=\"" + escape(action)
                + "\"><button name=\"cancel\" value=\"1\">Back</button></form>")
                + "</body></html>";
        return Reply.text(200, page, "text/html; charset=utf-8");
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Reply updateProfile(Request req, String base) {
        Account a = registered(req);
        if (a == null) {
            return signInFirst();
        }
        String username = req.text("username");
        if (username != null && !username.equalsIgnoreCase(a.username)) {
            if (!username.matches("[A-Za-z0-9_]{3,30}")) {
                return Reply.fail(1104, "User names have 3 to 30 letters, digits or underscores.");
            }
            if (store.usernameTaken(username, a)) {
                return Reply.fail(1104, "That user name is taken.");
            }
            a.username = username;
        }
        if (req.text("realName") != null) {
            a.realName = req.text("realName");
        }
        if (req.param("description") != null) {
            a.description = req.text("description");
        }
        if (req.param("image") != null) {
            a.image = req.text("image");
        }
        if (req.param("privateProfile") != null) {
            a.privateProfile = req.flag("privateProfile");
        }
        store.dirty = true;
        return userInfoReply(a, base);
    }

    private Reply checkUsername(Request req) {
        String username = req.text("username");
        if (username == null || !username.matches("[A-Za-z0-9_]{3,30}")) {
            return Reply.fail(1104, "User names have 3 to 30 letters, digits or underscores.");
        }
        return store.usernameTaken(username, registered(req)) ? Reply.fail(1104, "That user name is taken.") : Reply.ok();
    }

    private Reply updateEmail(Request req) {
        Account a = registered(req);
        String email = req.text("email");
        if (a == null) {
            return signInFirst();
        }
        if (!validEmail(email)) {
            return Reply.fail(1102, "Please enter a valid email address.");
        }
        Account other = store.findByLogin(email);
        if (other != null && other != a) {
            return Reply.fail(1101, "An account with this email address already exists.");
        }
        a.email = email;
        store.dirty = true;
        return result(email);
    }

    private static Reply result(String value) {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("result", value);
        return Reply.json(out);
    }

    private Reply userInfo(Request req, String base) {
        Account a = store.account(req.uid);
        if (a == null) {
            return Reply.fail("No such user.");
        }
        JsonObject info = userInfoObject(a, base);
        if (a.stateData != null) {
            JsonArray states = new JsonArray();
            states.add(stateObject(a, req.number("revisions", -1)));
            info.add("states", states);
            JsonObject revisions = new JsonObject();
            revisions.addProperty("user", String.valueOf(a.stateRevision));
            info.add("stateRevisions", revisions);
        }
        return Reply.ok("userInfo", info);
    }

    private Reply publicUserInfo(Request req, String base) {
        JsonArray items = new JsonArray();
        for (String uid : req.params("userids")) {
            for (String one : uid.split(",")) {
                Account a = store.accounts.get(one.trim());
                if (a != null && !a.anonymous) {
                    JsonObject link = feeds.profileLink(a, base);
                    JsonObject item = new JsonObject();
                    item.addProperty("type", "profile");
                    item.add("title", link.get("title"));
                    item.add("remoteid", link.get("remoteid"));
                    item.addProperty("service", "flipboard");
                    item.addProperty("feedType", "profile");
                    item.addProperty("description", a.description);
                    item.addProperty("imageURL", a.image);
                    // the chat reads the avatar from image.smallURL, also for a user with none
                    item.add("image", ContentData.imageOf(a.image, null));
                    item.addProperty("_private", a.privateProfile);
                    items.add(item);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", "list");
        out.addProperty("title", "People");
        out.add("items", items);
        return Reply.json(out);
    }

    private Reply tokens(Account a, String kind) {
        String access = kind + "-" + Store.token(12);
        String refresh = "rt-" + Store.token(12);
        store.tokens.put(access, a.uid);
        store.tokens.put(refresh, a.uid);
        store.dirty = true;
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", access);
        tokens.addProperty("refresh_token", refresh);
        tokens.addProperty("expires_in", 86400);
        tokens.addProperty("userid", a.uid);
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        for (Map.Entry<String, JsonElement> e : tokens.entrySet()) {
            out.add(e.getKey(), e.getValue());
        }
        out.add("result", tokens);
        return Reply.json(out);
    }

    private Reply apiToken(Request req) {
        Account a = registered(req);
        if (a == null) {
            return signInFirst();
        }
        String clientId = req.param("client_id");
        try {
            JsonObject clients = new JsonParser().parse(new String(data.staticFile("apiClients.json", ""), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : clients.entrySet()) {
                if (e.getValue().getAsString().equals(clientId)) {
                    return tokens(a, "api");
                }
            }
        } catch (java.io.IOException e) {
            return Reply.fail("no api clients: " + e.getMessage());
        }
        return Reply.fail("Unknown client id.");
    }

    private Reply convertToken(Request req) {
        String token = req.param("token");
        String uid = token == null ? null : store.tokens.get(token);
        Account a = uid == null ? null : store.accounts.get(uid);
        return a == null ? Reply.fail("This token is not valid.") : tokens(a, "at");
    }

    private Reply authorizeToken(Request req) {
        Account a = registered(req);
        String token = req.text("token");
        if (a == null) {
            return signInFirst();
        }
        if (token == null) {
            return Reply.fail("No token to authorize.");
        }
        store.tokens.put(token, a.uid);
        store.dirty = true;
        return result("authorized");
    }

    /** The identity token the Layer stand-in takes: {"user_id":"<uid>","nonce":"<nonce>"}. */
    private Reply layerToken(Request req) {
        Account a = registered(req);
        String nonce = req.param("nonce");
        JsonObject out = new JsonObject();
        if (a == null || nonce == null) {
            out.addProperty("success", false);
            out.addProperty("errormessage", a == null ? "Sign in to your account first." : "No nonce.");
            return Reply.json(out);
        }
        JsonObject identity = new JsonObject();
        identity.addProperty("user_id", a.uid);
        identity.addProperty("nonce", nonce);
        out.addProperty("success", true);
        out.addProperty("token", identity.toString());
        return Reply.json(out);
    }

    private Reply removeService(Request req) {
        Account a = store.account(req.uid);
        String service = req.param("service");
        if (a == null || service == null || a.services.remove(service) == null) {
            return Reply.fail("That service is not connected.");
        }
        store.dirty = true;
        return Reply.ok();
    }

    private Reply pushToken(Request req, boolean register) {
        Account a = store.account(req.uid);
        String token = req.text("token");
        if (a == null || token == null) {
            return Reply.fail("Nothing to register.");
        }
        if (register) {
            a.pushTokens.add(req.param("type") + ":" + token);
        } else {
            a.pushTokens.remove(req.param("type") + ":" + token);
        }
        store.dirty = true;
        return Reply.ok();
    }

    // ---- user state

    private JsonObject stateObject(Account a, int clientRevision) {
        JsonObject state = new JsonObject();
        state.addProperty("type", "user");
        state.addProperty("revision", String.valueOf(a.stateRevision));
        state.addProperty("dateModified", a.stateModified);
        state.addProperty("unmodified", clientRevision == a.stateRevision);
        state.add("data", new JsonParser().parse(a.stateData));
        return state;
    }

    /** GET /v1/social/getState/{uid}?type=user[&revision=N]: the stored state, or none yet. */
    private Reply getState(Request req) {
        Account a = store.account(req.uid);
        if (a == null) {
            return Reply.fail("No such user.");
        }
        if (!"user".equals(req.param("type"))) {
            return Reply.fail("Unknown state type.");
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        if (a.stateData != null) {
            out.addProperty("revision", String.valueOf(a.stateRevision));
            out.add("state", stateObject(a, req.number("revision", -1)));
        }
        return Reply.json(out);
    }

    /**
     * POST /v1/social/putState/{uid}?type=user&revision=N with the deflated form data=JSON. Taken
     * when N is the stored revision (or nothing is stored yet); the answer has the new revision.
     */
    private Reply putState(Request req) {
        Account a = store.account(req.uid);
        if (a == null) {
            return Reply.fail("No such user.");
        }
        if (!"user".equals(req.param("type"))) {
            return Reply.fail("Unknown state type.");
        }
        String text = req.param("data");
        JsonElement parsed;
        try {
            parsed = text == null ? null : new JsonParser().parse(text);
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (parsed == null || !parsed.isJsonObject()) {
            return Reply.fail("The state data is not a JSON object.");
        }
        int revision = req.number("revision", -1);
        if (a.stateData != null && revision != a.stateRevision) {
            JsonObject out = new JsonObject();
            out.addProperty("success", false);
            out.addProperty("errormessage", "The state is at revision " + a.stateRevision + ", not " + revision + ".");
            out.addProperty("revision", String.valueOf(a.stateRevision));
            return Reply.json(out);
        }
        a.stateRevision = (a.stateData == null ? Math.max(revision, 0) : a.stateRevision) + 1;
        a.stateData = parsed.toString();
        a.stateModified = System.currentTimeMillis() / 1000;
        store.dirty = true;
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("revision", String.valueOf(a.stateRevision));
        out.add("state", stateObject(a, a.stateRevision));
        return Reply.json(out);
    }

    // ---- sections

    private Account viewer(Request req) {
        Account a = store.account(req.uid);
        if (a == null) {
            a = new Account();
            a.uid = "0";
        }
        return a;
    }

    private Reply recommendedTopics(Request req) {
        return Reply.ok("results", feeds.topics(viewer(req), req.number("limit", 100)));
    }

    private JsonObject listItem(JsonObject section, String base) {
        JsonObject item = data.configSection(section, base);
        item.addProperty("type", "feed");
        return item;
    }

    /**
     * /v1/social/sectionList[/SERVICE]/{uid}?pageKey: a service's sections; otherwise the content
     * guide's folders, one folder's sections (pageKey contentguide/GROUP), or sections whose title
     * matches the pageKey.
     */
    private Reply sectionList(Request req, String base, String service) {
        req.uid = req.uid == null ? "0" : req.uid;
        String key = req.text("pageKey");
        JsonArray results = new JsonArray();
        if (service != null && !service.equals("flipsearch")) {
            for (JsonObject section : data.sections.values()) {
                if (service.equals(str(section, "service"))) {
                    results.add(listItem(section, base));
                }
            }
        } else if (key == null) {
            for (JsonObject category : data.categories) {
                JsonObject folder = new JsonObject();
                folder.addProperty("type", "folder");
                folder.addProperty("title", str(category, "title"));
                folder.addProperty("remoteid", "contentguide/" + str(category, "groupid"));
                folder.addProperty("pageKey", "contentguide/" + str(category, "groupid"));
                JsonArray items = new JsonArray();
                for (JsonElement id : category.getAsJsonArray("sections")) {
                    JsonObject section = data.sections.get(id.getAsString());
                    if (section != null) {
                        items.add(listItem(section, base));
                    }
                }
                folder.add("items", items);
                results.add(folder);
            }
        } else if (key.startsWith("contentguide/")) {
            for (JsonObject category : data.categories) {
                if (key.equals("contentguide/" + str(category, "groupid"))) {
                    for (JsonElement id : category.getAsJsonArray("sections")) {
                        JsonObject section = data.sections.get(id.getAsString());
                        if (section != null) {
                            results.add(listItem(section, base));
                        }
                    }
                }
            }
        } else {
            String q = key.toLowerCase();
            for (JsonObject section : data.sections.values()) {
                if (str(section, "title").toLowerCase().contains(q) || (section.has("description") && str(section, "description").toLowerCase().contains(q))) {
                    results.add(listItem(section, base));
                }
            }
        }
        return Reply.ok("results", results);
    }

    private Reply shareLists(Request req, String base) {
        Account a = store.account(req.uid);
        JsonArray results = new JsonArray();
        if (a != null && "flipboard".equals(req.param("service"))) {
            List<Magazine> list = ownMagazines(a);
            for (Magazine m : store.magazines.values()) {
                if (m.contributors.contains(a.uid)) {
                    list.add(m);
                }
            }
            for (Magazine m : list) {
                JsonObject link = feeds.magazineLink(m, base);
                JsonObject item = new JsonObject();
                item.addProperty("type", "magazine");
                item.add("title", link.get("title"));
                item.add("remoteid", link.get("remoteid"));
                item.addProperty("service", "flipboard");
                item.addProperty("magazineTarget", m.id);
                item.add("_private", link.get("_private"));
                if (link.has("imageURL")) {
                    item.add("imageURL", link.get("imageURL"));
                }
                results.add(item);
            }
        }
        return Reply.ok("results", results);
    }

    private Reply sectionCover(Request req, String base) {
        Account viewer = viewer(req);
        JsonObject result = new JsonObject();
        for (String ids : req.params("sections")) {
            for (String id : ids.split(",")) {
                if (id.trim().isEmpty()) {
                    continue;
                }
                FeedBuilder.Built built = feeds.build(id.trim(), viewer, base, null);
                JsonElement image = built.meta.get("image");
                for (int i = 0; image == null && i < built.items.size(); i++) {
                    image = built.items.get(i).get("image");
                }
                if (image != null) {
                    result.add(id.trim(), image);
                }
            }
        }
        return Reply.ok("result", result);
    }

    private Reply sourceMagazine(Request req, String base) {
        String url = req.param("url");
        if (url != null && url.contains("%")) {
            url = Request.decode(url);
        }
        String itemId = url == null ? null : feeds.itemIdForUrl(url);
        for (Magazine m : store.magazines.values()) {
            for (String flipId : m.items) {
                JsonObject flip = feeds.item(flipId, base);
                if (flip != null && (str(flip, "sourceURL").equals(url) || (itemId != null && itemId.equals(str(flip, "flippedFrom"))))
                        && Store.canSee(m, viewer(req))) {
                    JsonObject out = new JsonObject();
                    out.addProperty("success", true);
                    out.addProperty("result", "auth/" + FeedBuilder.MAGAZINE_PREFIX + m.id);
                    out.add("magazine", magazineJson(m, base));
                    return Reply.json(out);
                }
            }
        }
        return Reply.fail("This page is in no magazine.");
    }

    // ---- social

    private JsonObject commentaryEntry(String type, Account author, String id, String text, long time, Account viewer, String base) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("type", type);
        if (text != null) {
            c.addProperty("text", text);
        }
        c.addProperty("service", "flipboard");
        c.addProperty("userid", author == null ? null : author.uid);
        c.addProperty("authorDisplayName", Store.displayName(author));
        c.addProperty("authorUsername", author == null ? null : author.username);
        if (author != null && author.image != null) {
            c.add("authorImage", ContentData.imageOf(author.image, null));
        }
        c.addProperty("dateCreated", time);
        c.addProperty("canDelete", author != null && author.uid.equals(viewer.uid));
        if (author != null && !author.anonymous) {
            JsonArray links = new JsonArray();
            links.add(feeds.profileLink(author, base));
            c.add("sectionLinks", links);
        }
        return c;
    }

    /**
     * CommentaryResult for oid*: comments, likes and flips of each item; activity adds shares to
     * services; a profile's id also gets the profile's counts (profileMetrics).
     */
    private Reply commentary(Request req, String base, boolean activity) {
        Account viewer = viewer(req);
        JsonArray items = new JsonArray();
        for (String oid : req.params("oid")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", oid);
            item.addProperty("ttl", 60);
            JsonArray list = new JsonArray();
            int comments = 0;
            int likes = 0;
            int shares = 0;
            List<Store.Comment> stored = store.comments.get(oid);
            if (stored != null) {
                for (Store.Comment comment : stored) {
                    list.add(commentaryEntry("comment", store.accounts.get(comment.uid), comment.id, comment.text, comment.time, viewer, base));
                    comments++;
                }
            }
            Set<String> likers = store.likers.get(oid);
            if (likers != null) {
                for (String uid : likers) {
                    list.add(commentaryEntry("like", store.accounts.get(uid), "like-" + oid + "-" + uid, null, 0, viewer, base));
                    likes++;
                }
            }
            for (Store.Share share : store.shares) {
                if (!share.oid.equals(oid) || (share.magazineId == null && !activity)) {
                    continue;
                }
                Magazine m = share.magazineId == null ? null : store.magazines.get(share.magazineId);
                if (m != null && !Store.canSee(m, viewer)) {
                    continue;
                }
                JsonObject entry = commentaryEntry("share", store.accounts.get(share.uid), "share-" + share.time + "-" + share.uid, null, share.time, viewer, base);
                if (m != null) {
                    JsonArray links = new JsonArray();
                    links.add(feeds.magazineLink(m, base));
                    entry.add("sectionLinks", links);
                } else {
                    entry.addProperty("service", share.service);
                }
                list.add(entry);
                shares++;
            }
            item.add("commentary", list);
            // a profile's own id, flipboard-_posts_:m:UID-0: its counts for the profile header
            Account profile = oid.startsWith("flipboard-_posts_:m:") && oid.endsWith("-0")
                    ? store.accounts.get(oid.substring("flipboard-_posts_:m:".length(), oid.length() - 2)) : null;
            if (profile != null && !profile.anonymous) {
                int followers = followerCount(profile);
                JsonArray metrics = new JsonArray();
                metrics.add(metric("magazineCount", "Magazines", profile.magazineOrder.size()));
                metrics.add(metric("follower", "Followers", followers));
                metrics.add(metric("favorite", "Likes", profile.likes.size()));
                item.add("profileMetrics", metrics);
                item.addProperty("authorFollowerCount", followers);
                item.addProperty("subscribersCount", followers);
            }
            item.addProperty("commentCount", comments);
            item.addProperty("likeCount", likes);
            item.addProperty("shareCount", shares);
            items.add(item);
        }
        return Reply.ok("items", items);
    }

    private static JsonObject metric(String type, String displayName, int count) {
        JsonObject metric = new JsonObject();
        metric.addProperty("type", type);
        metric.addProperty("displayName", displayName);
        metric.addProperty("value", String.valueOf(count));
        metric.addProperty("raw", count);
        return metric;
    }

    /** The account that made an item (a flip or post), null for the data's items. */
    private Account itemOwner(String oid) {
        JsonObject item = feeds.item(oid, "");
        String uid = item == null ? null : str(item, "userid");
        return uid == null ? null : store.accounts.get(uid);
    }

    private Reply like(Request req, boolean like) {
        Account a = registered(req);
        String oid = req.text("oid");
        if (a == null) {
            return signInFirst();
        }
        if (oid == null || feeds.item(oid, "") == null) {
            return Reply.fail("No such item.");
        }
        Set<String> likers = store.likers.get(oid);
        if (likers == null) {
            likers = new LinkedHashSet<>();
            store.likers.put(oid, likers);
        }
        if (like) {
            if (likers.add(a.uid)) {
                a.likes.add(oid);
                store.notify(itemOwner(oid), "like", a, Store.displayName(a) + " liked your flip", oid, null);
            }
        } else {
            likers.remove(a.uid);
            a.likes.remove(oid);
        }
        store.dirty = true;
        return Reply.ok();
    }

    private Reply reply(Request req, String base) {
        Account a = registered(req);
        String oid = req.text("oid");
        String text = req.text("text");
        if (a == null) {
            return signInFirst();
        }
        if (oid == null || feeds.item(oid, "") == null || text == null) {
            return Reply.fail(oid == null || text == null ? "Nothing to post." : "No such item.");
        }
        Store.Comment comment = addComment(a, oid, text);
        store.notify(itemOwner(oid), "comment", a, Store.displayName(a) + " commented: " + text, oid, null);
        return Reply.ok("result", commentaryEntry("comment", a, comment.id, text, comment.time, a, base));
    }

    private Store.Comment addComment(Account a, String oid, String text) {
        Store.Comment comment = new Store.Comment();
        comment.id = store.newId("comment");
        comment.oid = oid;
        comment.uid = a.uid;
        comment.text = text;
        comment.time = System.currentTimeMillis() / 1000;
        List<Store.Comment> list = store.comments.get(oid);
        if (list == null) {
            list = new ArrayList<>();
            store.comments.put(oid, list);
        }
        list.add(comment);
        return comment;
    }

    private Reply replyRemove(Request req) {
        Account a = registered(req);
        String oid = req.text("oid");
        String commentId = req.text("target");
        List<Store.Comment> list = oid == null ? null : store.comments.get(oid);
        if (a == null) {
            return signInFirst();
        }
        if (list != null) {
            Account owner = itemOwner(oid);
            for (Iterator<Store.Comment> it = list.iterator(); it.hasNext(); ) {
                Store.Comment comment = it.next();
                if (comment.id.equals(commentId) && (comment.uid.equals(a.uid) || owner == a)) {
                    it.remove();
                    store.dirty = true;
                    return Reply.ok();
                }
            }
        }
        return Reply.fail("No such comment of yours.");
    }

    private static boolean isUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://"));
    }

    /**
     * compose (message, url) and shareWithComment (text, oid, url): flips into each magazine
     * target and shares to each service target; a service not connected answers with a relogin.
     */
    private Reply compose(Request req, String base, String message, String oid) {
        Account a = registered(req);
        if (a == null) {
            return signInFirst();
        }
        String url = req.text("url");
        String caption = message;
        if (!isUrl(url) && isUrl(message)) {
            // some callers swap the message and the url
            url = message;
            caption = null;
        }
        List<String> targets = new ArrayList<>();
        for (String target : req.params("target")) {
            if (!target.trim().isEmpty()) {
                targets.add(target.trim());
            }
        }
        String service = req.text("service");
        if (targets.isEmpty() && service != null && !service.equals("flipboard")) {
            targets.add(service);
        }
        if (targets.isEmpty()) {
            return Reply.fail("Choose a magazine to flip into.");
        }
        JsonObject responses = new JsonObject();
        String created = null;
        String failure = null;
        for (String target : targets) {
            Magazine m = store.magazine(target);
            JsonObject response = new JsonObject();
            if (m != null) {
                if (Store.canEdit(m, a)) {
                    String flipId = flip(a, m, url, oid, caption, base);
                    if (flipId == null) {
                        failure = "There is nothing to flip.";
                        response.addProperty("action", "failed");
                    } else {
                        created = created == null ? flipId : created;
                        response.addProperty("action", "flipped");
                        response.addProperty("id", flipId);
                    }
                } else {
                    failure = "You can't flip into " + m.title + ".";
                    response.addProperty("action", "denied");
                }
            } else if (a.services.containsKey(target)) {
                Store.Share share = new Store.Share();
                share.oid = oid != null ? oid : String.valueOf(url);
                share.uid = a.uid;
                share.service = target;
                share.time = System.currentTimeMillis() / 1000;
                store.shares.add(share);
                store.dirty = true;
                response.addProperty("action", "shared");
            } else if (isService(target)) {
                failure = "Sign in to " + target + " again.";
                response.addProperty("action", "relogin");
                response.addProperty("service", target);
            } else {
                failure = "No such magazine.";
                response.addProperty("action", "unknown");
            }
            responses.add(target, response);
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", failure == null);
        if (failure != null) {
            out.addProperty("errormessage", failure);
        } else {
            out.addProperty("result", created != null ? created : "shared");
        }
        out.add("targetResponses", responses);
        return Reply.json(out);
    }

    private boolean isService(String id) {
        try {
            JsonObject services = new JsonParser().parse(new String(data.staticFile("services.json", ""), StandardCharsets.UTF_8)).getAsJsonObject();
            for (String key : new String[]{"services", "readLaterServices"}) {
                for (JsonElement e : services.getAsJsonArray(key)) {
                    if (id.equals(str(e.getAsJsonObject(), "id"))) {
                        return true;
                    }
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            return false;
        }
        return false;
    }

    /**
     * Makes a flip of an item (by social id or URL) or of a link into a magazine: a copy of the
     * item under a new id, flipped by the user, newest first in the magazine. A caption becomes the
     * flipper's first comment. Returns the flip's id, or null when there was nothing to flip.
     */
    private String flip(Account a, Magazine m, String url, String oid, String caption, String base) {
        JsonObject original = oid == null ? null : feeds.item(oid, base);
        if (original == null && url != null) {
            String itemId = feeds.itemIdForUrl(url);
            original = itemId == null ? null : feeds.item(itemId, base);
        }
        JsonObject flip;
        if (original != null) {
            flip = FeedBuilder.copy(original);
            flip.addProperty("flippedFrom", str(original, "id"));
            flip.remove("hashCode");
            flip.remove("pageKey");
            flip.remove("sectionID");
            flip.remove("isLiked");
            flip.remove("isRead");
        } else if (isUrl(url)) {
            flip = new JsonObject();
            String host = "";
            String path = url;
            try {
                URI uri = new URI(url);
                host = uri.getHost() == null ? "" : uri.getHost();
                path = uri.getPath() == null || uri.getPath().length() <= 1 ? host : uri.getPath();
            } catch (java.net.URISyntaxException e) {
                // kept whole
            }
            Store.Blob blob = url.startsWith(base + "/img/") ? store.images.get(url.substring((base + "/img/").length())) : null;
            if (blob != null) {
                flip.addProperty("type", "image");
                flip.add("image", ContentData.imageOf(url, new int[]{blob.width, blob.height}));
                flip.addProperty("title", caption != null ? caption : "Photo");
            } else {
                flip.addProperty("type", "post");
                flip.addProperty("title", path.replaceAll("[/_-]+", " ").trim());
            }
            flip.addProperty("sourceURL", url);
            flip.addProperty("sourceDomain", host);
            flip.addProperty("service", "flipboard");
            flip.addProperty("canRead", true);
            flip.addProperty("canLike", true);
            flip.addProperty("canShare", true);
            flip.addProperty("canReply", true);
        } else {
            return null;
        }
        String flipId = store.newId("flip");
        flip.addProperty("id", flipId);
        flip.addProperty("socialId", flipId);
        flip.remove("flipboardSocialId");
        flip.addProperty("userid", a.uid);
        flip.addProperty("postedBy", Store.displayName(a));
        if (!flip.has("authorDisplayName")) {
            flip.addProperty("authorDisplayName", Store.displayName(a));
            flip.addProperty("authorUsername", a.username);
        }
        flip.addProperty("magazineTarget", m.id);
        flip.addProperty("dateCreated", System.currentTimeMillis() / 1000);
        JsonArray links = new JsonArray();
        links.add(feeds.magazineLink(m, base));
        flip.add("sectionLinks", links);
        store.createdItems.put(flipId, base.isEmpty() ? flip.toString() : flip.toString().replace(base, "{base}"));
        m.items.add(0, flipId);
        if (caption != null && !caption.trim().isEmpty()) {
            addComment(a, flipId, caption.trim());
        }
        Store.Share share = new Store.Share();
        share.oid = original != null ? FeedBuilder.socialId(original) : url;
        share.uid = a.uid;
        share.magazineId = m.id;
        share.flipId = flipId;
        share.time = System.currentTimeMillis() / 1000;
        store.shares.add(share);
        store.notify(store.accounts.get(m.ownerUid), "flip", a, Store.displayName(a) + " flipped into " + m.title, flipId, m.id);
        if (original != null) {
            Account author = itemOwner(str(original, "id"));
            if (author != null && !author.uid.equals(m.ownerUid)) {
                store.notify(author, "flip", a, Store.displayName(a) + " flipped your flip into " + m.title, flipId, m.id);
            }
        }
        store.dirty = true;
        return flipId;
    }

    private Reply share(Request req) {
        Account a = registered(req);
        String oid = req.text("oid");
        if (a == null) {
            return signInFirst();
        }
        if (oid == null) {
            return Reply.fail("Nothing to share.");
        }
        Store.Share share = new Store.Share();
        share.oid = oid;
        share.uid = a.uid;
        share.service = req.param("service");
        share.time = System.currentTimeMillis() / 1000;
        store.shares.add(share);
        store.dirty = true;
        return Reply.ok();
    }

    private Reply save(Request req) {
        Account a = registered(req);
        String url = req.text("url");
        if (a == null) {
            return signInFirst();
        }
        if (url == null) {
            return Reply.fail("Nothing to save.");
        }
        String service = req.param("service");
        if (service != null && !service.equals("flipboard") && !a.services.containsKey(service)) {
            JsonObject out = new JsonObject();
            out.addProperty("success", false);
            out.addProperty("errormessage", "Sign in to " + service + " first.");
            return Reply.json(out);
        }
        Store.Saved saved = new Store.Saved();
        saved.url = url;
        saved.title = req.param("title");
        saved.oid = req.param("oid");
        saved.service = service;
        saved.time = System.currentTimeMillis() / 1000;
        a.saved.add(saved);
        store.dirty = true;
        return result(url);
    }

    private Reply follow(Request req, boolean follow) {
        Account a = registered(req);
        if (a == null) {
            return signInFirst();
        }
        String service = req.param("service");
        List<String> ids = new ArrayList<>(req.params("serviceUserid"));
        if (req.text("username") != null) {
            Account byName = store.findByLogin(req.text("username"));
            if (byName != null) {
                ids.add(byName.uid);
            }
        }
        if (ids.isEmpty()) {
            return Reply.fail("Nobody to follow.");
        }
        for (String id : ids) {
            String key = service == null || service.equals("flipboard") ? id : service + ":" + id;
            Account other = store.accounts.get(id);
            if (follow) {
                if (key.equals(a.uid)) {
                    return Reply.fail("You can't follow yourself.");
                }
                if (a.following.add(key) && other != null) {
                    store.notify(other, "follow", a, Store.displayName(a) + " is now following you", null, null);
                }
            } else {
                a.following.remove(key);
            }
        }
        store.dirty = true;
        return Reply.ok();
    }

    private Reply friends(Request req) {
        Account a = viewer(req);
        Set<String> uids = new LinkedHashSet<>(a.following);
        for (Account other : store.accounts.values()) {
            if (other.following.contains(a.uid)) {
                uids.add(other.uid);
            }
        }
        JsonArray friends = new JsonArray();
        for (String uid : uids) {
            Account other = store.accounts.get(uid);
            if (other != null && !other.anonymous) {
                JsonObject friend = new JsonObject();
                friend.addProperty("id", other.uid);
                friend.addProperty("username", other.username);
                friend.addProperty("image", other.image);
                friends.add(friend);
            }
        }
        JsonObject out = new JsonObject();
        out.add("friends", friends);
        return Reply.json(out);
    }

    /**
     * GET /v1/social/followList/{uid}?listType&serviceUserid&pageKey[&email*]: a page of people as
     * profile links (items, pageKey): FOLLOWING or FOLLOWERS of serviceUserid, SUGGESTED_FOLLOWERS
     * (people the viewer does not follow yet, most followed first) or
     * SUGGESTED_FOLLOWERS_FROM_EMAIL (those of them whose email is given).
     */
    private Reply followList(Request req, String base) {
        Account viewer = viewer(req);
        String type = req.param("listType");
        String service = req.param("service");
        Account of = store.accounts.get(req.text("serviceUserid") != null ? req.text("serviceUserid") : viewer.uid);
        if (type == null) {
            return Reply.fail("No list type.");
        }
        List<Account> people = new ArrayList<>();
        if (service == null || service.equals("flipboard")) {
            for (Account other : store.accounts.values()) {
                if (other.anonymous || other == viewer && !type.equals("FOLLOWERS")) {
                    continue;
                }
                boolean take;
                switch (type) {
                    case "FOLLOWING": take = of != null && of.following.contains(other.uid); break;
                    case "FOLLOWERS": take = of != null && other.following.contains(of.uid); break;
                    case "SUGGESTED_FOLLOWERS": take = !viewer.following.contains(other.uid); break;
                    case "SUGGESTED_FOLLOWERS_FROM_EMAIL":
                        take = !viewer.following.contains(other.uid) && other.email != null && req.params("email").contains(other.email);
                        break;
                    default: return Reply.fail("Unknown list type " + type + ".");
                }
                if (take) {
                    people.add(other);
                }
            }
        }
        if (type.startsWith("SUGGESTED")) {
            java.util.Collections.sort(people, (x, y) -> followerCount(y) - followerCount(x));
        }
        int offset = Math.max(0, req.number("pageKey", 0));
        int end = Math.min(people.size(), offset + 20);
        JsonArray items = new JsonArray();
        for (int i = offset; i < end; i++) {
            JsonObject link = feeds.profileLink(people.get(i), base);
            link.addProperty("isFollowingAuthor", viewer.following.contains(people.get(i).uid));
            items.add(link);
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("items", items);
        if (end < people.size()) {
            out.addProperty("pageKey", String.valueOf(end));
        }
        return Reply.json(out);
    }

    private int followerCount(Account a) {
        int count = 0;
        for (Account other : store.accounts.values()) {
            if (other.following.contains(a.uid)) {
                count++;
            }
        }
        return count;
    }

    /** GET /v1/flipboard/invite/{uid}?email&name: the user invites someone by email; it is kept. */
    private Reply invite(Request req) {
        Account a = registered(req);
        String email = req.text("email");
        if (a == null) {
            return signInFirst();
        }
        if (!validEmail(email)) {
            return Reply.fail("Please enter a valid email address.");
        }
        store.invites.add(a.uid + " " + email);
        store.dirty = true;
        return Reply.ok();
    }

    private Reply block(Request req, boolean block) {
        Account a = registered(req);
        if (a == null) {
            return signInFirst();
        }
        String service = req.param("service") == null ? "flipboard" : req.param("service");
        for (String id : req.params("serviceUserid")) {
            if (block) {
                a.blocked.add(service + ":" + id);
            } else {
                a.blocked.remove(service + ":" + id);
            }
        }
        store.dirty = true;
        return Reply.ok();
    }

    private Reply blocks(Request req, String base) {
        Account a = viewer(req);
        String service = req.param("service") == null ? "flipboard" : req.param("service");
        JsonArray items = new JsonArray();
        for (String key : a.blocked) {
            if (!key.startsWith(service + ":")) {
                continue;
            }
            String id = key.substring(service.length() + 1);
            Account other = store.accounts.get(id);
            if (other != null && service.equals("flipboard")) {
                items.add(feeds.profileLink(other, base));
            } else {
                JsonObject link = new JsonObject();
                link.addProperty("type", "author");
                link.addProperty("service", service);
                link.addProperty("userID", id);
                link.addProperty("title", id);
                items.add(link);
            }
        }
        return Reply.ok("items", items);
    }

    private Reply unreadCount(Request req) {
        Account a = viewer(req);
        int unread = 0;
        for (Store.Notification note : a.notifications) {
            if (!note.read) {
                unread++;
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty(NOTIFICATIONS_ID, unread);
        return Reply.ok("unreadCounts", counts);
    }

    private Reply markRead(Request req) {
        Account a = store.account(req.uid);
        if (a == null) {
            return Reply.fail("No such user.");
        }
        String section = req.param("sectionid");
        boolean notifications = section != null && FeedBuilder.normalize(section).equals(FeedBuilder.NOTIFICATIONS);
        for (String oid : req.params("oid")) {
            if (notifications) {
                for (Store.Notification note : a.notifications) {
                    if (note.id.equals(oid)) {
                        note.read = true;
                    }
                }
            } else {
                a.read.add(oid);
            }
        }
        store.dirty = true;
        return Reply.ok();
    }

    private Reply flagItem(Request req) {
        Account a = store.account(req.uid);
        String what = req.text("commentid") != null ? req.text("commentid") : req.text("oid");
        if (a == null || what == null) {
            return Reply.fail("Nothing to report.");
        }
        a.flagged.add(what);
        store.dirty = true;
        return Reply.ok();
    }

    private Reply destroyFlip(Request req) {
        Account a = registered(req);
        Magazine m = store.magazine(req.text("target"));
        String oid = req.text("oid");
        if (a == null) {
            return signInFirst();
        }
        if (m == null || oid == null) {
            return Reply.fail("No such flip.");
        }
        for (String flipId : new ArrayList<>(m.items)) {
            JsonObject flip = feeds.item(flipId, "");
            if (flip != null && (flipId.equals(oid) || oid.equals(FeedBuilder.socialId(flip)))) {
                if (!m.ownerUid.equals(a.uid) && !a.uid.equals(str(flip, "userid"))) {
                    return Reply.fail("You can't remove this flip.");
                }
                m.items.remove(flipId);
                store.createdItems.remove(flipId);
                if (flipId.equals(m.coverItemId)) {
                    m.coverItemId = null;
                }
                store.dirty = true;
                return Reply.ok();
            }
        }
        return Reply.fail("No such flip.");
    }

    private Reply preference(Request req, boolean positive) {
        Account a = store.account(req.uid);
        String type = req.text("type");
        String entity = req.text("entity");
        if (a == null || entity == null) {
            return Reply.fail("Nothing to note.");
        }
        String key = (type == null ? "item" : type) + ":" + entity;
        Set<String> set = positive ? a.positive : a.negative;
        if (req.flag("undo")) {
            set.remove(key);
        } else {
            set.add(key);
            (positive ? a.negative : a.positive).remove(key);
        }
        store.dirty = true;
        return Reply.ok();
    }

    // ---- links and images

    private String shortLink(String url, String base) {
        for (Map.Entry<String, String> e : store.shortLinks.entrySet()) {
            if (e.getValue().equals(url)) {
                return base + "/s/" + e.getKey();
            }
        }
        String code = Long.toString(store.nextId++, 36) + Store.token(2);
        store.shortLinks.put(code, url);
        store.dirty = true;
        return base + "/s/" + code;
    }

    private Reply shortenUrl(Request req, String base) {
        String url = req.text("url");
        if (!isUrl(url) && (url == null || !url.startsWith("flipboard://"))) {
            return Reply.fail("That is not a link.");
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("result", shortLink(url, base));
        JsonObject meta = new JsonObject();
        meta.addProperty("url", url);
        out.add("meta", meta);
        return Reply.json(out);
    }

    private Reply lengthenUrl(Request req) {
        String url = req.text("url");
        int at = url == null ? -1 : url.indexOf("/s/");
        String code = at < 0 ? null : url.substring(at + 3).replaceAll("[?#].*", "");
        String target = code == null ? null : store.shortLinks.get(code);
        if (target == null) {
            return Reply.fail("Unknown short link.");
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", target);
        return Reply.ok("result", result);
    }

    /** A short link that opens the section; with createAction=true, for a magazine, an invitation. */
    private Reply shortenSection(Request req, String base) {
        String sectionId = req.text("sectionid");
        if (sectionId == null) {
            return Reply.fail("No section.");
        }
        String target = "flipboard://showsection/" + encode(sectionId);
        Magazine m = store.magazine(sectionId);
        Account a = registered(req);
        if (req.flag("createAction") && m != null) {
            if (a == null || !(m.ownerUid.equals(a.uid) || (m.canInvite && m.contributors.contains(a.uid)))) {
                return Reply.fail("You can't invite people to this magazine.");
            }
            String token = "inv-" + Store.token(8);
            m.inviteTokens.add(token);
            store.dirty = true;
            target += "?inviteToken=" + token;
        }
        if (req.text("title") != null) {
            target += (target.contains("?") ? "&" : "?") + "title=" + encode(req.text("title"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("result", shortLink(target, base));
        JsonObject meta = new JsonObject();
        meta.addProperty("permalink", base + "/section/" + encode(sectionId));
        out.add("meta", meta);
        return Reply.json(out);
    }

    private Reply flipus(Request req, String base) {
        String url = req.text("url");
        JsonObject out = new JsonObject();
        JsonObject flus = new JsonObject();
        flus.addProperty("ok", isUrl(url));
        flus.addProperty("url", url);
        out.addProperty("success", isUrl(url));
        out.add("flus", flus);
        if (isUrl(url)) {
            JsonObject flipData = new JsonObject();
            String itemId = feeds.itemIdForUrl(url);
            JsonObject item = itemId == null ? null : feeds.item(itemId, base);
            JsonArray images = new JsonArray();
            if (item != null && item.has("image")) {
                images.add(item.get("image"));
            }
            flipData.addProperty("title", item != null ? str(item, "title") : url);
            flipData.add("images", images);
            JsonObject byUrl = new JsonObject();
            byUrl.add(url, flipData);
            out.add("flipData", byUrl);
        }
        return Reply.json(out);
    }

    private Reply reserveUrl(Request req, String base) {
        if (registered(req) == null) {
            return signInFirst();
        }
        String id = store.newId("img") + Store.token(3);
        store.images.put(id, null);
        return result(base + "/img/" + id);
    }

    /** imageURL (into a reserved link) and uploadImage: keeps the raw body and answers its URL. */
    private Reply storeImage(Request req, String base, String reserved) {
        Account a = registered(req);
        // An avatar (no reserved link) is uploaded while signing up, before the account exists.
        if (a == null && reserved != null) {
            return signInFirst();
        }
        if (req.body.length == 0) {
            return Reply.fail("No image.");
        }
        String id;
        if (reserved != null) {
            int at = reserved.indexOf("/img/");
            id = at < 0 ? null : reserved.substring(at + 5);
            if (id == null || !store.images.containsKey(id) || store.images.get(id) != null) {
                return Reply.fail("That link was not reserved.");
            }
        } else {
            id = store.newId("img") + Store.token(3);
        }
        Store.Blob blob = new Store.Blob();
        blob.owner = a == null ? req.uid : a.uid;
        String type = req.header("Content-Type");
        blob.type = type == null || type.startsWith("application/x-www-form") ? "image/jpeg" : type;
        blob.base64 = Base64.getEncoder().encodeToString(req.body);
        int[] size = ContentData.imageSize(req.body);
        blob.width = size != null ? size[0] : req.number("width", 0);
        blob.height = size != null ? size[1] : req.number("height", 0);
        store.images.put(id, blob);
        store.dirty = true;
        return result(base + "/img/" + id);
    }

    // ---- magazines

    private List<Magazine> ownMagazines(Account a) {
        List<Magazine> list = new ArrayList<>();
        for (String id : a.magazineOrder) {
            Magazine m = store.magazines.get(id);
            if (m != null) {
                list.add(m);
            }
        }
        return list;
    }

    JsonObject magazineJson(Magazine m, String base) {
        JsonObject link = feeds.magazineLink(m, base);
        Account owner = store.accounts.get(m.ownerUid);
        JsonObject o = new JsonObject();
        o.add("remoteid", link.get("remoteid"));
        o.addProperty("title", m.title);
        o.addProperty("description", m.description);
        o.addProperty("service", "flipboard");
        if (link.has("image")) {
            o.add("image", link.get("image"));
            o.add("imageURL", link.get("imageURL"));
        }
        o.addProperty("magazineTarget", m.id);
        o.addProperty("magazineVisibility", m.visibility);
        o.addProperty("magazineCategory", m.category);
        o.addProperty("magazineIsDefault", false);
        o.addProperty("magazineContributorsCanInviteOthers", m.canInvite);
        o.addProperty("link", base + "/section/" + encode(link.get("remoteid").getAsString()));
        JsonObject author = new JsonObject();
        author.addProperty("authorDisplayName", Store.displayName(owner));
        author.addProperty("authorUsername", owner == null ? null : owner.username);
        author.addProperty("userid", m.ownerUid);
        author.addProperty("service", "flipboard");
        if (owner != null && owner.image != null) {
            author.add("authorImage", ContentData.imageOf(owner.image, null));
        }
        o.add("author", author);
        return o;
    }

    private Reply magazines(Request req, String base, String of, boolean contributed) {
        Account viewer = viewer(req);
        Account owner = store.accounts.get(of == null ? req.uid : of);
        JsonArray list = new JsonArray();
        if (owner != null) {
            List<Magazine> mags = new ArrayList<>();
            if (contributed) {
                for (Magazine m : store.magazines.values()) {
                    if (m.contributors.contains(owner.uid)) {
                        mags.add(m);
                    }
                }
            } else {
                mags = ownMagazines(owner);
            }
            for (Magazine m : mags) {
                if (Store.canSee(m, viewer)) {
                    list.add(magazineJson(m, base));
                }
            }
        }
        return Reply.ok("magazines", list);
    }

    private Reply contributors(Request req, String base) {
        Magazine m = store.magazine(req.text("sectionid"));
        if (m == null) {
            return Reply.fail("No such magazine.");
        }
        Account viewer = viewer(req);
        JsonArray list = new JsonArray();
        list.add(commentaryEntry("author", store.accounts.get(m.ownerUid), "owner-" + m.id, null, m.created, viewer, base));
        for (String uid : m.contributors) {
            list.add(commentaryEntry("contributor", store.accounts.get(uid), "contributor-" + m.id + "-" + uid, null, m.created, viewer, base));
        }
        return Reply.ok("contributors", list);
    }

    private static String visibility(String value) {
        return "privateMagazine".equals(value) || "private".equals(value) ? "privateMagazine" : "publicMagazine";
    }

    private Reply magazineReply(Magazine m, String base) {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("magazine", magazineJson(m, base));
        out.addProperty("result", m.id);
        return Reply.json(out);
    }

    private Reply createMagazine(Request req, String base) {
        Account a = registered(req);
        String title = req.text("title");
        if (a == null) {
            return signInFirst();
        }
        if (title == null) {
            return Reply.fail("A magazine needs a title.");
        }
        for (Magazine m : ownMagazines(a)) {
            if (m.title.equalsIgnoreCase(title)) {
                return Reply.fail("You already have a magazine called " + title + ".");
            }
        }
        Magazine m = new Magazine();
        m.id = store.newId("mag") + Store.token(2);
        m.ownerUid = a.uid;
        m.title = title;
        m.description = req.text("description");
        m.visibility = visibility(req.param("magazineVisibility"));
        m.created = System.currentTimeMillis() / 1000;
        store.magazines.put(m.id, m);
        a.magazineOrder.add(0, m.id);
        String link = req.text("link");
        if (link != null) {
            flip(a, m, link, null, null, base);
        }
        return magazineReply(m, base);
    }

    private Reply editMagazine(Request req, String base) {
        Account a = registered(req);
        Magazine m = store.magazine(req.text("target"));
        if (a == null) {
            return signInFirst();
        }
        if (m == null || !m.ownerUid.equals(a.uid)) {
            return Reply.fail("You can only edit your own magazines.");
        }
        if (req.text("title") != null) {
            m.title = req.text("title");
        }
        if (req.param("description") != null) {
            m.description = req.text("description");
        }
        if (req.param("magazineVisibility") != null) {
            m.visibility = visibility(req.param("magazineVisibility"));
        }
        if (req.param("magazineCategory") != null) {
            m.category = req.text("magazineCategory");
        }
        if (req.param("magazineContributorsCanInviteOthers") != null) {
            m.canInvite = req.flag("magazineContributorsCanInviteOthers");
        }
        store.dirty = true;
        return magazineReply(m, base);
    }

    private Reply editCover(Request req) {
        Account a = registered(req);
        Magazine m = store.magazine(req.text("target"));
        String oid = req.text("oid");
        if (a == null) {
            return signInFirst();
        }
        if (m == null || !Store.canEdit(m, a)) {
            return Reply.fail("You can't edit this magazine.");
        }
        for (String flipId : m.items) {
            JsonObject flip = feeds.item(flipId, "");
            if (flip != null && (flipId.equals(oid) || FeedBuilder.socialId(flip).equals(oid))) {
                m.coverItemId = flipId;
                store.dirty = true;
                return Reply.ok();
            }
        }
        return Reply.fail("That item is not in this magazine.");
    }

    private Reply destroyMagazine(Request req) {
        Account a = registered(req);
        Magazine m = store.magazine(req.text("target"));
        if (a == null) {
            return signInFirst();
        }
        if (m == null || !m.ownerUid.equals(a.uid)) {
            return Reply.fail("You can only delete your own magazines.");
        }
        store.magazines.remove(m.id);
        a.magazineOrder.remove(m.id);
        for (String flipId : m.items) {
            store.createdItems.remove(flipId);
        }
        store.dirty = true;
        return Reply.ok();
    }

    /** Puts magazine albumid right after topitem in the user's order (first when topitem is none of them). */
    private Reply moveMagazine(Request req) {
        Account a = registered(req);
        Magazine m = store.magazine(req.text("albumid"));
        if (a == null) {
            return signInFirst();
        }
        if (m == null || !a.magazineOrder.contains(m.id)) {
            return Reply.fail("No such magazine of yours.");
        }
        a.magazineOrder.remove(m.id);
        Magazine top = store.magazine(req.text("topitem"));
        int at = top == null ? -1 : a.magazineOrder.indexOf(top.id);
        a.magazineOrder.add(at + 1, m.id);
        store.dirty = true;
        return Reply.ok();
    }

    private Reply acceptInvite(Request req, String base) {
        Account a = registered(req);
        Magazine m = store.magazine(req.text("target"));
        String token = req.text("inviteToken");
        if (a == null) {
            return signInFirst();
        }
        if (m == null || token == null || !m.inviteTokens.contains(token)) {
            return Reply.fail("This invitation is not valid.");
        }
        if (!Store.canEdit(m, a)) {
            m.contributors.add(a.uid);
            store.notify(store.accounts.get(m.ownerUid), "sharedwith", a, Store.displayName(a) + " is now contributing to " + m.title, null, m.id);
        }
        store.dirty = true;
        return magazineReply(m, base);
    }

    private Reply removeContributor(Request req) {
        Account a = registered(req);
        Magazine m = store.magazine(req.text("target"));
        String contributor = req.text("contributorid");
        if (a == null) {
            return signInFirst();
        }
        if (m == null || contributor == null || !(m.ownerUid.equals(a.uid) || contributor.equals(a.uid))) {
            return Reply.fail("You can't remove this contributor.");
        }
        if (!m.contributors.remove(contributor)) {
            return Reply.fail("Not a contributor.");
        }
        store.dirty = true;
        return Reply.ok();
    }
}
