// Stand-in backend (see StandInServer): the agent's account on Config.URL_API (login, push
// token) and the analytics upload on Config.URL_HOME51API.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Accounts implements StandInServer.Routes {
    private final StandInServer server;
    /** Push installation id per realtor id, as the app last sent it. */
    final Map<Integer, String> tokens = new HashMap<>();
    /** Analytics events received, in order. */
    final JSONArray events = new JSONArray();

    Accounts(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        if (server.isFor(request, "api")) {
            if (!server.data.getString("authorization").equals(request.header("Authorization"))) {
                return StandInServer.Reply.status(401, "Authorization required");
            }
            switch (request.path) {
                case "/v1/login":
                    return StandInServer.Reply.json(login(request));
                case "/v1/sync_app_token":
                    return StandInServer.Reply.json(syncToken(request));
            }
        }
        if (server.isFor(request, "home51api") && request.path.equals("/collection")) {
            return StandInServer.Reply.json(collect(request));
        }
        return null;
    }

    /** The login name and password come Base64-encoded. */
    private JSONObject login(StandInServer.Request request) throws JSONException {
        String name = decode(request.param("username"));
        String password = decode(request.param("password"));
        JSONArray agents = server.data.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            JSONObject agent = agents.getJSONObject(i);
            if (agent.getString("username").equals(name)) {
                if (agent.getString("password").equals(password)) {
                    return StandInServer.ok().put("message", "").put("data", agent.getJSONObject("user"));
                }
                break;
            }
        }
        return StandInServer.refused("用户名或密码错误");
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64 == null ? "" : base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private JSONObject syncToken(StandInServer.Request request) throws JSONException {
        int agentId = request.intParam("agent_id", 0);
        if (server.agent(agentId) == null || !"installationId".equals(request.param("key"))) {
            return StandInServer.refused("unknown agent or key");
        }
        synchronized (tokens) {
            tokens.put(agentId, request.param("value"));
        }
        return StandInServer.ok();
    }

    /**
     * Keeps each event; "data" lists the indexes of events it could not take (no typeId).
     */
    private JSONObject collect(StandInServer.Request request) throws JSONException {
        JSONArray posted = new JSONArray(request.param("analytic") == null ? "[]" : request.param("analytic"));
        JSONArray rejected = new JSONArray();
        synchronized (events) {
            for (int i = 0; i < posted.length(); i++) {
                JSONObject event = posted.optJSONObject(i);
                if (event == null || !event.has("typeId")) {
                    rejected.put(i);
                } else {
                    events.put(event);
                }
            }
        }
        return StandInServer.ok().put("code", 200).put("data", rejected);
    }
}
