// Stand-in backend (see StandInServer): the listing search of Config.URL_HOME51API. Listings come
// from data.json; their times are given there as "so long ago" and counted from the server's
// start, so the day-based filters keep working.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Listings implements StandInServer.Routes {
    private static final int DAY = 24 * 60 * 60;

    private final StandInServer server;
    private final List<JSONObject> all = new ArrayList<>();
    final long now = System.currentTimeMillis() / 1000;

    Listings(StandInServer server) throws JSONException {
        this.server = server;
        JSONArray listings = server.data.getJSONArray("listings");
        for (int i = 0; i < listings.length(); i++) {
            all.add(listings.getJSONObject(i));
        }
    }

    @Override
    public StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        if (!server.isFor(request, "home51api")) {
            return null;
        }
        switch (request.path) {
            case "/property/default-region": {
                JSONObject agent = server.agent(request.intParam("agentId", 0));
                return StandInServer.Reply.json(agent == null ? StandInServer.refused("unknown agent")
                        : StandInServer.ok().put("profile", agent.getJSONObject("defaultRegion")));
            }
            case "/property":
                return StandInServer.Reply.json(search(request));
            case "/address/autocomplete":
                return StandInServer.Reply.json(StandInServer.ok().put("data", addresses(request.param("keyword"))));
            case "/property/nearby":
                return StandInServer.Reply.json(nearby(request));
            case "/property/similar":
                return StandInServer.Reply.json(similar(request));
            case "/property/map":
                return StandInServer.Reply.json(map(request));
            case "/property/map/single":
                return StandInServer.Reply.json(details(request.param("listingIds"), false));
            case "/property/map/multiple":
                return StandInServer.Reply.json(details(request.param("listingIds"), true));
            case "/agent/listing":
                return StandInServer.Reply.json(own(request.intParam("agentId", 0)));
        }
        return null;
    }

    JSONObject find(String listingId) {
        for (JSONObject listing : all) {
            if (listing.optString("listingId").equalsIgnoreCase(listingId)) {
                return listing;
            }
        }
        return null;
    }

    /** "100 Harbour St" for "1203-100 Harbour St": the building of a unit. */
    private static String building(JSONObject listing) {
        return listing.optString("streetAddress").replaceFirst("^\\d+-", "");
    }

    /**
     * What the app reads of a listing: flat facts, the street address under "location", and the
     * time of its last change.
     */
    JSONObject toJson(JSONObject listing) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"listingId", "slug", "city", "coverPage", "transactionType", "buildingType", "type",
                "listingPrice", "soldPrice", "bedrooms", "dens", "bathrooms", "tags"}) {
            json.put(key, listing.get(key));
        }
        json.put("location", new JSONObject().put("streetAddress", listing.getString("streetAddress")));
        json.put("lastUpdatedAt", updatedAt(listing));
        return json;
    }

    /** A listing as the agent's own lists read it: flat, with its price and last change. */
    JSONObject toModel(JSONObject listing) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"listingId", "slug", "city", "coverPage", "type", "bedrooms", "dens", "bathrooms", "streetAddress"}) {
            json.put(key, listing.get(key));
        }
        return json.put("price", price(listing)).put("buildingTypeFilter", listing.getInt("buildingType"))
                .put("lastUpdate", updatedAt(listing));
    }

    /** The listings whose listing agent has this (TREB) id. */
    private JSONObject own(int agentId) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject l : all) {
            if (l.optInt("listingAgent") == agentId) {
                data.put(toModel(l));
            }
        }
        return StandInServer.ok().put("data", data);
    }

    long updatedAt(JSONObject listing) {
        return now - listing.optLong("updatedHoursAgo") * 3600;
    }

    static int price(JSONObject listing) {
        int tx = listing.optInt("transactionType");
        return tx == 1 || tx == 2 ? listing.optInt("listingPrice") : listing.optInt("soldPrice");
    }

    private static Set<Integer> codes(String value) {
        Set<Integer> set = new LinkedHashSet<>();
        if (value != null && !value.isEmpty()) {
            for (String part : value.split(",")) {
                set.add(Integer.parseInt(part.trim()));
            }
        }
        return set;
    }

    /** Whether a listing passes the filter parameters of a request (the FilterData pairs). */
    boolean matches(JSONObject l, StandInServer.Request r) {
        int tx = l.optInt("transactionType");
        int wanted = r.intParam("transactionType", 0);
        if (wanted != 0 && tx != wanted) {
            return false;
        }
        if ("1".equals(r.param("openHouse")) && !l.optBoolean("openHouse")) {
            return false;
        }
        int listingDays = r.intParam("listingDays", 0);
        if (listingDays != 0 && l.optInt("listedDaysAgo") >= listingDays) {
            return false;
        }
        if (tx == 3 || tx == 4) {
            int soldDays = r.intParam("soldDays", 30);
            long soldAt = now - l.optLong("soldDaysAgo") * DAY;
            if (soldDays > 1000) {
                // A year: sold within that calendar year.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(soldAt * 1000);
                if (calendar.get(Calendar.YEAR) != soldDays) {
                    return false;
                }
            } else if (l.optInt("soldDaysAgo") > soldDays) {
                return false;
            }
        }
        Set<Integer> buildingTypes = codes(r.param("buildingType"));
        if (!buildingTypes.isEmpty() && !buildingTypes.contains(l.optInt("buildingType"))) {
            return false;
        }
        if (!countMatches(codes(r.param("bedrooms")), l.optInt("bedrooms"), 5)
                || !countMatches(codes(r.param("bathrooms")), l.optInt("bathrooms"), 4)
                || !countMatches(codes(r.param("parkings")), l.optInt("parkings"), 5)) {
            return false;
        }
        Set<Integer> sqft = codes(r.param("approximateSf"));
        if (!sqft.isEmpty() && !sqft.contains(l.optInt("approximateSf"))) {
            return false;
        }
        int price = price(l);
        if (r.intParam("priceMin", 0) > 0 && price < r.intParam("priceMin", 0)) {
            return false;
        }
        if (r.intParam("priceMax", 0) > 0 && price > r.intParam("priceMax", 0)) {
            return false;
        }
        int fee = r.intParam("maintenanceFee", -1);
        return fee < 0 || l.optInt("maintenanceFee") <= fee;
    }

    /** A count filter: the codes given, the last one meaning "that many or more". */
    private static boolean countMatches(Set<Integer> codes, int value, int orMore) {
        return codes.isEmpty() || codes.contains(Math.min(value, orMore));
    }

    /** lat,lon,lat,lon with the corners in any order. */
    static boolean inRegion(JSONObject l, String region) {
        double[] v = Arrays.stream(region.split(",")).mapToDouble(Double::parseDouble).toArray();
        double lat = l.optDouble("lat"), lon = l.optDouble("lon");
        return lat >= Math.min(v[0], v[2]) && lat <= Math.max(v[0], v[2])
                && lon >= Math.min(v[1], v[3]) && lon <= Math.max(v[1], v[3]);
    }

    /** Kilometres between a listing and a "lat,lon" point. */
    static double distance(JSONObject l, String point) {
        String[] p = point.split(",");
        double lat1 = Math.toRadians(l.optDouble("lat")), lat2 = Math.toRadians(Double.parseDouble(p[0]));
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(p[1]) - l.optDouble("lon"));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * The listings a search names, with how the search was read: searchType 0 keyword (1 one MLS
     * number, 6 several, 2 one address: answer.center and answer.streetAddress are set), 3 an
     * area, 4 a region.
     */
    List<JSONObject> resolve(StandInServer.Request r, JSONObject answer) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        int searchType = r.intParam("searchType", -1);
        if (searchType == 3) {
            for (JSONObject l : all) {
                if (l.getJSONArray("areas").toString().contains("\"" + r.param("locationId") + "\"")) {
                    found.add(l);
                }
            }
        } else if (searchType == 4 && r.param("region") != null) {
            for (JSONObject l : all) {
                if (inRegion(l, r.param("region"))) {
                    found.add(l);
                }
            }
        } else if (searchType == 0) {
            String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim();
            String[] tokens = keyword.split("[,\\s]+");
            for (String token : tokens) {
                if (find(token) != null) {
                    found.add(find(token));
                }
            }
            if (!found.isEmpty() && found.size() == tokens.length) {
                answer.put("searchType", tokens.length > 1 ? 6 : 1);
                return found;
            }
            found.clear();
            String lower = keyword.toLowerCase(Locale.ROOT);
            for (JSONObject l : all) {
                String address = building(l).toLowerCase(Locale.ROOT);
                if (lower.equals(address) || lower.equals(address + ", " + l.optString("city").toLowerCase(Locale.ROOT))) {
                    found.add(l);
                }
            }
            if (!found.isEmpty()) {
                answer.put("searchType", 2).put("streetAddress", building(found.get(0)))
                        .put("center", found.get(0).getDouble("lat") + "," + found.get(0).getDouble("lon"));
                return found;
            }
            for (JSONObject l : all) {
                String text = (l.optString("listingId") + " " + l.optString("streetAddress") + " " + l.optString("city")).toLowerCase(Locale.ROOT);
                if (text.contains(lower)) {
                    found.add(l);
                }
            }
        } else {
            found.addAll(all);
        }
        answer.put("searchType", searchType);
        return found;
    }

    /** Filters, sorts (sort=price|lastUpdatedAt, order=asc|desc) and pages (limit, offset). */
    JSONObject page(List<JSONObject> found, StandInServer.Request r, JSONObject answer) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : found) {
            if (matches(l, r)) {
                list.add(l);
            }
        }
        Comparator<JSONObject> order = null;
        if ("price".equals(r.param("sort"))) {
            order = Comparator.comparingInt(Listings::price);
        } else if ("lastUpdatedAt".equals(r.param("sort"))) {
            order = Comparator.comparingLong(this::updatedAt);
        }
        if (order != null) {
            list.sort("desc".equals(r.param("order")) ? order.reversed() : order);
        }
        int offset = r.intParam("offset", 0), limit = r.intParam("limit", 20);
        JSONArray data = new JSONArray();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) {
            data.put(toJson(list.get(i)));
        }
        return answer.put("status", 1).put("count", list.size()).put("data", data);
    }

    private JSONObject search(StandInServer.Request r) throws JSONException {
        JSONObject answer = new JSONObject();
        return page(resolve(r, answer), r, answer);
    }

    /** Building addresses ("100 Harbour St, Toronto") that start with or hold the keyword. */
    private JSONArray addresses(String keyword) {
        Set<String> found = new LinkedHashSet<>();
        String lower = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (JSONObject l : all) {
            String address = building(l) + ", " + l.optString("city");
            if (!lower.isEmpty() && address.toLowerCase(Locale.ROOT).contains(lower)) {
                found.add(address);
            }
        }
        return new JSONArray(found);
    }

    /**
     * Listings within distance km of coordinate that pass the filters, nearest first, less the
     * ids in exclude. Search words are not applied: nearby is about the place.
     */
    private JSONObject nearby(StandInServer.Request r) throws JSONException {
        final String point = r.param("coordinate");
        int distance = r.intParam("distance", 5);
        Set<String> exclude = new LinkedHashSet<>(Arrays.asList(r.param("exclude") == null ? new String[0] : r.param("exclude").split(",")));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject l : all) {
            if (!exclude.contains(l.optString("listingId")) && distance(l, point) <= distance) {
                found.add(l);
            }
        }
        found.sort(Comparator.comparingDouble(l -> distance(l, point)));
        return page(found, r, new JSONObject());
    }

    /**
     * Other listings of the same transaction type and kind (condo or not) priced within half of
     * the given one's price, closest in price first.
     */
    private JSONObject similar(StandInServer.Request r) throws JSONException {
        final JSONObject base = find(r.param("listingId"));
        List<JSONObject> found = new ArrayList<>();
        if (base != null) {
            for (JSONObject l : all) {
                if (l != base && l.optInt("transactionType") == base.optInt("transactionType")
                        && (l.optInt("buildingType") > 17) == (base.optInt("buildingType") > 17)
                        && Math.abs(price(l) - price(base)) <= price(base) / 2) {
                    found.add(l);
                }
            }
            found.sort(Comparator.comparingInt(l -> Math.abs(price(l) - price(base))));
        }
        return page(found, r, new JSONObject());
    }

    /**
     * The map's markers for a search, in region when one is given (an address search: within
     * distance km of it): listings at one point with one transaction type share a marker. aggs
     * counts them by transaction type.
     */
    private JSONObject map(StandInServer.Request r) throws JSONException {
        JSONObject answer = new JSONObject();
        List<JSONObject> found = resolve(r, answer);
        if (answer.optInt("searchType") == 2) {
            found.clear();
            for (JSONObject l : all) {
                if (distance(l, answer.getString("center")) <= r.intParam("distance", 5)) {
                    found.add(l);
                }
            }
        }
        JSONObject markers = new JSONObject();
        int[] counts = new int[5];
        for (JSONObject l : found) {
            if (!matches(l, r) || (r.param("region") != null && !inRegion(l, r.param("region")))) {
                continue;
            }
            counts[l.optInt("transactionType")]++;
            String point = l.getDouble("lat") + "," + l.getDouble("lon");
            String key = point + "," + l.optInt("transactionType");
            if (!markers.has(key)) {
                markers.put(key, new JSONObject().put("coordinate", point).put("transactionType", l.optInt("transactionType"))
                        .put("buildingType", l.optInt("buildingType")).put("price", price(l)).put("listingIds", new JSONArray()));
            }
            markers.getJSONObject(key).getJSONArray("listingIds").put(l.getString("listingId"));
        }
        JSONArray data = new JSONArray();
        for (java.util.Iterator<String> keys = markers.keys(); keys.hasNext(); ) {
            data.put(markers.get(keys.next()));
        }
        return answer.put("status", 1).put("data", data).put("aggs", new JSONObject().put("sale", counts[1])
                .put("lease", counts[2]).put("sold", counts[3]).put("leased", counts[4]));
    }

    /**
     * The listings of a marker; for several, also what they share: the building's street view,
     * address and tags.
     */
    private JSONObject details(String ids, boolean profile) throws JSONException {
        JSONArray data = new JSONArray();
        Set<String> tags = new LinkedHashSet<>();
        JSONObject first = null;
        for (String id : (ids == null ? "" : ids).split(",")) {
            JSONObject l = find(id);
            if (l != null) {
                first = first == null ? l : first;
                data.put(toJson(l));
                JSONArray t = l.getJSONArray("tags");
                for (int i = 0; i < t.length(); i++) {
                    tags.add(t.getString(i));
                }
            }
        }
        JSONObject answer = StandInServer.ok().put("data", data);
        if (profile && first != null) {
            answer.put("profile", new JSONObject().put("streetAddress", building(first)).put("tags", new JSONArray(tags))
                    .put("streetView", "http://img.zalnerix.example/streetview/" + first.getString("listingId") + ".jpg"));
        }
        return answer;
    }
}
