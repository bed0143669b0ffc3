/*
 * Answers HTTP requests through one synchronized handle method, which turns the path into a route
 * key: each numeric segment becomes :id, and the first one is kept as the id (PUT
 * /api/v1/posts/12/hide gives "PUT posts/:id/hide" and id 12). Photo GETs and the four routes
 * registrations, signin, facebook and passwords are answered before the auth_token is looked up.
 * Other routes first find the caller's user id and mother id, and most of them then filter rows by
 * those ids. Rows live in per-name TreeMaps keyed by ids from a per-table counter that starts at
 * 1. Passwords, photo bytes and hidden post ids are kept apart from the rows. Missing keys read
 * through i and s come back as 0 and null.
 */
package br.com.torvatix.babygram.stubs;

import br.com.torvatix.babygram.stubs.StubServers.Req;
import br.com.torvatix.babygram.stubs.StubServers.Res;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Replacement server (for the tests and the README's start command) of the app's backend,
 * http://api.babyphotos.example/api/v1 and https://www.api-host.example/api/v1: one in-memory
 * state written from its callers (DbManager, LoginHelper, PostHelper, TransferController); what
 * one call stores, a later call reads. All but registrations, signin, facebook, passwords and the
 * photo files need ?auth_token=. Keys are the model's field names; categories, sub-categories,
 * prices and coupons come from stubs/data/backend.json.
 * Upload contract: POST /api/v1/uploads/ with Model.Upload's JSON whose "photo" is the photo's
 * bytes in Base64 (any android.util.Base64 flags, "data:...;base64," prefix allowed), or the raw
 * bytes as the body; answer 201 {"upload": {"id": 7, "photo": "http://api.babyphotos.example/photos/medium/7.jpg"}}
 * (PUT uploads/7 replaces them). A post saved with upload_id 7 gets that photo and meta {width,
 * height}; the same bytes are served at /photos/medium/7.jpg and /photos/original/7.jpg.
 * Relationships: invited_id is the mother who invites and shares her timeline, invitee_id the one
 * invited (status 0 pending, 1 accepted, 2 rejected; permission 0 none, 1 view, 2 contribute).
 */
final class Backend {

    private static final Res NOT_FOUND = Res.error(404, "not found");
    private static final String MISSING = "/photos/medium/missing.png";
    /** What a client sets on a post. PostTypeAdapter breaks on keys it does not read, so a post holds only
     * these, id, mother_id, created_at, photo and meta. */
    private static final List<String> POST_FIELDS = Arrays.asList("category_id", "description", "kid_id", "moment_date", "sub_category_id", "upload_id");

    private final JsonObject data;
    private final Map<String, TreeMap<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<Integer, byte[]> photos = new HashMap<>();
    private final Set<Integer> hidden = new HashSet<>();

    Backend(JsonObject data) {
        this.data = data;
    }

    synchronized Res handle(Req r) {
        String[] parts = r.path.replaceAll("/+$", "").split("/");
        if (parts.length == 4 && parts[1].equals("photos") && parts[2].matches("medium|original") && r.method.equals("GET")) {
            byte[] b = photos.get((int) num(parts[3].replaceFirst("\\..*", ""), 0));
            return b == null ? NOT_FOUND : new Res(200, b[0] == (byte) 0xff ? "image/jpeg" : "image/png", b);
        }
        if (!r.path.startsWith("/api/v1/") || parts.length < 4) return NOT_FOUND;
        StringBuilder route = new StringBuilder(r.method).append(' ').append(parts[3]);   // e.g. "GET posts/:id/meta"
        int id = 0;
        for (int k = 4; k < parts.length; k++) {
            boolean numeric = parts[k].matches("\\d+");
            if (numeric && id == 0) id = (int) num(parts[k], 0);
            route.append('/').append(numeric ? ":id" : parts[k]);
        }
        String rt = route.toString();
        JsonObject body = r.json();
        boolean post = r.method.equals("POST");

        switch (rt) {
            case "POST registrations":
                if (blank(s(body, "email")) || blank(s(body, "password")) || userByEmail(s(body, "email")) != null)
                    return Res.error(422, "e-mail taken or missing, or no password");
                return Res.json(201, "registration", obj("auth_token", token(newUser(body))));
            case "POST signin": {
                JsonObject u = body.has("user") ? body.getAsJsonObject("user") : body, user = userByEmail(s(u, "email"));
                if (user == null || !Objects.equals(passwords.get(i(user, "id")), s(u, "password"))) return Res.error(401, "wrong e-mail or password");
                return Res.json(200, "session", obj("auth_token", token(user)));
            }
            case "POST facebook": {   // Facebook is not rebuilt: each access token stands for one Facebook identity
                String at = r.query.get("access_token");
                if (blank(at)) return Res.error(400, "access_token is required");
                JsonObject user = user("access_token", at);
                if (user != null) return Res.json(200, "facebook", obj("auth_token", token(user)));
                user = newUser(obj("name", "Facebook user", "access_token", at));
                user.addProperty("email", "facebook-" + i(user, "id") + "@facebook.example");
                return Res.json(201, "facebook", obj("auth_token", token(user)));
            }
            case "POST passwords":
                return userByEmail(s(body, "email")) == null ? NOT_FOUND : Res.json(201, "success", true);
            default:
        }

        JsonObject me = user("authentication_token", r.query.get("auth_token"));
        if (me == null) return Res.error(401, "invalid auth_token");
        int uid = i(me, "id"), mid = i(me, "mother_id");
        for (JsonObject rel : table("relationships").values())   // invitations sent to her e-mail before she signed up
            if (i(rel, "invitee_id") == 0 && String.valueOf(s(rel, "invitee_email")).equalsIgnoreCase(s(me, "email"))) rel.addProperty("invitee_id", mid);

        switch (rt.replaceFirst(" (mothers|kids|addresses)", " crud")) {
            case "DELETE signout":
                me.remove("authentication_token");
                return Res.empty(204);
            case "GET users": return Res.json(200, "users", Collections.singletonList(me));
            case "GET users/:id": return id == uid ? Res.json(200, "user", me) : NOT_FOUND;
            case "PUT users/:id": {
                JsonObject other = userByEmail(s(body, "email"));
                if (id != uid || (other != null && other != me)) return Res.error(422, "not your account, or e-mail taken");
                if (!blank(s(body, "password"))) passwords.put(uid, s(body, "password"));
                return Res.json(200, "user", merge(me, body, "authentication_token", "password", "access_token", "mother_id"));
            }
            // her mothers (by user_id, the query's too), kids (by mother_id, the query's too) and addresses (by user_id)
            case "GET crud": case "GET crud/:id": case "POST crud": case "PUT crud/:id": case "DELETE crud/:id": {
                String t = parts[3], one = t.equals("addresses") ? "address" : t.substring(0, t.length() - 1);
                String key = t.equals("kids") ? "mother_id" : "user_id";
                int owner = t.equals("kids") ? mid : uid;
                if (rt.equals("GET " + t))
                    return Res.json(200, t, page(all(t, o -> i(o, key) == owner && num(r.query.get(key), owner) == owner), r));
                JsonObject o = post ? new JsonObject() : row(t, id);
                if (o == null || (!post && i(o, key) != owner)) return NOT_FOUND;
                if (r.method.equals("DELETE")) {
                    table(t).remove(id);
                    return Res.empty(204);
                }
                if (!r.method.equals("GET")) merge(o, body, key, "address_type_name").addProperty(key, owner);
                if (body.has(t.equals("kids") ? "photo" : "avatar")) servePhoto(o, t.equals("kids") ? "photo" : "avatar", uid);
                return Res.json(post ? 201 : 200, one, post ? insert(t, o) : o);
            }

            case "GET posts/meta": {
                JsonObject rel = row("relationships", (int) num(r.query.get("relationship_id"), 0));   // a friend's timeline
                int owner = !r.query.containsKey("relationship_id") ? mid : granted(rel, mid, 1) ? i(rel, "invited_id") : -1;
                String kid = r.query.get("kid_id");
                List<JsonObject> posts = all("posts", p -> i(p, "mother_id") == owner && !hidden.contains(i(p, "id"))
                        && (kid == null || Arrays.asList(String.valueOf(s(p, "kid_id")).replaceAll("[\\[\\]\" ]", "").split(",")).contains(kid)));
                posts.sort(Comparator.comparing((JsonObject p) -> String.valueOf(s(p, "moment_date"))).thenComparing(p -> i(p, "id")).reversed());
                return Res.json(200, "posts", page(posts, r));
            }
            case "GET posts/count": return Res.json(200, "count", all("posts", p -> i(p, "mother_id") == mid && !hidden.contains(i(p, "id"))).size());
            case "GET posts/:id/meta": return canView(row("posts", id), mid) ? Res.json(200, "post", row("posts", id)) : NOT_FOUND;
            case "PUT posts/:id/share":   // Facebook is not rebuilt: sharing a post she may see is accepted
                return Res.json(200, "success", canView(row("posts", id), mid));
            case "POST posts":
            case "PUT posts/:id":
            case "PUT posts/:id/hide": {
                JsonObject p = post ? new JsonObject() : row("posts", id);
                if (p == null || (!post && i(p, "mother_id") != mid)) return NOT_FOUND;
                if (rt.endsWith("hide")) {
                    hidden.add(id);
                    return Res.empty(204);
                }
                int upload = i(p, "upload_id");
                POST_FIELDS.stream().filter(body::has).forEach(k -> p.add(k, body.get(k)));
                p.addProperty("mother_id", mid);
                if (post || i(p, "upload_id") != upload) {   // the photo and its meta come from the upload
                    JsonObject u = row("uploads", i(p, "upload_id"));
                    byte[] b = i(u, "user_id") == uid ? photos.get(i(p, "upload_id")) : null;
                    p.addProperty("photo", b == null ? MISSING : s(u, "photo"));
                    p.add("meta", b == null ? null : meta(b));
                }
                return Res.json(post ? 201 : 200, "post", post ? insert("posts", p) : p);
            }

            case "POST uploads":
            case "PUT uploads/:id": {
                JsonObject u = post ? new JsonObject() : row("uploads", id);
                if (u == null || (!post && i(u, "user_id") != uid)) return NOT_FOUND;
                byte[] bytes = r.isJson() ? base64(s(body, "photo")) : r.body;
                if (post && (bytes == null || bytes.length == 0)) return Res.error(422, "photo is required");
                merge(u, body, "photo", "user_id").addProperty("user_id", uid);
                if (post) id = i(insert("uploads", u), "id");
                if (bytes != null && bytes.length > 0) photos.put(id, bytes);
                u.addProperty("photo", "http://api.babyphotos.example/photos/medium/" + id + ".jpg");
                return Res.json(post ? 201 : 200, "upload", u);
            }

            case "GET relationships":
                return Res.json(200, "relationships", page(all("relationships", x -> party(x, mid)).stream().map(this::view).collect(Collectors.toList()), r));
            case "GET relationships/:id": return party(row("relationships", id), mid) ? relationship(200, row("relationships", id)) : NOT_FOUND;
            case "POST relationships": {
                JsonObject invitee = userByEmail(s(body, "invitee_email"));
                if (blank(s(body, "invitee_email")) || invitee == me) return Res.error(422, "invitee_email is invalid");
                return relationship(201, insert("relationships", relation(mid, i(invitee, "mother_id"), s(body, "invitee_name"), s(body, "invitee_email"), 0, 1)));
            }
            case "PUT relationships/:id/accept":
            case "PUT relationships/:id/reject": {
                JsonObject rel = row("relationships", id);
                if (rel == null || i(rel, "invitee_id") != mid) return NOT_FOUND;
                rel.addProperty("status", rt.endsWith("accept") ? 1 : 2);
                int inviter = i(rel, "invited_id");
                if (rt.endsWith("accept") && all("relationships", x -> i(x, "invited_id") == mid && i(x, "invitee_id") == inviter).isEmpty()) {
                    // the reverse record: she shares her timeline back, with no permission until she sets one
                    JsonObject m = row("mothers", inviter);
                    insert("relationships", relation(mid, inviter, s(m, "name"), s(row("users", i(m, "user_id")), "email"), 1, 0));
                }
                return relationship(200, rel);
            }
            case "PUT relationships/:id/permission": {
                JsonObject rel = row("relationships", id);
                if (rel == null || i(rel, "invited_id") != mid) return NOT_FOUND;
                if (i(body, "permission") < 0 || i(body, "permission") > 2) return Res.error(422, "permission must be 0, 1 or 2");
                rel.addProperty("permission", i(body, "permission"));
                return relationship(200, rel);
            }
            case "DELETE relationships/:id":
                return party(row("relationships", id), mid) && table("relationships").remove(id) != null ? Res.empty(204) : NOT_FOUND;

            // a friend with permission 2 offers her post to the inviter's timeline, who accepts or rejects it
            case "GET post_contributions":
                return Res.json(200, "post_contributions", page(all("post_contributions", c -> party(row("relationships", i(c, "relationship_id")), mid)), r));
            case "POST post_contributions": {
                JsonObject rel = row("relationships", i(body, "relationship_id")), p = row("posts", i(body, "post_id"));
                if (!granted(rel, mid, 2) || p == null || i(p, "mother_id") != mid) return Res.error(403, "no such post or no permission");
                JsonObject c = insert("post_contributions", obj("relationship_id", i(rel, "id"), "post_id", i(p, "id"), "rejected", false, "reviewed", false));
                return Res.json(201, obj("success", true, "post_contribution", c));
            }
            case "PUT post_contributions/:id/accept":
            case "PUT post_contributions/:id/reject": {
                JsonObject c = row("post_contributions", id), rel = c == null ? null : row("relationships", i(c, "relationship_id"));
                if (rel == null || i(rel, "invited_id") != mid || c.get("reviewed").getAsBoolean()) return NOT_FOUND;
                c.addProperty("reviewed", true);
                c.addProperty("rejected", rt.endsWith("reject"));
                JsonObject p = row("posts", i(c, "post_id"));
                if (rt.endsWith("accept") && p != null) {   // the post joins her timeline
                    JsonObject copy = merge(new JsonObject(), p, "kid_id");
                    copy.addProperty("mother_id", mid);
                    insert("posts", copy);
                }
                return Res.json(200, "success", true);
            }

            case "GET categories":
            case "GET sub_categories":
            case "GET prices/get":
                return Res.json(200, parts[3], page(listOf(parts[3]), r));
            case "GET discount_coupons/get": return Res.json(200, "discount_coupons", page(coupons(), r));

            case "GET print_orders": {
                List<JsonObject> orders = all("print_orders", o -> i(o, "user_id") == uid);
                Collections.reverse(orders);
                return Res.json(200, "print_orders", page(orders, r));
            }
            case "GET print_orders/count": return Res.json(200, "count", all("print_orders", o -> i(o, "user_id") == uid).size());
            case "POST print_orders": return printOrder(body, uid, mid);
            case "PUT print_orders/:id": {   // billings and status
                JsonObject o = row("print_orders", id);
                if (o == null || i(o, "user_id") != uid) return NOT_FOUND;
                if (body.has("billings")) o.add("billings", body.get("billings"));
                if (body.has("status")) o.addProperty("status", i(body, "status"));
                return Res.json(200, "print_order", o);
            }
            default:
                return Res.error(404, "no route " + rt);
        }
    }

    /** A user, with the mother record that holds her profile, kids and posts. */
    private JsonObject newUser(JsonObject fields) {
        JsonObject user = insert("users", merge(new JsonObject(), fields, "authentication_token", "password", "mother_id"));
        if (!blank(s(fields, "password"))) passwords.put(i(user, "id"), s(fields, "password"));
        user.addProperty("mother_id", i(insert("mothers", obj("user_id", i(user, "id"), "name", user.get("name"))), "id"));
        return user;
    }

    private static String token(JsonObject user) {
        if (s(user, "authentication_token") == null) user.addProperty("authentication_token", UUID.randomUUID().toString().replace("-", ""));
        return s(user, "authentication_token");
    }

    /** The user whose key holds this value (an e-mail in any case). */
    private JsonObject user(String key, String value) {
        return all("users", u -> !blank(value) && value.trim().equalsIgnoreCase(s(u, key))).stream().findFirst().orElse(null);
    }

    private JsonObject userByEmail(String email) {
        return user("email", email);
    }

    /** Whether the relationship is accepted and gives its invitee (mid) at least this permission. */
    private static boolean granted(JsonObject rel, int mid, int permission) {
        return rel != null && i(rel, "invitee_id") == mid && i(rel, "status") == 1 && i(rel, "permission") >= permission;
    }

    private static boolean party(JsonObject rel, int mid) {
        return rel != null && (i(rel, "invited_id") == mid || i(rel, "invitee_id") == mid);
    }

    private boolean canView(JsonObject post, int mid) {
        return post != null && !hidden.contains(i(post, "id")) && (i(post, "mother_id") == mid
                || !all("relationships", x -> i(x, "invited_id") == i(post, "mother_id") && granted(x, mid, 1)).isEmpty());
    }

    private static JsonObject meta(byte[] photo) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
            return obj("width", image.getWidth(), "height", image.getHeight());
        } catch (Exception e) {   // not an image ImageIO reads
            return obj("width", 0, "height", 0);
        }
    }

    /** A kid's photo or a mother's avatar sent in Base64 is kept like an upload's photo and served at its URL
     * (a kid's avatar is her photo's); a URL or a path sent back is kept as it is. */
    private void servePhoto(JsonObject o, String key, int uid) {
        byte[] b;
        try {
            String v = s(o, key);
            b = Base64.getDecoder().decode(v.substring(v.indexOf(',') + 1).replaceAll("\\s", ""));
        } catch (RuntimeException e) {   // null, or not Base64
            return;
        }
        int id = i(insert("uploads", obj("user_id", uid)), "id");
        photos.put(id, b);
        o.addProperty(key, "http://api.babyphotos.example/photos/medium/" + id + ".jpg");
        if (key.equals("photo")) o.addProperty("avatar", s(o, key));
    }

    private static byte[] base64(String text) {
        try {
            return blank(text) ? null : Base64.getMimeDecoder().decode(text.substring(text.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject relation(int invited, int invitee, String name, String email, int status, int permission) {
        return obj("invited_id", invited, "invitee_id", invitee, "invitee_name", name, "invitee_email", email,
                "status", status, "permission", permission, "referral", false);
    }

    private Res relationship(int status, JsonObject rel) {
        return Res.json(status, obj("relationship", view(rel), "success", true));
    }

    /** A relationship with the inviter's name, photo and e-mail (its title). */
    private JsonObject view(JsonObject rel) {
        JsonObject v = rel.deepCopy(), m = row("mothers", i(rel, "invited_id"));
        v.addProperty("invited_name", s(m, "name"));
        v.addProperty("invited_photo", s(m, "avatar"));
        v.addProperty("invited_title", s(row("users", i(m, "user_id")), "email"));
        return v;
    }

    private List<JsonObject> coupons() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        return listOf("discount_coupons").stream().filter(c -> String.valueOf(s(c, "expiration_date")).compareTo(today) >= 0).collect(Collectors.toList());
    }

    /** The value of the last tier (by min_size) the photo count reaches, as PricesHelper reads it. */
    private double price(boolean shipping, int count) {
        return listOf("prices").stream().filter(p -> p.get("shipping").getAsBoolean() == shipping && count >= i(p, "min_size"))
                .max(Comparator.comparing(p -> i(p, "min_size"))).map(p -> Double.parseDouble(s(p, "value"))).orElse(0.0);
    }

    /** Amounts as OrderConfirmationFragment works them out: photos, shipping and the coupon's discount. */
    private Res printOrder(JsonObject b, int uid, int mid) {
        JsonArray ids = new JsonArray(), links = new JsonArray(), metas = new JsonArray();
        for (JsonElement e : b.has("posts") ? b.getAsJsonArray("posts") : new JsonArray()) {
            JsonObject p = row("posts", i(e.getAsJsonObject(), "id"));
            if (!canView(p, mid) || MISSING.equals(s(p, "photo"))) return Res.error(422, "post " + e + " cannot be printed");
            ids.add(i(p, "id"));
            links.add(p.get("photo"));
            metas.add(p.get("meta"));
        }
        JsonObject address = row("addresses", i(b, "address_id"));
        int couponId = i(b, "discount_coupon_id"), n = ids.size();
        JsonObject coupon = coupons().stream().filter(c -> i(c, "id") == couponId).findFirst().orElse(null);
        if (n == 0 || address == null || i(address, "user_id") != uid || (couponId > 0 && coupon == null))
            return Res.error(422, "no posts, or address or coupon invalid");
        double unit = price(false, n), shipping = price(true, n), photos = n * unit, value = coupon == null ? 0 : Double.parseDouble(s(coupon, "discount_value"));
        int type = i(coupon, "discount_type");   // 0 units, 1 rate, 2 free units and shipping
        double discount = coupon == null ? 0 : type == 1 ? -round(photos * value)
                : type == 0 ? -Math.min(unit * value, photos) : -Math.min(unit * value + shipping, photos + shipping);
        return Res.json(201, "print_order", insert("print_orders", obj("user_id", uid, "posts_ids", ids, "photos_links", links,
                "meta", metas, "order_size", n, "address_id", i(address, "id"), "discount_coupon_id", Math.max(0, couponId),
                "photo_amount", round(photos), "shipping_amount", round(shipping), "discount_amount", round(discount),
                "total_amount", round(photos + shipping + discount), "status", 0, "billings", b.has("billings") ? b.get("billings") : new JsonArray())));
    }

    // ---- storage and JSON helpers

    private TreeMap<Integer, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new TreeMap<>());
    }

    private JsonObject insert(String table, JsonObject o) {
        int id = sequences.merge(table, 1, Integer::sum);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        o.addProperty("id", id);
        o.addProperty("created_at", f.format(new Date()));
        table(table).put(id, o);
        return o;
    }

    private JsonObject row(String table, int id) {
        return table(table).get(id);
    }

    private List<JsonObject> all(String table, Predicate<JsonObject> filter) {
        return table(table).values().stream().filter(filter).collect(Collectors.toList());
    }

    private List<JsonObject> listOf(String dataKey) {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray(dataKey).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** Copies from's fields into into, except id, created_at and the kept keys. */
    private static JsonObject merge(JsonObject into, JsonObject from, String... kept) {
        List<String> skip = new ArrayList<>(Arrays.asList(kept));
        skip.addAll(Arrays.asList("id", "created_at"));
        from.entrySet().stream().filter(e -> !skip.contains(e.getKey())).forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    /** page counts from 1; page_size as sent (up to Integer.MAX_VALUE). */
    private static JsonArray page(List<JsonObject> items, Req r) {
        long size = Math.max(1, num(r.query.get("page_size"), Integer.MAX_VALUE));
        long from = (Math.max(1, num(r.query.get("page"), 1)) - 1) * size;
        return StubServers.GSON.toJsonTree(items.subList((int) Math.min(items.size(), from), (int) Math.min(items.size(), from + size))).getAsJsonArray();
    }

    /** An object of key, value pairs. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < pairs.length; k += 2) o.add((String) pairs[k], StubServers.GSON.toJsonTree(pairs[k + 1]));
        return o;
    }

    static int i(JsonObject o, String key) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {   // no object, no key, null or not a number
            return 0;
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
