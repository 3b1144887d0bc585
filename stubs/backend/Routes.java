/*
 * Registers each path the server answers. The handlers read and change the shared `Store` records
 * in place, so later requests see earlier changes. Answers embed related records: a vintage with
 * its wine, grapes, style and rating statistics; a user with relationship and counts; a cart with
 * totals worked out from prices, coupon, shipping and ice pack. Some reads move state on, such as
 * a PENDING order becoming NEW or an analyzing label scan completing on its first read.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static backend.BackendServer.error;
import static backend.BackendServer.newestFirst;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.Store.longOf;
import static backend.Store.stringOf;

/**
 * Stand-in for the app's backend (its paths): each route reads and changes the {@link Store} and
 * builds its answer from the records, embedding the related records the app reads.
 */
class Routes {

    private final BackendServer server;
    private final Store store;

    private Routes(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(BackendServer server) {
        Routes r = new Routes(server);
        // Orders
        server.route("GET", "purchase_orders/{id}", r::getPurchaseOrder);
        server.route("GET", "users/{id}/purchase_orders", q -> ok(page(newestFirst(
                r.store.where("purchase_orders", o -> longOf(o, "user_id") == q.part(0)), "created_at"),
                q.intParam("page", 0) * q.intParam("per_page", 20), q.intParam("per_page", 20))));
        server.route("POST", "addresses/_verify", r::verifyAddress);
        // Users
        server.route("POST", "oauth2/token", r::signIn);
        server.route("GET", "net_promoter_prompt", q -> {
            List<JsonObject> prompts = r.store.all("net_promoter_prompts");
            return prompts.isEmpty() ? error(404, "No prompt") : ok(prompts.get(0));
        });
        server.route("GET", "users/{id}/wine_styles/_recommended", r::recommendedStyles);
        server.route("GET", "users/{id}/wine_styles/{id}", r::getUserStyle);
        server.route("GET", "social/{id}/friends", r::getSocialFriends);
        server.route("GET", "users/{id}/activities", q -> ok(page(r.activitiesOf(q.part(0)),
                q.intParam("start", 0), q.intParam("limit", 20))));
        // User vintages, reviews, stories
        server.route("POST", "users/{id}/vintages/{id}", r::addWine);
        server.route("GET", "user_vintages/{id}", q -> {
            JsonObject uv = r.store.get("user_vintages", q.part(0));
            return uv == null ? error(404, "No such user vintage") : ok(r.userVintage(uv));
        });
        server.route("PUT", "user_vintages/{id}/price", r::addPrice);
        server.route("PUT", "user_vintages/{id}/personal_note", q -> r.changeUserVintage(q, "personal_note",
                q.form.get("personal_note") == null ? JsonNull.INSTANCE : new JsonPrimitive(q.form.get("personal_note"))));
        server.route("PUT", "user_vintages/{id}/place", q -> r.changeUserVintage(q, "place", q.json()));
        server.route("PUT", "user_vintages/{id}/drinking_window", q -> r.changeUserVintage(q, "drinking_window", q.json()));
        server.route("GET", "users/{id}/user_vintages", q -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject uv : newestFirst(r.store.where("user_vintages", uv -> longOf(uv, "user_id") == q.part(0)), "created_at")) {
                mine.add(r.userVintage(uv));
            }
            return ok(page(mine, q.intParam("start", 0), q.intParam("limit", 20)));
        });
        server.route("POST", "user_vintages/{id}/reviews", r::createReview);
        server.route("GET", "reviews/_by_vintages", r::reviewsOfFriends);
        server.route("GET", "reviews/{id}", q -> {
            JsonObject review = r.store.get("reviews", q.part(0));
            return review == null ? error(404, "No such review") : ok(r.review(review));
        });
        server.route("PUT", "stories/{id}", r::updateStory);
        server.route("POST", "stories", r::createStory);
        server.route("POST", "activities/{id}/likes", q -> {
            if (r.store.get("activities", q.part(0)) == null) return error(404, "No such activity");
            if (r.store.where("likes", l -> longOf(l, "activity_id") == q.part(0) && longOf(l, "user_id") == q.userId).isEmpty()) {
                JsonObject like = new JsonObject();
                like.addProperty("activity_id", q.part(0));
                like.addProperty("user_id", q.userId);
                r.store.put("likes", like);
            }
            JsonObject statistics = new JsonObject();
            statistics.addProperty("id", q.part(0));
            statistics.addProperty("likes_count", r.store.where("likes", l -> longOf(l, "activity_id") == q.part(0)).size());
            return ok(statistics);
        });
        // Wines
        server.route("GET", "vintages/_explore", r::explore);
        server.route("GET", "vintages/{id}/similar", r::similar);
        server.route("GET", "vintages/{id}/merchant_prices", r::merchantPrices);
        server.route("GET", "vintages/{id}", q -> {
            JsonObject vintage = r.store.get("vintages", q.part(0));
            return vintage == null ? error(404, "No such vintage") : ok(r.vintageDetails(q.part(0)));
        });
        server.route("POST", "label_scans", r::uploadLabel);
        server.route("GET", "wineries/{id}", q -> {
            JsonObject winery = r.store.get("wineries", q.part(0));
            return winery == null ? error(404, "No such winery") : ok(winery);
        });
        server.route("GET", "label_scans/processing/{id}", q -> r.getLabel(r.store.find("label_scans", "processing_id", q.parts.get(0))));
        server.route("GET", "label_scans/{id}", q -> r.getLabel(r.store.get("label_scans", q.part(0))));
        // Adventures
        server.route("GET", "users/{id}/adventures/_available", q -> r.userAdventures(q.part(0), false));
        server.route("GET", "users/{id}/adventures", q -> r.userAdventures(q.part(0), true));
        server.route("GET", "adventures/{id}", q -> {
            JsonObject adventure = r.store.get("adventures", q.part(0));
            return adventure == null ? error(404, "No such adventure") : ok(r.served(adventure));
        });
        server.route("PUT", "adventures/{id}/progress", r::updateProgress);
        // Carts
        server.route("POST", "carts/items", r::addItemToCart);
        // The user's open carts: those no order was placed from.
        server.route("GET", "users/{id}/carts", q -> {
            JsonArray open = new JsonArray();
            for (JsonObject cart : r.store.where("carts", c -> longOf(c, "user_id") == q.part(0) && !c.has("purchase_order_id"))) {
                open.add(r.cart(cart));
            }
            return ok(open);
        });
        server.route("GET", "carts/{id}", q -> {
            JsonObject cart = r.store.get("carts", q.part(0));
            return cart == null ? error(404, "No such cart") : ok(r.cart(cart));
        });
        server.route("PUT", "carts/{id}", r::updateCart);
        server.route("GET", "carts/{id}/shipping_options", q -> {
            JsonObject cart = r.store.get("carts", q.part(0));
            if (cart == null) return error(404, "No such cart");
            JsonObject merchant = r.store.get("merchants", longOf(cart, "merchant_id"));
            return ok(merchant.has("shipping_options") ? merchant.get("shipping_options") : new JsonArray());
        });
        server.route("POST", "carts/{id}/purchase_orders", r::placeOrder);
        server.route("GET", "purchase_orders/{id}/payment_page", r::paymentPage);
        server.route("POST", "purchase_orders/{id}/payment_page", r::pay);
        server.route("GET", "users/{id}/purchase_order_prefill", r::preFill);
        server.route("DELETE", "carts/{id}", q -> r.store.remove("carts", q.part(0)) == null
                ? error(404, "No such cart") : new BackendServer.Response(204, null));
        // Market
        server.route("GET", "users/{id}", r::getUser);
        server.route("PUT", "users/{id}/settings", q -> {
            JsonObject user = r.store.get("users", q.part(0));
            if (user == null) return error(404, "No such user");
            q.json().entrySet().forEach(e -> user.add(e.getKey(), e.getValue()));
            return ok(r.user(q.part(0), q.userId));
        });
        server.route("GET", "users/{id}/following", q -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject follow : r.store.where("follows", f -> longOf(f, "follower_id") == q.part(0))) {
                users.add(r.user(longOf(follow, "followed_id"), q.userId));
            }
            return ok(page(users, q.intParam("start", 0), q.intParam("limit", 20)));
        });
        server.route("GET", "users/{id}/followers", q -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject follow : r.store.where("follows", f -> longOf(f, "followed_id") == q.part(0))) {
                users.add(r.user(longOf(follow, "follower_id"), q.userId));
            }
            return ok(page(users, q.intParam("start", 0), q.intParam("limit", 20)));
        });
        server.route("GET", "users/{id}/activities/_ratings", q -> {
            List<JsonObject> rated = new ArrayList<>();
            for (JsonObject item : r.activitiesOf(q.part(0))) {
                if ("reviewed".equals(stringOf(item, "verb"))) rated.add(item);
            }
            return ok(page(rated, q.intParam("start", 0), q.intParam("limit", 20)));
        });
        server.route("GET", "activities", r::feed);
        server.route("GET", "users/{id}/subscriptions", q -> {
            JsonObject subscription = r.store.find("subscriptions", "user_id", q.part(0));
            return subscription == null ? error(404, "No subscription") : ok(subscription);
        });
        server.route("GET", "country_managers/{id}", q -> {
            JsonObject manager = r.store.find("country_managers", "country", q.parts.get(0));
            if (manager == null) return error(404, "No country manager");
            JsonObject answer = manager.deepCopy();
            answer.add("user", r.user(longOf(manager, "user_id"), q.userId));
            return ok(answer);
        });
        server.route("GET", "merchants", q -> {
            List<JsonObject> merchants = new ArrayList<>();
            for (JsonObject merchant : r.store.where("merchants", m -> q.param("country_code") == null
                    || q.param("country_code").equalsIgnoreCase(stringOf(m, "country")))) {
                merchants.add(r.merchant(merchant));
            }
            return ok(page(merchants, q.intParam("start", 0), q.intParam("limit", 20)));
        });
        server.route("GET", "users/{id}/top_lists", q -> {
            List<JsonObject> lists = new ArrayList<>();
            for (JsonObject list : r.store.where("top_lists", l -> String.valueOf(q.param("type")).equals(stringOf(l, "type"))
                    && (q.param("country_code") == null || q.param("country_code").equalsIgnoreCase(stringOf(l, "country"))))) {
                lists.add("true".equals(q.param("include_items")) ? r.topList(list) : r.listView(list));
            }
            return ok(Store.array(lists));
        });
        server.route("GET", "top_lists/{id}", q -> {
            JsonObject list = r.store.get("top_lists", q.part(0));
            return list == null ? error(404, "No such top list") : ok(r.topList(list));
        });
        server.route("GET", "wines/{id}/reviews/_helpful", q -> {
            List<JsonObject> reviews = new ArrayList<>();
            for (JsonObject review : r.store.where("reviews", rv -> {
                JsonObject vintage = r.store.get("vintages", longOf(rv, "vintage_id"));
                return longOf(vintage, "wine_id") == q.part(0) && stringOf(rv, "note") != null
                        && (q.param("year") == null || q.param("year").equals(stringOf(vintage, "year")));
            })) {
                reviews.add(r.review(review));
            }
            reviews.sort((a, b) -> Float.compare(b.get("rating").getAsFloat(), a.get("rating").getAsFloat()));
            return ok(page(reviews, (q.intParam("page", 1) - 1) * 10, 10));
        });
        server.route("GET", "deals", q -> {
            List<JsonObject> deals = new ArrayList<>();
            for (String priceId : q.params("price_ids")) {
                JsonObject price = r.store.get("prices", Long.parseLong(priceId));
                if (price == null || !price.has("discounted_from")) continue;
                JsonObject deal = new JsonObject();
                deal.add("price", r.checkoutPrice(price));
                deal.add("vintage", r.vintage(longOf(price, "vintage_id")));
                deals.add(deal);
            }
            return ok(Store.array(deals));
        });
        server.route("GET", "users/{id}/recommendations", r::recommendations);
        server.route("POST", "users/{id}/followers", q -> r.follow(q, true));
        server.route("DELETE", "users/{id}/followers", q -> r.follow(q, false));
        server.route("GET", "prices/_availability", r::priceAvailability);
        server.route("PUT", "users/{id}/wishlist/{id}", r::addToWishlist);
        server.route("DELETE", "users/{id}/wishlist/{id}", r::removeFromWishlist);
        server.route("GET", "market/editorial", q -> {
            JsonObject editorial = r.store.find("editorials", "country", String.valueOf(q.param("country_code")).toLowerCase());
            return editorial == null ? error(404, "No editorial") : ok(editorial);
        });
        // An email address subscribed to a country's offers (the offer-subscribe rows).
        server.route("POST", "offer_subscriptions", q -> {
            String email = q.param("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(422, "Invalid email");
            JsonObject subscription = new JsonObject();
            subscription.addProperty("email", email);
            subscription.addProperty("source", q.param("source"));
            subscription.addProperty("country_code", q.param("country_code"));
            subscription.addProperty("user_id", q.userId);
            return ok(r.store.put("offer_subscriptions", subscription));
        });
        server.route("GET", "super_cards", r::superCards);
        server.route("GET", "users/{id}/mixed_cases", r::mixedCases);
        // Images
        server.route("GET", "images/(.+)", r::picture);
    }

    // Views: records with the related records embedded

    JsonObject image(String kind, long id) {
        String url = server.baseUrl + "/images/" + kind + "/" + id;
        JsonObject variations = new JsonObject();
        for (String size : new String[]{"large", "medium", "medium_square", "small_square", "label_large", "label_medium",
                "bottle_large", "bottle_medium", "bottle_small"}) {
            variations.addProperty(size, url + "_" + size + ".jpg");
        }
        JsonObject image = new JsonObject();
        image.addProperty("location", url + ".jpg");
        image.add("variations", variations);
        return image;
    }

    /**
     * The picture at an image address the server sends: a vintage's label image (labels/{vintage
     * id}.png beside the data file) where there is one, else a plain grey pixel.
     */
    BackendServer.Response picture(BackendServer.Request q) {
        java.util.regex.Matcher vintage = java.util.regex.Pattern.compile("vintages/(\\d+)\\D.*").matcher(q.parts.get(0));
        java.nio.file.Path label = java.nio.file.Paths.get(System.getProperty("soltator.backend.data", "stubs/backend/data.json"))
                .resolveSibling("labels").resolve((vintage.matches() ? vintage.group(1) : "none") + ".png");
        try {
            if (java.nio.file.Files.exists(label)) return BackendServer.png(java.nio.file.Files.readAllBytes(label));
            java.awt.image.BufferedImage plain = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
            plain.setRGB(0, 0, 0xDDDDDD);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(plain, "png", png);
            return BackendServer.png(png.toByteArray());
        } catch (java.io.IOException e) {
            return error(500, String.valueOf(e));
        }
    }

    JsonObject statistics(List<JsonObject> reviews) {
        double sum = 0;
        for (JsonObject review : reviews) sum += review.get("rating").getAsDouble();
        JsonObject statistics = new JsonObject();
        statistics.addProperty("ratings_count", reviews.size());
        statistics.addProperty("ratings_average", reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10.0);
        return statistics;
    }

    JsonObject vintage(long id) {
        JsonObject vintage = store.get("vintages", id).deepCopy();
        long wineId = longOf(vintage, "wine_id");
        JsonObject wine = store.get("wines", wineId).deepCopy();
        wine.add("statistics", statistics(store.where("reviews", rv -> {
            JsonObject v = store.get("vintages", longOf(rv, "vintage_id"));
            return v != null && longOf(v, "wine_id") == wineId;
        })));
        wine.add("style", store.get("styles", longOf(wine, "style_id")));
        wine.add("grapes", records("grapes", wine.getAsJsonArray("grape_ids")));
        wine.add("foods", records("foods", wine.getAsJsonArray("food_ids")));
        wine.add("region", store.get("regions", longOf(wine, "region_id")));
        wine.add("winery", store.get("wineries", longOf(wine, "winery_id")));
        vintage.add("wine", wine);
        if (!vintage.has("grape_composition") && wine.has("grape_ids")) {
            // the wine's grapes in even shares
            JsonObject composition = new JsonObject();
            JsonArray grapes = wine.getAsJsonArray("grape_ids");
            for (JsonElement grape : grapes) composition.addProperty(grape.getAsString(), 100 / grapes.size());
            vintage.add("grape_composition", composition);
        }
        vintage.add("image", image("vintages", id));
        vintage.add("statistics", statistics(store.where("reviews", rv -> longOf(rv, "vintage_id") == id)));
        return vintage;
    }

    /** The records of the table with the given ids (none for no ids), in the ids' order. */
    JsonArray records(String table, JsonArray ids) {
        JsonArray found = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject record = store.get(table, id.getAsLong());
                if (record != null) found.add(record);
            }
        }
        return found;
    }

    /** A vintage with its critic and expert reviews, its awards and the top lists it stands in (one ranking id per list and vintage). */
    JsonObject vintageDetails(long id) {
        JsonObject vintage = vintage(id);
        JsonArray critics = new JsonArray();
        store.where("critic_reviews", c -> longOf(c, "vintage_id") == id).forEach(critics::add);
        vintage.add("wine_critic_reviews", critics);
        JsonArray experts = new JsonArray();
        store.where("expert_reviews", e -> longOf(e, "vintage_id") == id).forEach(experts::add);
        vintage.add("expert_reviews", experts);
        JsonArray awards = new JsonArray();
        store.where("awards", a -> longOf(a, "vintage_id") == id).forEach(awards::add);
        vintage.add("awards", awards);
        JsonArray rankings = new JsonArray();
        for (JsonObject list : store.where("top_lists", l -> l.has("vintage_ids") && l.getAsJsonArray("vintage_ids").contains(new JsonPrimitive(id)))) {
            JsonObject ranking = new JsonObject();
            ranking.addProperty("id", longOf(list, "id") * 100000 + id);
            ranking.add("top_list", listView(list));
            rankings.add(ranking);
        }
        vintage.add("top_list_rankings", rankings);
        return vintage;
    }

    JsonObject userVintage(JsonObject record) {
        JsonObject uv = record.deepCopy();
        uv.add("vintage", vintage(longOf(uv, "vintage_id")));
        uv.add("image", image("user_vintages", longOf(uv, "id")));
        JsonObject review = store.get("reviews", longOf(uv, "review_id"));
        if (review != null) uv.add("review", review(review));
        return uv;
    }

    boolean follows(long follower, long followed) {
        return !store.where("follows", f -> longOf(f, "follower_id") == follower && longOf(f, "followed_id") == followed).isEmpty();
    }

    List<JsonObject> activitiesOf(long userId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject activity : newestFirst(store.where("activities", a -> longOf(a, "subject_id") == userId), "occurred_at")) {
            items.add(activity(activity));
        }
        return items;
    }

    JsonObject activity(JsonObject record) {
        JsonObject item = record.deepCopy();
        if ("user_vintage".equals(stringOf(item, "object_type"))) {
            JsonObject uv = store.get("user_vintages", longOf(item, "object_id"));
            if (uv != null) item.add("object", userVintage(uv));
        } else if ("story".equals(stringOf(item, "object_type"))) {
            JsonObject story = store.get("stories", longOf(item, "object_id"));
            if (story != null) item.add("object", story);
        }
        JsonObject subject = store.get("users", longOf(item, "subject_id"));
        if (subject != null) item.add("subject", subject);
        return item;
    }

    JsonObject user(long id, long viewer) {
        JsonObject user = store.get("users", id).deepCopy();
        user.remove("password");
        JsonObject address = new JsonObject();
        address.add("country", user.get("country"));
        address.add("state", user.get("state"));
        user.add("address", address);
        JsonObject subscription = store.find("subscriptions", "user_id", id);
        if (subscription != null) {
            user.add("premiumSubscription", subscription);
            user.add("premium_subscription_id", subscription.get("id"));
        }
        JsonObject relationship = new JsonObject();
        relationship.addProperty("is_followed_by_me", follows(viewer, id));
        relationship.addProperty("is_following_me", follows(id, viewer));
        relationship.addProperty("follow_requested", !store.where("follow_requests",
                f -> longOf(f, "follower_id") == viewer && longOf(f, "followed_id") == id).isEmpty());
        user.add("relationship", relationship);
        JsonObject statistics = statistics(store.where("reviews", rv -> longOf(rv, "user_id") == id));
        statistics.addProperty("followers_count", store.where("follows", f -> longOf(f, "followed_id") == id).size());
        statistics.addProperty("followings_count", store.where("follows", f -> longOf(f, "follower_id") == id).size());
        statistics.addProperty("user_vintages_count", store.where("user_vintages", uv -> longOf(uv, "user_id") == id).size());
        statistics.addProperty("wishlist_count", store.where("user_vintages", uv -> longOf(uv, "user_id") == id && uv.has("wishlisted_at")).size());
        user.add("statistics", statistics);
        List<JsonObject> activities = newestFirst(store.where("activities", a -> longOf(a, "subject_id") == id), "occurred_at");
        if (!activities.isEmpty()) {
            JsonObject last = new JsonObject();
            last.add("occurred_at", activities.get(0).get("occurred_at"));
            user.add("last_activity", last);
        }
        return user;
    }

    JsonObject merchant(JsonObject record) {
        JsonObject merchant = record.deepCopy();
        merchant.add("image", image("merchants", longOf(record, "id")));
        return merchant;
    }

    /** A review with its author and its activity (without the object); the ids also under the names the app's review record reads. */
    JsonObject review(JsonObject record) {
        JsonObject review = record.deepCopy();
        review.add("userId", record.get("user_id"));
        review.add("vintageId", record.get("vintage_id"));
        review.add("user", user(longOf(record, "user_id"), 0));
        for (JsonObject activity : store.where("activities", a -> "user_vintage".equals(stringOf(a, "object_type"))
                && longOf(a, "object_id") == longOf(record, "user_vintage_id"))) {
            review.add("activity_id", activity.get("id"));
            review.add("activity", activity.deepCopy());
        }
        return review;
    }

    JsonObject checkoutPrice(JsonObject price) {
        JsonObject checkout = new JsonObject();
        checkout.add("id", price.get("id"));
        checkout.add("amount", price.get("amount"));
        checkout.add("currency", price.get("currency"));
        if (price.has("discounted_from")) checkout.add("discount_from_price", price.get("discounted_from"));
        if (price.has("offer_title")) {
            JsonObject info = new JsonObject();
            info.add("offer_title", price.get("offer_title"));
            JsonObject deal = new JsonObject();
            deal.add("promo_page_information", info);
            checkout.add("deal", deal);
        }
        return checkout;
    }

    /** A top list as the backend shows it: the record with its image. */
    JsonObject listView(JsonObject record) {
        JsonObject list = record.deepCopy();
        list.add("image", image("top_lists", longOf(record, "id")));
        return list;
    }

    JsonObject topList(JsonObject record) {
        JsonObject list = listView(record);
        JsonArray items = new JsonArray();
        JsonArray vintageIds = record.has("vintage_ids") ? record.getAsJsonArray("vintage_ids") : new JsonArray();
        for (int i = 0; i < vintageIds.size(); i++) {
            JsonObject item = new JsonObject();
            item.add("top_list_id", record.get("id"));
            item.addProperty("rank", i + 1);
            item.add("vintage", vintage(vintageIds.get(i).getAsLong()));
            items.add(item);
        }
        list.remove("vintage_ids");
        list.add("items", items);
        return list;
    }

    // Orders

    BackendServer.Response getPurchaseOrder(BackendServer.Request q) {
        JsonObject order = store.get("purchase_orders", q.part(0));
        if (order == null) return error(404, "No such order");
        JsonObject answer = order.deepCopy();
        // The payment of a pending order settles after it has been read once.
        if ("PENDING".equals(stringOf(order, "status"))) order.addProperty("status", "NEW");
        return ok(answer);
    }

    /**
     * Places the order of a valid cart with a shipping address and a payment token. The order
     * starts PENDING and the cart points at it. A merchant that takes PayPal takes an order
     * without a token: it waits AUTHORIZING for its payment page (payment_url).
     */
    BackendServer.Response placeOrder(BackendServer.Request q) {
        JsonObject cart = store.get("carts", q.part(0));
        if (cart == null) return error(404, "No such cart");
        JsonObject body = q.json();
        JsonObject totals = cart(cart);
        if (!totals.get("valid").getAsBoolean()) return error(422, stringOf(totals, "invalid_message"));
        if (!body.has("shipping") || !body.getAsJsonObject("shipping").has("address")) return error(422, "No shipping address");
        JsonObject merchant = store.get("merchants", longOf(cart, "merchant_id"));
        boolean paypal = merchant.has("paypal") && merchant.get("paypal").getAsBoolean();
        if (!body.has("payment") || (stringOf(body.getAsJsonObject("payment"), "stripe_token") == null && !paypal)) return error(402, "No payment");
        JsonObject payment = body.getAsJsonObject("payment").deepCopy();
        if (!payment.has("stripe_token")) payment.addProperty("paypal", true);
        payment.remove("stripe_token");
        JsonObject order = new JsonObject();
        order.addProperty("user_id", q.userId);
        order.add("merchant_id", cart.get("merchant_id"));
        order.add("cart_id", cart.get("id"));
        order.addProperty("status", payment.has("paypal") ? "AUTHORIZING" : "PENDING");
        order.addProperty("created_at", Store.now());
        order.add("shipping", body.get("shipping"));
        order.add("payment", payment);
        order.add("total_amount", totals.get("total_amount"));
        order.addProperty("items_tax_sum", 0);
        order.addProperty("items_tax_included", true);
        order.addProperty("shipping_tax", 0);
        order.addProperty("coupon_discount_sum", totals.has("coupon_discount")
                ? totals.getAsJsonObject("coupon_discount").get("subtotal_amount").getAsDouble() : 0);
        order.addProperty("coupon_discount_tax", 0);
        store.put("purchase_orders", order);
        cart.add("purchase_order_id", order.get("id"));
        if (payment.has("paypal")) {
            JsonObject answer = order.deepCopy();
            answer.addProperty("payment_url", server.baseUrl + "/purchase_orders/" + longOf(order, "id") + "/payment_page");
            return ok(answer);
        }
        return ok(order);
    }

    /** The PayPal page of an order waiting for its payment: the total, Pay and Cancel, sending the browser back to return_url. */
    BackendServer.Response paymentPage(BackendServer.Request q) {
        JsonObject order = store.get("purchase_orders", q.part(0));
        if (order == null || !"AUTHORIZING".equals(stringOf(order, "status"))) return error(404, "No payment waits for this order");
        String returnUrl = String.valueOf(q.param("return_url")).replace("&", "&amp;").replace("\"", "&quot;");
        return BackendServer.page("<html><body><h1>PayPal</h1><p>Order " + longOf(order, "id") + ": " + order.get("total_amount") + "</p>"
                + "<form method=\"post\"><input type=\"hidden\" name=\"return_url\" value=\"" + returnUrl + "\">"
                + "<button name=\"action\" value=\"pay\">Pay</button><button name=\"action\" value=\"cancel\">Cancel</button></form></body></html>");
    }

    /** Pays (the order goes on PENDING) or cancels (REJECTED) an order waiting on its page, then sends the browser back. */
    BackendServer.Response pay(BackendServer.Request q) {
        JsonObject order = store.get("purchase_orders", q.part(0));
        if (order == null || !"AUTHORIZING".equals(stringOf(order, "status"))) return error(404, "No payment waits for this order");
        order.addProperty("status", "pay".equals(q.form.get("action")) ? "PENDING" : "REJECTED");
        return BackendServer.redirect(q.form.get("return_url"));
    }

    /** The shipping and billing details of the user's newest order that has them. */
    BackendServer.Response preFill(BackendServer.Request q) {
        for (JsonObject order : newestFirst(store.where("purchase_orders", o -> longOf(o, "user_id") == q.part(0) && o.has("shipping")), "created_at")) {
            JsonObject preFill = new JsonObject();
            preFill.add("shipping", order.get("shipping"));
            preFill.add("billing", order.get("payment"));
            return ok(preFill);
        }
        return error(404, "No earlier order");
    }

    BackendServer.Response verifyAddress(BackendServer.Request q) {
        JsonObject address = q.json();
        for (String field : new String[]{"street", "zip", "city"}) {
            if (stringOf(address, field) == null || stringOf(address, field).trim().isEmpty()) {
                return error(422, "The address has no " + field);
            }
        }
        if ("us".equals(stringOf(address, "country")) && !stringOf(address, "zip").trim().matches("[0-9]{5}(-[0-9]{4})?")) {
            return error(422, "The zip code is not a US zip code");
        }
        address.addProperty("id", "adr_" + store.put("verified_addresses", address.deepCopy()).get("id").getAsLong());
        return ok(address);
    }

    // Users

    BackendServer.Response recommendedStyles(BackendServer.Request q) {
        Set<Long> styles = new LinkedHashSet<>();
        for (JsonObject review : store.where("reviews", rv -> longOf(rv, "user_id") == q.part(0) && rv.get("rating").getAsDouble() >= 4)) {
            JsonObject vintage = store.get("vintages", longOf(review, "vintage_id"));
            styles.add(longOf(store.get("wines", longOf(vintage, "wine_id")), "style_id"));
        }
        JsonArray ids = new JsonArray();
        styles.forEach(ids::add);
        return ok(ids);
    }

    List<JsonObject> reviewsInStyle(long userId, long styleId) {
        return store.where("reviews", rv -> {
            JsonObject vintage = store.get("vintages", longOf(rv, "vintage_id"));
            return longOf(rv, "user_id") == userId && vintage != null
                    && longOf(store.get("wines", longOf(vintage, "wine_id")), "style_id") == styleId;
        });
    }

    /** The user's rank by ratings in the style among the given users (1 = most). */
    JsonObject ranking(long userId, long styleId, List<JsonObject> among, String kind) {
        int mine = reviewsInStyle(userId, styleId).size();
        int rank = 1;
        for (JsonObject other : among) {
            if (longOf(other, "id") != userId && reviewsInStyle(longOf(other, "id"), styleId).size() > mine) rank++;
        }
        JsonObject ranking = new JsonObject();
        ranking.addProperty("id", userId * 1000 + styleId * 10 + (kind.equals("country") ? 1 : 2));
        ranking.addProperty("rank", rank);
        ranking.addProperty("total", among.size());
        return ranking;
    }

    BackendServer.Response getUserStyle(BackendServer.Request q) {
        long userId = q.part(0), styleId = q.part(1);
        JsonObject user = store.get("users", userId);
        if (user == null || store.get("styles", styleId) == null) return error(404, "No such user or style");
        List<JsonObject> rated = reviewsInStyle(userId, styleId);
        JsonObject style = statistics(rated);
        style.addProperty("user_id", userId);
        style.addProperty("style_id", styleId);
        // The level by the user's ratings in the style: Explorer from 1, Enthusiast from 5, Expert from 15, Ambassador from 50.
        if (!rated.isEmpty()) style.addProperty("level_id", rated.size() >= 50 ? 4 : rated.size() >= 15 ? 3 : rated.size() >= 5 ? 2 : 1);
        JsonObject rankings = new JsonObject();
        rankings.add("country", ranking(userId, styleId, store.where("users",
                u -> String.valueOf(stringOf(u, "country")).equals(String.valueOf(stringOf(user, "country")))), "country"));
        rankings.add("friends", ranking(userId, styleId, store.where("users",
                u -> longOf(u, "id") == userId || follows(userId, longOf(u, "id"))), "friends"));
        style.add("rankings", rankings);
        return ok(style);
    }

    /**
     * A sign-in traded for its user: a Google or Facebook token with the account id that the user
     * record holds (google_id, facebook_id), or the email and password of the record. The answer
     * holds the token's lifetime (an hour, or the record's token_expires_in seconds), the user's
     * roles and names, and the user.
     */
    BackendServer.Response signIn(BackendServer.Request q) {
        String grant = q.form.get("grant_type");
        String username = q.form.get("username");
        String token = q.form.get("token");
        JsonObject user = null;
        if (username != null && "password".equals(grant)) {
            JsonObject found = store.find("users", "email", username);
            if (found != null && q.form.get("password") != null && q.form.get("password").equals(stringOf(found, "password"))) user = found;
        } else if (username != null && token != null && !token.isEmpty() && ("google".equals(grant) || "facebook".equals(grant))) {
            user = store.find("users", grant + "_id", username);
        }
        if (user == null) return error(401, "No account for this sign-in");
        JsonObject answer = new JsonObject();
        answer.addProperty("expires_in", user.has("token_expires_in") ? user.get("token_expires_in").getAsLong() : 3600);
        answer.add("roles", user.has("roles") ? user.get("roles") : new JsonArray());
        for (String field : new String[]{"first_name", "last_name", "email"}) {
            if (user.has(field)) answer.add(field, user.get(field));
        }
        answer.add("user", user(longOf(user, "id"), longOf(user, "id")));
        return ok(answer);
    }

    BackendServer.Response getUser(BackendServer.Request q) {
        String key = q.parts.get(0);
        JsonObject user = key.matches("\\d+") ? store.get("users", Long.parseLong(key)) : store.find("users", "seo_name", key);
        if (user == null) return error(404, "No such user");
        long id = longOf(user, "id");
        // A user who shows their profile to followers only is hidden from everyone else.
        if (!"all".equals(stringOf(user, "visibility")) && id != q.userId && !follows(q.userId, id)) {
            return error(403, "Profile visible to followers only");
        }
        return ok(user(id, q.userId));
    }

    /** The signed-in user's feed: activities of the users they follow and their own, newest first. */
    BackendServer.Response feed(BackendServer.Request q) {
        long startId = q.param("start_id") == null ? 0 : Long.parseLong(q.param("start_id"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject activity : newestFirst(store.where("activities", a -> longOf(a, "subject_id") == q.userId
                || follows(q.userId, longOf(a, "subject_id"))), "occurred_at")) {
            if (startId == 0 || longOf(activity, "id") < startId) items.add(activity(activity));
        }
        return ok(page(items, 0, q.intParam("limit", 20)));
    }

    /** Reviews of the given vintages by users the signed-in user follows, by vintage id. */
    BackendServer.Response reviewsOfFriends(BackendServer.Request q) {
        JsonObject byVintage = new JsonObject();
        for (String id : String.valueOf(q.param("vintage_ids")).split(",")) {
            JsonArray reviews = new JsonArray();
            for (JsonObject review : store.where("reviews", rv -> String.valueOf(longOf(rv, "vintage_id")).equals(id)
                    && follows(q.userId, longOf(rv, "user_id")))) {
                reviews.add(review(review));
            }
            if (reviews.size() > 0) byVintage.add(id, reviews);
        }
        return ok(byVintage);
    }

    /** Priced vintages in the styles the user rates highest that the user has not had, in the price range. */
    BackendServer.Response recommendations(BackendServer.Request q) {
        JsonArray styles = recommendedStyles(q).body.getAsJsonArray();
        List<JsonObject> vintages = new ArrayList<>();
        for (JsonObject vintage : store.all("vintages")) {
            JsonObject wine = store.get("wines", longOf(vintage, "wine_id"));
            if (!styles.contains(wine.get("style_id"))) continue;
            if (!store.where("user_vintages", uv -> longOf(uv, "user_id") == q.part(0) && longOf(uv, "vintage_id") == longOf(vintage, "id")).isEmpty()) continue;
            boolean priced = !store.where("prices", p -> longOf(p, "vintage_id") == longOf(vintage, "id")
                    && (q.param("price_range_min") == null || p.get("amount").getAsFloat() >= Float.parseFloat(q.param("price_range_min")))
                    && (q.param("price_range_max") == null || p.get("amount").getAsFloat() <= Float.parseFloat(q.param("price_range_max")))).isEmpty();
            if (priced) vintages.add(vintage(longOf(vintage, "id")));
        }
        return ok(page(vintages, 0, q.intParam("limit", 20)));
    }

    /** Follows (or stops following) a user; following a user who is not public makes a request. */
    BackendServer.Response follow(BackendServer.Request q, boolean on) {
        long followed = q.part(0);
        JsonObject target = store.get("users", followed);
        if (target == null) return error(404, "No such user");
        for (String table : new String[]{"follows", "follow_requests"}) {
            for (JsonObject f : store.where(table, f -> longOf(f, "follower_id") == q.userId && longOf(f, "followed_id") == followed)) {
                store.remove(table, longOf(f, "id"));
            }
        }
        if (on && followed != q.userId) {
            JsonObject follow = new JsonObject();
            follow.addProperty("follower_id", q.userId);
            follow.addProperty("followed_id", followed);
            store.put("all".equals(stringOf(target, "visibility")) ? "follows" : "follow_requests", follow);
        }
        return ok(user(followed, q.userId));
    }

    /**
     * The cheapest price in the country of each vintage that has one, with the median of its prices
     * there, by vintage id; a vintage with none is answered with the cheapest priced vintage of the
     * same wine, when there is one.
     */
    BackendServer.Response priceAvailability(BackendServer.Request q) {
        String country = q.param("country_code");
        JsonObject vintages = new JsonObject();
        for (String id : q.params("vintage_ids")) {
            long offered = Long.parseLong(id);
            JsonObject best = bestPrice(offered, country);
            JsonObject asked = store.get("vintages", offered);
            if (best == null && asked != null) {
                for (JsonObject other : store.where("vintages", v -> longOf(v, "wine_id") == longOf(asked, "wine_id"))) {
                    JsonObject price = bestPrice(longOf(other, "id"), country);
                    if (price != null && (best == null || price.get("amount").getAsFloat() < best.get("amount").getAsFloat())) {
                        best = price;
                        offered = longOf(other, "id");
                    }
                }
            }
            if (best == null) continue;
            JsonObject entry = new JsonObject();
            entry.add("price", best);
            entry.add("median", median(offered, country));
            entry.add("vintage", vintage(offered));
            vintages.add(id, entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("market", market(country));
        answer.add("vintages", vintages);
        return ok(answer);
    }

    /** Each vintage of the wine of vintage {id}, the newest first, with its prices in the market (cheapest first). */
    BackendServer.Response merchantPrices(BackendServer.Request q) {
        JsonObject asked = store.get("vintages", q.part(0));
        if (asked == null) return error(404, "No such vintage");
        String country = q.param("country_code");
        List<JsonObject> vintages = store.where("vintages", v -> longOf(v, "wine_id") == longOf(asked, "wine_id"));
        vintages.sort((a, b) -> String.valueOf(stringOf(b, "year")).compareTo(String.valueOf(stringOf(a, "year"))));
        JsonArray answer = new JsonArray();
        for (JsonObject vintage : vintages) {
            List<JsonObject> prices = store.where("prices", p -> longOf(p, "vintage_id") == longOf(vintage, "id")
                    && (country == null || country.equalsIgnoreCase(stringOf(store.get("merchants", longOf(p, "merchant_id")), "country"))));
            prices.sort((a, b) -> Float.compare(a.get("amount").getAsFloat(), b.get("amount").getAsFloat()));
            JsonArray checkoutPrices = new JsonArray();
            prices.forEach(p -> checkoutPrices.add(checkoutPrice(p)));
            JsonObject entry = new JsonObject();
            entry.add("vintage", vintage(longOf(vintage, "id")));
            entry.add("prices", checkoutPrices);
            entry.addProperty("available", !prices.isEmpty());
            answer.add(entry);
        }
        return ok(answer);
    }

    JsonObject bestPrice(long vintageId, String country) {
        JsonObject best = null;
        for (JsonObject price : store.where("prices", p -> longOf(p, "vintage_id") == vintageId)) {
            JsonObject merchant = store.get("merchants", longOf(price, "merchant_id"));
            if (country != null && !country.equalsIgnoreCase(stringOf(merchant, "country"))) continue;
            if (best == null || price.get("amount").getAsFloat() < best.get("amount").getAsFloat()) best = price;
        }
        return best;
    }

    /** The median amount of the vintage's prices in the country (the mean of the middle two for an even count). */
    JsonObject median(long vintageId, String country) {
        List<Float> amounts = new ArrayList<>();
        for (JsonObject price : store.where("prices", p -> longOf(p, "vintage_id") == vintageId)) {
            if (country == null || country.equalsIgnoreCase(stringOf(store.get("merchants", longOf(price, "merchant_id")), "country"))) amounts.add(price.get("amount").getAsFloat());
        }
        amounts.sort(null);
        int middle = amounts.size() / 2;
        JsonObject median = new JsonObject();
        median.addProperty("amount", amounts.size() % 2 == 1 ? amounts.get(middle) : (amounts.get(middle - 1) + amounts.get(middle)) / 2);
        return median;
    }

    JsonObject market(String country) {
        JsonObject market = new JsonObject();
        JsonObject countryRecord = country == null ? null : store.find("countries", "code", country.toLowerCase());
        market.addProperty("currency", countryRecord == null ? "USD" : stringOf(countryRecord, "currency"));
        return market;
    }

    JsonObject ownVintage(long userId, long vintageId) {
        List<JsonObject> found = store.where("user_vintages", uv -> longOf(uv, "user_id") == userId && longOf(uv, "vintage_id") == vintageId);
        return found.isEmpty() ? null : found.get(0);
    }

    BackendServer.Response addToWishlist(BackendServer.Request q) {
        if (store.get("vintages", q.part(1)) == null) return error(404, "No such vintage");
        JsonObject uv = ownVintage(q.part(0), q.part(1));
        if (uv == null) {
            uv = new JsonObject();
            uv.addProperty("user_id", q.part(0));
            uv.addProperty("vintage_id", q.part(1));
            uv.addProperty("created_at", Store.now());
            store.put("user_vintages", uv);
        }
        uv.addProperty("wishlisted_at", Store.now());
        return ok(userVintage(uv));
    }

    BackendServer.Response removeFromWishlist(BackendServer.Request q) {
        JsonObject uv = ownVintage(q.part(0), q.part(1));
        if (uv == null || !uv.has("wishlisted_at")) return error(404, "Not on the wishlist");
        uv.remove("wishlisted_at");
        if (!uv.has("review_id")) store.remove("user_vintages", longOf(uv, "id"));
        return new BackendServer.Response(204, null);
    }

    /**
     * The signed-in user's super cards: wishlisted vintages with a price, discounted prices, and
     * the first vintage of each computational top list of the user's country.
     */
    BackendServer.Response superCards(BackendServer.Request q) {
        JsonObject me = store.get("users", q.userId);
        String country = me == null ? null : stringOf(me, "country");
        JsonArray cards = new JsonArray();
        for (JsonObject uv : store.where("user_vintages", uv -> longOf(uv, "user_id") == q.userId && uv.has("wishlisted_at"))) {
            JsonObject price = bestPrice(longOf(uv, "vintage_id"), country);
            if (price != null) cards.add(card("BEST_FROM_YOUR_WISH_LIST", price, uv.get("wishlisted_at")));
        }
        for (JsonObject price : store.where("prices", p -> p.has("discounted_from"))) {
            if (country == null || country.equalsIgnoreCase(stringOf(store.get("merchants", longOf(price, "merchant_id")), "country"))) {
                cards.add(card("BEST_SOLTATOR_DEAL", price, null));
            }
        }
        for (JsonObject list : store.where("top_lists", l -> "computational".equals(stringOf(l, "type")) && String.valueOf(country).equals(stringOf(l, "country")))) {
            JsonObject price = bestPrice(list.getAsJsonArray("vintage_ids").get(0).getAsLong(), country);
            if (price != null) cards.add(card("NUMBER_ONE_WINE", price, null));
        }
        JsonObject answer = new JsonObject();
        answer.add("cards", cards);
        return ok(answer);
    }

    JsonObject card(String type, JsonObject price, JsonElement wishlistedAt) {
        JsonObject card = new JsonObject();
        card.addProperty("card_type", type);
        card.add("vintage", vintage(longOf(price, "vintage_id")));
        JsonObject metadata = new JsonObject();
        metadata.add("checkout_price", checkoutPrice(price));
        if (wishlistedAt != null) metadata.add("wishlisted_at", wishlistedAt);
        card.add("metadata", metadata);
        // The card's price in its merchant's market, as prices/_availability answers it.
        JsonObject entry = new JsonObject();
        entry.add("price", price);
        entry.add("median", median(longOf(price, "vintage_id"), stringOf(store.get("merchants", longOf(price, "merchant_id")), "country")));
        entry.add("vintage", vintage(longOf(price, "vintage_id")));
        JsonObject vintages = new JsonObject();
        vintages.add(String.valueOf(longOf(price, "vintage_id")), entry);
        JsonObject availability = new JsonObject();
        availability.add("market", market(stringOf(store.get("merchants", longOf(price, "merchant_id")), "country")));
        availability.add("vintages", vintages);
        card.add("price", availability);
        return card;
    }

    /**
     * Cases of six bottles, one per merchant: two bottles each of the three best rated priced
     * vintages (of the style, if given) at or above the least bottle price, if the case costs no
     * more than the most case price.
     */
    BackendServer.Response mixedCases(BackendServer.Request q) {
        String style = q.param("wine_style_id");
        float minBottle = q.param("min_bottle_price") == null ? 0 : Float.parseFloat(q.param("min_bottle_price"));
        float maxCase = q.param("max_case_price") == null ? Float.MAX_VALUE : Float.parseFloat(q.param("max_case_price"));
        JsonArray cases = new JsonArray();
        for (JsonObject merchant : store.all("merchants")) {
            List<JsonObject> prices = store.where("prices", p -> longOf(p, "merchant_id") == longOf(merchant, "id")
                    && p.get("amount").getAsFloat() >= minBottle
                    && (style == null || style.equals(stringOf(store.get("wines", longOf(store.get("vintages", longOf(p, "vintage_id")), "wine_id")), "style_id"))));
            prices.sort((a, b) -> Double.compare(rating(longOf(b, "vintage_id")), rating(longOf(a, "vintage_id"))));
            if (prices.size() < 3) continue;
            JsonArray contents = new JsonArray();
            float total = 0;
            double ratings = 0;
            for (JsonObject price : prices.subList(0, 3)) {
                JsonObject item = new JsonObject();
                JsonObject bottle = vintage(longOf(price, "vintage_id"));
                // A case's bottle carries its winery and region, as the case page shows them.
                JsonObject wine = bottle.getAsJsonObject("wine");
                wine.add("winery", store.get("wineries", longOf(wine, "winery_id")));
                wine.add("region", store.get("regions", longOf(wine, "region_id")));
                item.add("vintage", bottle);
                item.add("price", checkoutPrice(price));
                JsonObject content = new JsonObject();
                content.add("item", item);
                content.addProperty("quantity", 2);
                contents.add(content);
                total += 2 * price.get("amount").getAsFloat();
                ratings += rating(longOf(price, "vintage_id"));
            }
            if (total > maxCase) continue;
            JsonObject mixedCase = new JsonObject();
            mixedCase.add("merchantId", merchant.get("id"));
            mixedCase.add("contents", contents);
            mixedCase.addProperty("totalPrice", total);
            mixedCase.addProperty("averageRating", ratings / 3);
            mixedCase.addProperty("qualifyFreeShipping", total >= merchant.get("free_shipping_from").getAsFloat());
            cases.add(mixedCase);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", cases.size() > 0 ? "ok" : "empty");
        answer.addProperty("numberOfCases", cases.size());
        answer.add("cases", cases);
        return ok(answer);
    }

    BackendServer.Response similar(BackendServer.Request q) {
        JsonObject vintage = store.get("vintages", q.part(0));
        if (vintage == null) return error(404, "No such vintage");
        String style = stringOf(store.get("wines", longOf(vintage, "wine_id")), "style_id");
        boolean priced = "true".equals(q.param("priced"));
        List<JsonObject> similar = store.where("vintages", v -> longOf(v, "id") != q.part(0)
                && style.equals(stringOf(store.get("wines", longOf(v, "wine_id")), "style_id"))
                && (!priced || !store.where("prices", p -> longOf(p, "vintage_id") == longOf(v, "id")).isEmpty()));
        similar.sort((a, b) -> Double.compare(rating(longOf(b, "id")), rating(longOf(a, "id"))));
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject v : similar) views.add(vintage(longOf(v, "id")));
        return ok(page(views, 0, q.intParam("limit", 20)));
    }

    double rating(long vintageId) {
        return statistics(store.where("reviews", rv -> longOf(rv, "vintage_id") == vintageId)).get("ratings_average").getAsDouble();
    }

    BackendServer.Response getSocialFriends(BackendServer.Request q) {
        String token = q.param("access_token");
        if (token == null || token.isEmpty()) return error(401, "No access token");
        JsonObject me = store.find("users", "facebook_id", q.param("user_id"));
        if (me == null) return error(404, "No such social account");
        List<JsonElement> friendIds = new ArrayList<>();
        if (me.has("facebook_friends")) me.getAsJsonArray("facebook_friends").forEach(friendIds::add);
        List<JsonObject> friends = new ArrayList<>();
        for (JsonElement friendId : friendIds) {
            JsonObject friend = store.find("users", "facebook_id", friendId.getAsString());
            if (friend != null) friends.add(user(longOf(friend, "id"), q.userId));
        }
        return ok(Store.array(friends));
    }

    // User vintages, reviews, stories

    BackendServer.Response addWine(BackendServer.Request q) {
        long userId = q.part(0), vintageId = q.part(1);
        if (store.get("vintages", vintageId) == null) return error(404, "No such vintage");
        JsonObject body = q.json();
        List<JsonObject> existing = store.where("user_vintages", uv -> longOf(uv, "user_id") == userId && longOf(uv, "vintage_id") == vintageId);
        JsonObject uv = existing.isEmpty() ? new JsonObject() : existing.get(0);
        uv.addProperty("user_id", userId);
        uv.addProperty("vintage_id", vintageId);
        for (String field : new String[]{"place", "personal_note", "label_scan_id", "price"}) {
            if (body.has(field)) uv.add(field, body.get(field));
        }
        uv.addProperty("created_at", Store.now());
        store.put("user_vintages", uv);
        JsonObject scan = store.get("label_scans", longOf(uv, "label_scan_id"));
        if (scan != null) scan.addProperty("user_vintage_id", longOf(uv, "id"));
        return ok(userVintage(uv));
    }

    BackendServer.Response changeUserVintage(BackendServer.Request q, String field, JsonElement value) {
        JsonObject uv = store.get("user_vintages", q.part(0));
        if (uv == null) return error(404, "No such user vintage");
        if (longOf(uv, "user_id") != q.userId) return error(403, "Not your wine");
        uv.add(field, value);
        uv.addProperty("updated_at", Store.now());
        return ok(userVintage(uv));
    }

    BackendServer.Response addPrice(BackendServer.Request q) {
        JsonObject uv = store.get("user_vintages", q.part(0));
        if (uv == null) return error(404, "No such user vintage");
        uv.add("price", q.json().get("price"));
        return ok(userVintage(uv));
    }

    BackendServer.Response createReview(BackendServer.Request q) {
        JsonObject uv = store.get("user_vintages", q.part(0));
        if (uv == null) return error(404, "No such user vintage");
        float rating = Float.parseFloat(q.form.getOrDefault("rating", "0"));
        if (rating < 1 || rating > 5) return error(422, "A rating is from 1 to 5");
        JsonObject review = new JsonObject();
        review.addProperty("user_id", longOf(uv, "user_id"));
        review.addProperty("vintage_id", longOf(uv, "vintage_id"));
        review.addProperty("user_vintage_id", longOf(uv, "id"));
        review.addProperty("rating", rating);
        review.addProperty("note", q.form.get("note"));
        review.addProperty("created_at", Store.now());
        store.put("reviews", review);
        uv.addProperty("review_id", longOf(review, "id"));
        JsonObject activity = new JsonObject();
        activity.addProperty("subject_id", longOf(uv, "user_id"));
        activity.addProperty("verb", "reviewed");
        activity.addProperty("object_type", "user_vintage");
        activity.addProperty("object_id", longOf(uv, "id"));
        activity.addProperty("occurred_at", Store.now());
        store.put("activities", activity);
        return ok(review(review));
    }

    /** A story of the signed-in user from an uploaded picture, with no text yet, and its feed activity. */
    BackendServer.Response createStory(BackendServer.Request q) {
        String image = q.form.get("image");
        if (image == null) return error(422, "No image");
        JsonObject story = new JsonObject();
        story.addProperty("user_id", q.userId);
        story.addProperty("text", "");
        store.put("stories", story);
        JsonObject activity = new JsonObject();
        activity.addProperty("subject_id", q.userId);
        activity.addProperty("verb", "posted");
        activity.addProperty("object_type", "story");
        activity.addProperty("object_id", longOf(story, "id"));
        activity.addProperty("occurred_at", Store.now());
        store.put("activities", activity);
        return ok(story);
    }

    BackendServer.Response updateStory(BackendServer.Request q) {
        JsonObject story = store.get("stories", q.part(0));
        if (story == null) return error(404, "No such story");
        if (longOf(story, "user_id") != q.userId) return error(403, "Not your story");
        story.addProperty("text", q.form.get("text"));
        story.addProperty("updated_at", Store.now());
        return ok(story);
    }

    // Wines

    BackendServer.Response explore(BackendServer.Request q) {
        List<JsonObject> matches = new ArrayList<>();
        String country = q.param("country_code");
        String priceType = q.param("price_type");
        for (JsonObject vintage : store.all("vintages")) {
            JsonObject wine = store.get("wines", longOf(vintage, "wine_id"));
            if (!q.params("wine_ids").isEmpty() && !q.params("wine_ids").contains(stringOf(vintage, "wine_id"))) continue;
            if (!q.params("wine_style_ids").isEmpty() && !q.params("wine_style_ids").contains(stringOf(wine, "style_id"))) continue;
            if (!q.params("wine_type_ids").isEmpty() && !q.params("wine_type_ids").contains(stringOf(wine, "type_id"))) continue;
            if (!q.params("region_ids").isEmpty() && !q.params("region_ids").contains(stringOf(wine, "region_id"))) continue;
            if (!q.params("vintage_ids").isEmpty() && !q.params("vintage_ids").contains(stringOf(vintage, "id"))) continue;
            if (!q.params("grape_ids").isEmpty() && (!wine.has("grape_ids")
                    || q.params("grape_ids").stream().noneMatch(g -> wine.get("grape_ids").toString().matches(".*\\b" + g + "\\b.*")))) continue;
            if (!q.params("food_ids").isEmpty() && (!wine.has("food_ids")
                    || q.params("food_ids").stream().noneMatch(f -> wine.getAsJsonArray("food_ids").contains(new JsonPrimitive(Long.parseLong(f)))))) continue;
            JsonObject region = store.get("regions", longOf(wine, "region_id"));
            if (!q.params("country_codes").isEmpty() && (region == null
                    || q.params("country_codes").stream().noneMatch(c -> c.equalsIgnoreCase(stringOf(region, "country"))))) continue;
            if (q.params("exclude_vintage_ids").contains(stringOf(vintage, "id"))) continue;
            String year = stringOf(vintage, "year");
            if (q.param("year") != null && !q.param("year").equals(year)) continue;
            boolean numericYear = year != null && year.matches("\\d+");
            if (q.param("min_year") != null && (!numericYear || Integer.parseInt(year) < Integer.parseInt(q.param("min_year")))) continue;
            if (q.param("max_year") != null && (!numericYear || Integer.parseInt(year) > Integer.parseInt(q.param("max_year")))) continue;
            JsonObject rated = statistics(store.where("reviews", rv -> longOf(rv, "vintage_id") == longOf(vintage, "id")));
            if (q.param("min_rating") != null && rated.get("ratings_average").getAsFloat() < Float.parseFloat(q.param("min_rating"))) continue;
            if (q.param("min_ratings_count") != null && rated.get("ratings_count").getAsInt() < Integer.parseInt(q.param("min_ratings_count"))) continue;
            JsonObject best = null;
            for (JsonObject price : store.where("prices", p -> longOf(p, "vintage_id") == longOf(vintage, "id"))) {
                JsonObject merchant = store.get("merchants", longOf(price, "merchant_id"));
                float amount = price.get("amount").getAsFloat();
                if (country != null && !country.equalsIgnoreCase(stringOf(merchant, "country"))) continue;
                if (priceType != null && !priceType.equals(stringOf(price, "type"))) continue;
                if (!q.params("merchant_ids").isEmpty() && !q.params("merchant_ids").contains(stringOf(price, "merchant_id"))) continue;
                if (q.param("price_range_min") != null && amount < Float.parseFloat(q.param("price_range_min"))) continue;
                if (q.param("price_range_max") != null && amount > Float.parseFloat(q.param("price_range_max"))) continue;
                if (best == null || amount < best.get("amount").getAsFloat()) best = price;
            }
            boolean needsPrice = country != null || priceType != null || !q.params("merchant_ids").isEmpty()
                    || q.param("price_range_min") != null || "true".equals(q.param("price_available"));
            if (needsPrice && best == null) continue;
            JsonObject match = new JsonObject();
            match.add("vintage", vintage(longOf(vintage, "id")));
            if (best != null) match.add("price", best);
            matches.add(match);
        }
        int perPage = q.intParam("per_page", 20);
        JsonObject result = new JsonObject();
        result.addProperty("records_matched", matches.size());
        result.add("matches", page(matches, q.intParam("page", 0) * perPage, perPage));
        result.add("market", market(country));
        return ok(result);
    }

    /**
     * Takes a label photo (multipart: processing_id and the image). The scan starts Analyzing; it
     * is matched to the vintage whose label image (labels/{vintage id}.png beside the data file)
     * the photo looks like: their 8x8 average hashes differ in at most 10 of 64 bits.
     */
    BackendServer.Response uploadLabel(BackendServer.Request q) {
        String image = q.form.get("image");
        if (image == null) return error(422, "No image");
        JsonObject scan = new JsonObject();
        scan.addProperty("processing_id", q.form.get("processing_id"));
        scan.addProperty("user_id", q.userId);
        scan.addProperty("upload_status", "Created");
        scan.addProperty("match_status", "Analyzing");
        scan.addProperty("created_at", Store.now());
        long photo = imageHash(image.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        int best = 11;
        for (JsonObject vintage : store.all("vintages")) {
            java.nio.file.Path label = java.nio.file.Paths.get(System.getProperty("soltator.backend.data", "stubs/backend/data.json"))
                    .resolveSibling("labels").resolve(longOf(vintage, "id") + ".png");
            if (photo == -1 || !java.nio.file.Files.exists(label)) continue;
            int distance;
            try {
                distance = Long.bitCount(photo ^ imageHash(java.nio.file.Files.readAllBytes(label)));
            } catch (java.io.IOException e) {
                continue;
            }
            if (distance < best) {
                best = distance;
                scan.add("label_vintage_id", vintage.get("id"));
            }
        }
        return ok(store.put("label_scans", scan));
    }

    /**
     * The average hash of an image: its grey levels over an 8x8 grid, one bit per cell that is
     * brighter than the mean; -1 for bytes that are no image.
     */
    static long imageHash(byte[] bytes) {
        java.awt.image.BufferedImage image;
        try {
            image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
        } catch (java.io.IOException e) {
            return -1;
        }
        if (image == null) return -1;
        double[] cells = new double[64];
        int[] counts = new int[64];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y), cell = y * 8 / image.getHeight() * 8 + x * 8 / image.getWidth();
                cells[cell] += 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                counts[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < 64; i++) mean += (cells[i] /= Math.max(counts[i], 1)) / 64;
        long hash = 0;
        for (int i = 0; i < 64; i++) if (cells[i] > mean + 1) hash |= 1L << i;
        return hash;
    }

    /**
     * A scan still being matched answers 204 once; matching then completes: a scan whose label
     * looks like a known vintage's label is Matched to it, and the user gets a user vintage of it
     * (the scan's user_vintage_id); any other scan Failed.
     */
    BackendServer.Response getLabel(JsonObject scan) {
        if (scan == null) return error(404, "No such label scan");
        if ("Analyzing".equals(stringOf(scan, "match_status"))) {
            scan.addProperty("upload_status", "Completed");
            boolean known = store.get("vintages", longOf(scan, "label_vintage_id")) != null;
            scan.addProperty("match_status", known ? "Matched" : "Failed");
            if (known) {
                scan.add("vintage_id", scan.get("label_vintage_id"));
                JsonObject uv = new JsonObject();
                uv.add("user_id", scan.get("user_id"));
                uv.add("vintage_id", scan.get("vintage_id"));
                uv.add("label_scan_id", scan.get("id"));
                uv.addProperty("created_at", Store.now());
                scan.addProperty("user_vintage_id", longOf(store.put("user_vintages", uv), "id"));
            }
            return new BackendServer.Response(204, null);
        }
        JsonObject answer = scan.deepCopy();
        answer.add("image", image("label_scans", longOf(scan, "id")));
        return ok(answer);
    }

    // Carts

    /** A cart with its merchant, items and totals worked out from the prices, coupon and ice pack. */
    JsonObject cart(JsonObject record) {
        JsonObject cart = record.deepCopy();
        JsonObject merchant = store.get("merchants", longOf(record, "merchant_id"));
        cart.add("merchant", merchant(merchant));
        double subtotal = 0;
        int bottles = 0;
        JsonArray items = new JsonArray();
        for (JsonElement element : record.getAsJsonArray("items")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject price = store.get("prices", longOf(line, "price_id"));
            int count = line.get("bottle_count").getAsInt();
            JsonObject item = new JsonObject();
            item.add("vintage", vintage(longOf(price, "vintage_id")));
            item.add("price", checkoutPrice(price));
            item.addProperty("bottle_count", count);
            item.addProperty("subtotal_amount", price.get("amount").getAsDouble() * count);
            item.addProperty("valid", true);
            items.add(item);
            subtotal += price.get("amount").getAsDouble() * count;
            bottles += count;
            cart.add("currency", price.get("currency"));
        }
        cart.add("items", items);
        double discount = 0;
        JsonObject coupon = store.find("coupons", "code", stringOf(record, "coupon_code"));
        if (coupon != null) {
            discount = Math.round(subtotal * coupon.get("percent").getAsDouble()) / 100.0;
            JsonObject applied = new JsonObject();
            applied.add("code", coupon.get("code"));
            applied.addProperty("message", coupon.get("percent").getAsInt() + "% off");
            applied.addProperty("subtotal_amount", discount);
            applied.addProperty("shipping_amount", 0);
            cart.add("coupon_discount", applied);
        }
        double freeFrom = merchant.get("free_shipping_from").getAsDouble();
        double shipping = subtotal >= freeFrom ? 0 : merchant.get("shipping_fee").getAsDouble();
        JsonObject option = null;
        if (merchant.has("shipping_options")) {
            for (JsonElement offered : merchant.getAsJsonArray("shipping_options")) {
                if (record.has("shipping_option_id") && longOf(offered.getAsJsonObject(), "id") == longOf(record, "shipping_option_id")) {
                    option = offered.getAsJsonObject();
                }
            }
        }
        // A merchant offering shipping options needs one chosen (or delivery instructions); it sets the shipping price.
        if (option != null) shipping = option.get("amount").getAsDouble();
        cart.addProperty("shipping_option_required", merchant.has("shipping_options") && option == null);
        String support = !merchant.has("ice_pack_price") ? "NONE" : merchant.get("ice_pack_price").getAsDouble() == 0 ? "FREE" : "PAID";
        double icePack = merchant.has("ice_pack_price") ? merchant.get("ice_pack_price").getAsDouble() : 0;
        boolean withIcePack = record.has("ice_pack") && record.get("ice_pack").getAsBoolean();
        cart.addProperty("ice_pack_support", support);
        cart.addProperty("ice_pack_option_amount", icePack);
        cart.addProperty("ice_pack_amount", withIcePack ? icePack : 0);
        cart.addProperty("total_bottle_count", bottles);
        cart.addProperty("subtotal_amount", subtotal);
        cart.addProperty("shipping_amount", shipping);
        cart.addProperty("tax_amount", 0);
        cart.addProperty("total_amount", subtotal - discount + shipping + (withIcePack ? icePack : 0));
        cart.addProperty("shipping_message", shipping > 0 ? "Free shipping from " + freeFrom : null);
        cart.addProperty("valid", bottles > 0);
        cart.addProperty("invalid_message", bottles > 0 ? null : "The cart is empty");
        return cart;
    }

    BackendServer.Response addItemToCart(BackendServer.Request q) {
        JsonObject body = q.json();
        JsonObject price = store.get("prices", longOf(body, "price_id"));
        if (price == null) return error(404, "No such price");
        long merchantId = longOf(price, "merchant_id");
        List<JsonObject> open = store.where("carts", c -> longOf(c, "user_id") == q.userId && longOf(c, "merchant_id") == merchantId && !c.has("purchase_order_id"));
        JsonObject cart;
        if (open.isEmpty()) {
            cart = new JsonObject();
            cart.addProperty("user_id", q.userId);
            cart.addProperty("merchant_id", merchantId);
            cart.addProperty("shipping_country", q.param("country_code"));
            cart.addProperty("shipping_state", q.param("state"));
            cart.addProperty("source", q.param("source"));
            cart.add("items", new JsonArray());
            store.put("carts", cart);
        } else {
            cart = open.get(0);
        }
        JsonObject line = null;
        for (JsonElement element : cart.getAsJsonArray("items")) {
            if (longOf(element.getAsJsonObject(), "price_id") == longOf(price, "id")) line = element.getAsJsonObject();
        }
        if (line == null) {
            line = new JsonObject();
            line.add("price_id", price.get("id"));
            line.addProperty("bottle_count", 0);
            cart.getAsJsonArray("items").add(line);
        }
        line.addProperty("bottle_count", line.get("bottle_count").getAsInt() + body.get("quantity").getAsInt());
        // A line taken down to no bottles leaves the cart.
        if (line.get("bottle_count").getAsInt() <= 0) cart.getAsJsonArray("items").remove(line);
        return ok(cart(cart));
    }

    BackendServer.Response updateCart(BackendServer.Request q) {
        JsonObject cart = store.get("carts", q.part(0));
        if (cart == null) return error(404, "No such cart");
        JsonObject body = q.json();
        if (body.has("coupon_code") && store.find("coupons", "code", stringOf(body, "coupon_code")) == null) {
            return error(422, "Unknown coupon");
        }
        for (String field : new String[]{"coupon_code", "shipping_country", "shipping_state", "ice_pack", "shipping_zip", "shipping_option_id"}) {
            if (body.has(field)) cart.add(field, body.get(field));
        }
        return ok(cart(cart));
    }

    // Adventures

    JsonObject progressOf(long userId, long adventureId) {
        List<JsonObject> found = store.where("user_adventures", p -> longOf(p, "user_id") == userId && longOf(p, "adventure_id") == adventureId);
        return found.isEmpty() ? null : found.get(0);
    }

    JsonObject userAdventure(JsonObject adventure, JsonObject progress) {
        JsonObject summary = new JsonObject();
        summary.add("id", adventure.get("id"));
        summary.add("type", adventure.get("type"));
        JsonObject served = served(adventure);
        for (String field : new String[]{"colors", "badgeImage", "cardImage", "totalVotes"}) summary.add(field, served.get(field));
        summary.addProperty("adventureDetails", server.baseUrl + "/adventures/" + longOf(adventure, "id"));
        JsonObject item = new JsonObject();
        item.add("adventure", summary);
        if (progress != null) {
            JsonObject p = new JsonObject();
            p.add("status", progress.get("status"));
            p.add("completed_challenge_ids", progress.get("completed_challenge_ids"));
            item.add("progress", p);
            item.add("startedAt", progress.get("started_at"));
            item.add("updatedAt", progress.get("updated_at"));
        } else {
            item.add("progress", new JsonObject());
        }
        return item;
    }

    /** The adventure as sent: the image paths of the data file made addresses on this server. */
    JsonObject served(JsonObject adventure) {
        JsonObject copy = adventure.deepCopy();
        for (String field : new String[]{"badgeImage", "cardImage"}) {
            if (copy.has(field)) copy.addProperty(field, server.baseUrl + copy.get(field).getAsString());
        }
        if (copy.has("image")) {
            JsonObject image = copy.getAsJsonObject("image");
            for (String size : image.keySet()) image.addProperty(size, server.baseUrl + image.get(size).getAsString());
        }
        return copy;
    }

    BackendServer.Response userAdventures(long userId, boolean startedOnly) {
        if (store.get("users", userId) == null) return error(404, "No such user");
        JsonArray list = new JsonArray();
        for (JsonObject adventure : store.all("adventures")) {
            JsonObject progress = progressOf(userId, longOf(adventure, "id"));
            if (!startedOnly || progress != null) list.add(userAdventure(adventure, progress));
        }
        JsonObject answer = new JsonObject();
        answer.add("adventures", list);
        return ok(answer);
    }

    BackendServer.Response updateProgress(BackendServer.Request q) {
        JsonObject adventure = store.get("adventures", q.part(0));
        if (adventure == null) return error(404, "No such adventure");
        JsonObject body = q.json();
        JsonObject progress = progressOf(q.userId, q.part(0));
        if (progress == null) {
            progress = new JsonObject();
            progress.addProperty("user_id", q.userId);
            progress.addProperty("adventure_id", q.part(0));
            progress.addProperty("started_at", Store.now());
            progress.add("completed_challenge_ids", new JsonArray());
            store.put("user_adventures", progress);
        }
        if ("VOTED".equals(stringOf(body, "status")) && !"VOTED".equals(stringOf(progress, "status"))) {
            adventure.addProperty("totalVotes", longOf(adventure, "totalVotes") + 1);
        }
        if (body.has("status")) progress.add("status", body.get("status"));
        if (body.has("completed_challenge_ids")) {
            JsonArray done = progress.getAsJsonArray("completed_challenge_ids");
            for (JsonElement id : body.getAsJsonArray("completed_challenge_ids")) {
                if (!done.contains(id)) done.add(id);
            }
        }
        progress.addProperty("updated_at", Store.now());
        return ok(userAdventure(adventure, progress));
    }
}
