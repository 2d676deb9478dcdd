// Stand-in backend (see StandInServer): an agent's saved searches ("radars"), kept per agent
// while the server runs, starting from data.json.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    public StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        if (!request.host.equals(server.data.getJSONObject("hosts").getString("home51api"))) {
            return null;
        }
        Matcher one = ONE.matcher(request.path);
        if (one.matches() && one.group(2) != null && request.method.equals("POST")) {
            return StandInServer.Reply.json(read(Integer.parseInt(one.group(1))));
        }
        return null;
    }

    /** The subscription with this id, whoever's it is, or null. */
    private synchronized JSONObject byId(int id) throws JSONException {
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

    synchronized JSONArray of(JSONObject agent) throws JSONException {
        int id = agent.getJSONObject("user").getInt("realtor_id");
        if (!saved.containsKey(id)) {
            saved.put(id, new JSONArray(agent.getJSONArray("subscriptions").toString()));
        }
        return saved.get(id);
    }

    /** The agent has seen the subscription's listings up to now. */
    private JSONObject read(int id) throws JSONException {
        JSONObject subscription = byId(id);
        if (subscription == null) {
            return StandInServer.refused("没有这个筛选条件");
        }
        synchronized (this) {
            subscription.put("readAt", System.currentTimeMillis() / 1000);
        }
        return StandInServer.ok();
    }
}
