// Stand-in backend (see StandInServer): the listings an agent recommends and the chances left.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class Recommendations implements StandInServer.Routes {
    private final StandInServer server;
    /** Per realtor id: the recommendations made, starting from data.json. */
    private final Map<Integer, JSONArray> made = new HashMap<>();

    Recommendations(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        if (!request.host.equals(server.data.getJSONObject("hosts").getString("home51api"))) {
            return null;
        }
        if (request.path.equals("/agent/recommendation/summary")) {
            JSONObject agent = server.agent(request.intParam("realtorId", 0));
            if (agent == null) {
                return StandInServer.Reply.json(StandInServer.refused("unknown agent"));
            }
            int count = made(agent).length();
            return StandInServer.Reply.json(StandInServer.ok().put("data", new JSONObject()
                    .put("availableRecommendations", count)
                    .put("remainRecommendations", agent.getJSONObject("recommendation").getInt("limit") - count)));
        }
        return null;
    }

    private synchronized JSONArray made(JSONObject agent) throws JSONException {
        int id = agent.getJSONObject("user").getInt("realtor_id");
        if (!made.containsKey(id)) {
            made.put(id, new JSONArray(agent.getJSONObject("recommendation").getJSONArray("listings").toString()));
        }
        return made.get(id);
    }
}
