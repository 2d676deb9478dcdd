// Stand-in backend (see StandInServer): the listings agents recommend, each agent's chances
// (data.json's recommendation.limit less the unexpired recommendations), and the listing facts a
// detail page reads.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Recommendations implements StandInServer.Routes {
    private static final Pattern DETAIL = Pattern.compile("/house/listingId/([^/]+)");
    private static final int DAY = 24 * 60 * 60;
    private static final String[] TRANSACTIONS = {"", "sale", "lease", "sold", "leased"};

    private final StandInServer server;
    private final Listings listings;
    /** Per realtor id: the recommendations made ({listingId, expiresAt}), from data.json on. */
    private final Map<Integer, JSONArray> made = new HashMap<>();

    Recommendations(StandInServer server, Listings listings) {
        this.server = server;
        this.listings = listings;
    }

    @Override
    public synchronized StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        if (!server.isFor(request, "home51api")) {
            return null;
        }
        Matcher detail = DETAIL.matcher(request.path);
        if (detail.matches()) {
            if (!"application/vnd.51Api.v4+json".equals(request.header("Accept"))) {
                return StandInServer.Reply.json(StandInServer.refused("this API answers v4 only"));
            }
            return StandInServer.Reply.json(detail(detail.group(1), server.agent(request.intParam("agentId", 0))));
        }
        if (!request.path.startsWith("/agent/recommendation")) {
            return null;
        }
        JSONObject agent = server.agent(request.intParam("realtorId", 0));
        if (agent == null) {
            return StandInServer.Reply.json(StandInServer.refused("unknown agent"));
        }
        if (request.path.equals("/agent/recommendation/summary")) {
            return StandInServer.Reply.json(StandInServer.ok().put("data", counts(agent)));
        }
        if (request.path.equals("/agent/recommendation")) {
            return StandInServer.Reply.json(request.method.equals("POST") ? recommend(agent, request.param("listingId")) : list(agent, request));
        }
        return null;
    }

    private JSONArray made(JSONObject agent) throws JSONException {
        int id = agent.getJSONObject("user").getInt("realtor_id");
        if (!made.containsKey(id)) {
            JSONArray seeds = agent.getJSONObject("recommendation").getJSONArray("listings"), list = new JSONArray();
            for (int i = 0; i < seeds.length(); i++) {
                JSONObject seed = seeds.getJSONObject(i);
                list.put(new JSONObject().put("listingId", seed.getString("listingId"))
                        .put("expiresAt", listings.now + seed.getLong("expiresInDays") * DAY));
            }
            made.put(id, list);
        }
        return made.get(id);
    }

    /** Whether the recommendation has not expired yet (an equal second still counts). */
    private static boolean current(JSONObject recommendation) throws JSONException {
        return recommendation.getLong("expiresAt") >= System.currentTimeMillis() / 1000;
    }

    /** Chances used are the unexpired recommendations. */
    private JSONObject counts(JSONObject agent) throws JSONException {
        JSONArray list = made(agent);
        int count = 0;
        for (int i = 0; i < list.length(); i++) {
            count += current(list.getJSONObject(i)) ? 1 : 0;
        }
        return new JSONObject().put("availableRecommendations", count)
                .put("remainRecommendations", agent.getJSONObject("recommendation").getInt("limit") - count);
    }

    /** Whether this agent recommends the listing now (an expired recommendation does not count). */
    private boolean hasMade(JSONObject agent, String listingId) throws JSONException {
        JSONArray list = made(agent);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("listingId").equalsIgnoreCase(listingId) && current(list.getJSONObject(i))) {
                return true;
            }
        }
        return false;
    }

    /** How many agents recommend the listing. */
    private int recommenders(String listingId) throws JSONException {
        int count = 0;
        JSONArray agents = server.data.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            count += hasMade(agents.getJSONObject(i), listingId) ? 1 : 0;
        }
        return count;
    }

    /** Commercial listings (building types from 32 on) count as building type 3 here. */
    private static boolean commercial(JSONObject listing) {
        return listing.optInt("buildingType") >= 32;
    }

    /**
     * Whether the listing is pinned by an agent other than this one (data.json's "toppedBy", a
     * realtor id).
     */
    private static boolean toppedByOther(JSONObject listing, JSONObject agent) throws JSONException {
        return listing.has("toppedBy") && listing.getInt("toppedBy") != agent.getJSONObject("user").getInt("realtor_id");
    }

    private JSONObject detail(String listingId, JSONObject agent) throws JSONException {
        JSONObject listing = listings.find(listingId);
        if (listing == null || agent == null) {
            return StandInServer.ok().put("code", 404).put("message", "没有这个房源");
        }
        int tx = listing.getInt("transactionType");
        int choice = hasMade(agent, listingId) ? 1 : toppedByOther(listing, agent) ? 3 : 0;
        boolean available = counts(agent).getInt("remainRecommendations") > 0;
        return StandInServer.ok().put("code", 200).put("data", new JSONObject()
                .put("keyFact", new JSONObject().put("transactionType", TRANSACTIONS[tx]).put("transactionTypeInt", tx)
                        .put("buildingType", commercial(listing) ? 3 : listing.getInt("buildingType") > 17 ? 2 : 1))
                .put("recommendations", new JSONObject().put("agentChoice", choice).put("totalRecommendation", recommenders(listingId)))
                .put("agent", new JSONObject().put("recommendation", new JSONObject().put("available", available ? 1 : 0))));
    }

    /**
     * 409 commercial, 405 already recommended by this agent, 402 pinned by another, 408 no
     * chances left, 400 a listing that cannot be recommended (unknown or closed), else 200.
     */
    private JSONObject recommend(JSONObject agent, String listingId) throws JSONException {
        JSONObject listing = listingId == null ? null : listings.find(listingId);
        JSONObject answer = new JSONObject().put("status", 1);
        if (listing == null || listing.getInt("transactionType") > 2) {
            answer.put("code", 400).put("message", "该房源不可推荐");
        } else if (commercial(listing)) {
            answer.put("code", 409).put("message", "暂时不支持推荐商业房源");
        } else if (hasMade(agent, listingId)) {
            answer.put("code", 405).put("message", "您已推荐过该房源");
        } else if (toppedByOther(listing, agent)) {
            answer.put("code", 402).put("message", "该房源已被其他经纪置顶");
        } else if (counts(agent).getInt("remainRecommendations") <= 0) {
            answer.put("code", 408).put("message", "您的推荐机会已用完");
        } else {
            JSONArray list = made(agent);
            for (int i = list.length() - 1; i >= 0; i--) {
                if (list.getJSONObject(i).getString("listingId").equalsIgnoreCase(listingId)) {
                    list.remove(i); // the expired one this renews
                }
            }
            list.put(new JSONObject().put("listingId", listing.getString("listingId"))
                    .put("expiresAt", System.currentTimeMillis() / 1000 + 30 * DAY));
            answer.put("code", 200).put("message", "推荐成功");
        }
        return answer.put("data", counts(agent));
    }

    /** The agent's recommendations of one transaction type ("lease" or "sale"), paged. */
    private JSONObject list(JSONObject agent, StandInServer.Request request) throws JSONException {
        int tx = "lease".equals(request.param("transactionType")) ? 2 : 1;
        JSONArray list = made(agent), data = new JSONArray();
        int page = request.intParam("page", 1), perPage = request.intParam("per_page", 20), index = 0;
        for (int i = list.length() - 1; i >= 0; i--) {
            JSONObject listing = listings.find(list.getJSONObject(i).getString("listingId"));
            if (listing != null && listing.getInt("transactionType") == tx) {
                if (index >= (page - 1) * perPage && index < page * perPage) {
                    data.put(listings.toModel(listing).put("expiresAt", list.getJSONObject(i).getLong("expiresAt")));
                }
                index++;
            }
        }
        return StandInServer.ok().put("data", data);
    }
}
