// Stand-in backend (see StandInServer): an agent's saved searches ("radars"), kept per agent
// while the server runs, starting from data.json; their limits are data.json's
// subscriptionLimits.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Subscriptions implements StandInServer.Routes {
    private static final Pattern ONE = Pattern.compile("/agent/subscription/(\\d+)(/read)?");

    private final StandInServer server;
    private final Listings listings;
    /** Per realtor id, the agent's subscriptions. */
    private final Map<Integer, JSONArray> saved = new HashMap<>();

    Subscriptions(StandInServer server, Listings listings) {
        this.server = server;
        this.listings = listings;
    }

    @Override
    public synchronized StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        if (!server.isFor(request, "home51api")) {
            return null;
        }
        if (request.path.equals("/agent/subscription")) {
            JSONObject agent = server.agent(request.intParam("agentId", 0));
            if (agent == null) {
                return StandInServer.Reply.json(StandInServer.refused("unknown agent"));
            }
            return StandInServer.Reply.json(request.method.equals("POST") ? create(agent, request) : list(agent));
        }
        Matcher one = ONE.matcher(request.path);
        if (!one.matches()) {
            return null;
        }
        JSONObject subscription = byId(Integer.parseInt(one.group(1)));
        if (subscription == null) {
            return StandInServer.Reply.json(StandInServer.refused("没有这个筛选条件"));
        }
        if (one.group(2) != null) {
            subscription.put("readAt", System.currentTimeMillis() / 1000);
            return StandInServer.Reply.json(StandInServer.ok());
        }
        JSONArray list = ownerList(subscription);
        if (request.method.equals("DELETE")) {
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i) == subscription) {
                    list.remove(i);
                }
            }
            return StandInServer.Reply.json(StandInServer.ok());
        }
        if (request.param("isPushed") != null) {
            boolean push = "1".equals(request.param("isPushed"));
            if (push && subscription.getInt("isPushed") == 0 && pushed(list) >= limit("pushedLimit")) {
                return StandInServer.Reply.json(StandInServer.refused("您当前开启雷达推送的数量已达到额度上限"));
            }
            subscription.put("isPushed", push ? 1 : 0);
        } else {
            subscription.put("title", request.param("title")).put("query", request.param("query"));
        }
        return StandInServer.Reply.json(StandInServer.ok());
    }

    private int limit(String name) throws JSONException {
        return server.data.getJSONObject("subscriptionLimits").getInt(name);
    }

    private static int pushed(JSONArray list) throws JSONException {
        int count = 0;
        for (int i = 0; i < list.length(); i++) {
            count += list.getJSONObject(i).getInt("isPushed");
        }
        return count;
    }

    private JSONObject byId(int id) throws JSONException {
        JSONArray agents = server.data.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            JSONArray list = of(agents.getJSONObject(i));
            for (int j = 0; j < list.length(); j++) {
                if (list.getJSONObject(j).getInt("id") == id) {
                    return list.getJSONObject(j);
                }
            }
        }
        return null;
    }

    private JSONArray ownerList(JSONObject subscription) throws JSONException {
        for (JSONArray list : saved.values()) {
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i) == subscription) {
                    return list;
                }
            }
        }
        throw new IllegalStateException();
    }

    /** The agent's subscriptions; readHoursAgo in data.json becomes readAt. */
    private JSONArray of(JSONObject agent) throws JSONException {
        int id = agent.getJSONObject("user").getInt("realtor_id");
        if (!saved.containsKey(id)) {
            JSONArray list = new JSONArray(agent.getJSONArray("subscriptions").toString());
            for (int i = 0; i < list.length(); i++) {
                JSONObject subscription = list.getJSONObject(i);
                subscription.put("readAt", System.currentTimeMillis() / 1000 - subscription.optLong("readHoursAgo") * 3600);
            }
            saved.put(id, list);
        }
        return saved.get(id);
    }

    /**
     * Each subscription with updateTime, the last change among the listings its search finds.
     */
    private JSONObject list(JSONObject agent) throws JSONException {
        JSONArray list = of(agent), data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject subscription = new JSONObject(list.getJSONObject(i).toString());
            subscription.remove("readHoursAgo");
            data.put(subscription.put("updateTime", updateTime(subscription.getString("query"))));
        }
        return StandInServer.ok().put("data", data).put("config", new JSONObject()
                .put("totalLimit", limit("totalLimit")).put("pushedLimit", limit("pushedLimit")));
    }

    /** A saved search (FilterData's text form) asked of the listing search. */
    private long updateTime(String query) throws JSONException {
        StandInServer.Request search = new StandInServer.Request("GET", "", "/property");
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            search.query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String type = search.query.remove("type"), value = search.query.remove("query");
        switch (type == null ? "8" : type) {
            case "3":
                search.query.put("searchType", "3");
                search.query.put("locationId", value);
                break;
            case "4":
            case "8":
                search.query.put("searchType", "4");
                search.query.put("region", value == null || value.isEmpty() ? null : value);
                break;
            case "7":
                break;
            default:
                search.query.put("searchType", "0");
                search.query.put("keyword", value);
        }
        long last = 0;
        for (JSONObject listing : listings.resolve(search, new JSONObject())) {
            if (listings.matches(listing, search)) {
                last = Math.max(last, listings.updatedAt(listing));
            }
        }
        return last;
    }

    /** A new subscription; past the push limit it is saved with its radar off. */
    private JSONObject create(JSONObject agent, StandInServer.Request request) throws JSONException {
        JSONArray list = of(agent);
        if (list.length() >= limit("totalLimit")) {
            return StandInServer.refused("保存的筛选条件数量已达到额度上限");
        }
        int id = 100;
        JSONArray agents = server.data.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            JSONArray other = of(agents.getJSONObject(i));
            for (int j = 0; j < other.length(); j++) {
                id = Math.max(id, other.getJSONObject(j).getInt("id"));
            }
        }
        boolean push = "1".equals(request.param("isPushed")) && pushed(list) < limit("pushedLimit");
        list.put(new JSONObject().put("id", id + 1).put("title", request.param("title")).put("query", request.param("query"))
                .put("isPushed", push ? 1 : 0).put("readAt", System.currentTimeMillis() / 1000));
        return StandInServer.ok();
    }
}
