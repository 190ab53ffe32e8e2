// Stands in for the app's own servers (the content server "flap" and the ad server "flint"), which
// can't be had: what the local server keeps of its users and their doings.
package flipboard.localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accounts (anonymous ones too), their user state with its revision, follows, blocks, likes,
 * comments, shares, magazines and their flips, notifications, short links, uploaded images and ad
 * and usage records. Kept in memory; with a state file it is written there after each change and
 * read back at the next start. Callers hold the store's lock.
 */
final class Store {
    static final class Account {
        String uid;
        boolean anonymous = true;
        String email;
        String username;
        String realName;
        String salt;
        String passwordHash;
        String image;
        String description;
        boolean privateProfile;
        String accessToken;
        String refreshToken;
        long created;
        Map<String, ServiceLink> services = new LinkedHashMap<>();
        Set<String> following = new LinkedHashSet<>();
        /** "service:userid" of blocked users. */
        Set<String> blocked = new LinkedHashSet<>();
        /** Social ids of liked items, oldest first. */
        Set<String> likes = new LinkedHashSet<>();
        Set<String> read = new LinkedHashSet<>();
        Set<String> flagged = new LinkedHashSet<>();
        /** "type:entity" of negative and positive preferences. */
        Set<String> negative = new LinkedHashSet<>();
        Set<String> positive = new LinkedHashSet<>();
        List<Notification> notifications = new ArrayList<>();
        /** Own magazines in the user's order. */
        List<String> magazineOrder = new ArrayList<>();
        List<Saved> saved = new ArrayList<>();
        Set<String> pushTokens = new LinkedHashSet<>();
        int stateRevision;
        /** The user state's data object as JSON, null until first put. */
        String stateData;
        long stateModified;
    }

    static final class ServiceLink {
        String service;
        String userid;
        String name;
        String screenname;
        String token;
        boolean readLater;
    }

    static final class Notification {
        String id;
        String type;
        String actorUid;
        String text;
        String itemId;
        String magazineId;
        long time;
        boolean read;
    }

    static final class Magazine {
        String id;
        String ownerUid;
        String title;
        String description;
        String visibility;
        String category;
        boolean canInvite;
        List<String> contributors = new ArrayList<>();
        /** Flip item ids, newest first. */
        List<String> items = new ArrayList<>();
        String coverItemId;
        List<String> inviteTokens = new ArrayList<>();
        long created;
    }

    static final class Comment {
        String id;
        String oid;
        String uid;
        String text;
        long time;
    }

    static final class Share {
        String oid;
        String uid;
        String service;
        String magazineId;
        String flipId;
        long time;
    }

    static final class Saved {
        String url;
        String title;
        String oid;
        String service;
        long time;
    }

    static final class Blob {
        String owner;
        String type;
        String base64;
        int width;
        int height;
    }

    static final class AdEvent {
        String kind;
        String userId;
        String value;
        String event;
        String adId;
        long time;
    }

    Map<String, Account> accounts = new LinkedHashMap<>();
    /** Tokens handed out (access, refresh, api, authorized web tokens) to the uid they sign in. */
    Map<String, String> tokens = new HashMap<>();
    Map<String, Magazine> magazines = new LinkedHashMap<>();
    /** Items made by users (flips, posts), as JSON with {base} for the server address. */
    Map<String, String> createdItems = new LinkedHashMap<>();
    Map<String, List<Comment>> comments = new HashMap<>();
    /** Uids that like an item, by social id, in order. */
    Map<String, Set<String>> likers = new HashMap<>();
    List<Share> shares = new ArrayList<>();
    Map<String, String> shortLinks = new LinkedHashMap<>();
    /** Uploaded images by id; a reserved id maps to null until its bytes come. */
    Map<String, Blob> images = new HashMap<>();
    /** Impressions per ad per ad-server user id. */
    Map<String, Map<String, Integer>> adImpressions = new HashMap<>();
    /** The ad each handed-out impression value stands for. */
    Map<String, String> adValues = new HashMap<>();
    List<AdEvent> adEvents = new ArrayList<>();
    int usageEventCount;
    List<String> usageBatches = new ArrayList<>();
    /** Invitations sent by users, each "uid email". */
    List<String> invites = new ArrayList<>();
    long nextId = 1;
    long nextUid = 1000;

    transient File file;
    transient boolean dirty;

    private static final Gson GSON = new GsonBuilder().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    static Store open(File file) throws IOException {
        Store store = null;
        if (file != null && file.isFile()) {
            store = GSON.fromJson(ContentData.readText(file), Store.class);
        }
        if (store == null) {
            store = new Store();
        }
        store.file = file;
        return store;
    }

    /** Writes the store to its file when something changed and there is a file. */
    void saveIfDirty() throws IOException {
        if (!dirty || file == null) {
            return;
        }
        dirty = false;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(file.getPath() + ".new");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            file.delete();
            temp.renameTo(file);
        }
    }

    String newId(String prefix) {
        dirty = true;
        return prefix + "-" + (nextId++);
    }

    Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.created = System.currentTimeMillis() / 1000;
        accounts.put(account.uid, account);
        dirty = true;
        return account;
    }

    /** The account of a uid; a non-zero uid not known yet is taken in as an anonymous account. */
    Account account(String uid) {
        if (uid == null || uid.equals("0") || uid.isEmpty()) {
            return null;
        }
        Account account = accounts.get(uid);
        if (account == null && uid.matches("[0-9]{1,12}")) {
            account = new Account();
            account.uid = uid;
            account.created = System.currentTimeMillis() / 1000;
            accounts.put(uid, account);
            nextUid = Math.max(nextUid, Long.parseLong(uid) + 1);
            dirty = true;
        }
        return account;
    }

    /** A registered account by email or user name, ignoring case. */
    Account findByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (!account.anonymous && (login.equalsIgnoreCase(account.email) || login.equalsIgnoreCase(account.username))) {
                return account;
            }
        }
        return null;
    }

    Account findByService(String service, String serviceUserid) {
        for (Account account : accounts.values()) {
            ServiceLink link = account.services.get(service);
            if (link != null && link.userid.equals(serviceUserid)) {
                return account;
            }
        }
        return null;
    }

    boolean usernameTaken(String username, Account except) {
        for (Account account : accounts.values()) {
            if (account != except && username.equalsIgnoreCase(account.username)) {
                return true;
            }
        }
        return false;
    }

    void setPassword(Account account, String password) {
        account.salt = token(8);
        account.passwordHash = hash(account.salt + password);
        dirty = true;
    }

    static boolean checkPassword(Account account, String password) {
        return account.passwordHash != null && password != null && account.passwordHash.equals(hash(account.salt + password));
    }

    /** Gives the account fresh access and refresh tokens. */
    void issueTokens(Account account) {
        account.accessToken = "at-" + token(12);
        account.refreshToken = "rt-" + token(12);
        tokens.put(account.accessToken, account.uid);
        tokens.put(account.refreshToken, account.uid);
        dirty = true;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String hash(String text) {
        return hex("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The digest of the bytes with the algorithm, in hex. */
    static String hex(String algorithm, byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte x : digest) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The magazine for a target, remote id or id, with or without the "auth/" prefix. */
    Magazine magazine(String target) {
        if (target == null) {
            return null;
        }
        String id = target;
        if (id.startsWith("auth/")) {
            id = id.substring(5);
        }
        if (id.startsWith(FeedBuilder.MAGAZINE_PREFIX)) {
            id = id.substring(FeedBuilder.MAGAZINE_PREFIX.length());
        }
        return magazines.get(id);
    }

    static boolean canEdit(Magazine magazine, Account account) {
        return account != null && (magazine.ownerUid.equals(account.uid) || magazine.contributors.contains(account.uid));
    }

    static boolean canSee(Magazine magazine, Account viewer) {
        return !"privateMagazine".equals(magazine.visibility) || canEdit(magazine, viewer);
    }

    void notify(Account to, String type, Account actor, String text, String itemId, String magazineId) {
        if (to == null || actor == null || to.uid.equals(actor.uid) || to.anonymous) {
            return;
        }
        Notification n = new Notification();
        n.id = newId("note");
        n.type = type;
        n.actorUid = actor.uid;
        n.text = text;
        n.itemId = itemId;
        n.magazineId = magazineId;
        n.time = System.currentTimeMillis() / 1000;
        to.notifications.add(0, n);
        dirty = true;
    }

    static String displayName(Account account) {
        if (account == null) {
            return null;
        }
        if (account.realName != null) {
            return account.realName;
        }
        return account.username != null ? account.username : "User " + account.uid;
    }
}
