// Stand-in backend (see StandInServer): the web pages the app shows in its WebViews, on the
// agents' own domains and on Config.URL_HOUSE. Their buttons talk to the app through its bridge:
// window.jsnative.postMessage(JSON.stringify({action: ..., ...})).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Pages implements StandInServer.Routes {
    private static final Pattern LISTING = Pattern.compile("/([a-z-]+/[a-z]\\d+[^/]*)/");

    private final StandInServer server;
    private final Listings listings;

    Pages(StandInServer server, Listings listings) {
        this.server = server;
        this.listings = listings;
    }

    @Override
    public StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        JSONObject agent = agentOfDomain(request.host);
        if (agent != null) {
            Matcher listing = LISTING.matcher(request.path);
            if (listing.matches()) {
                return listingPage(agent, listing.group(1));
            }
        }
        return null;
    }

    /** The agent whose mapped domain the host is, or null. */
    private JSONObject agentOfDomain(String host) throws JSONException {
        JSONArray agents = server.data.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            if (agents.getJSONObject(i).getJSONObject("user").getString("mapped_domain").endsWith("//" + host)) {
                return agents.getJSONObject(i);
            }
        }
        return null;
    }

    /** A page; each action is a button posting that message, and onload may post one too. */
    static StandInServer.Reply page(String title, String body, JSONObject onload, JSONObject... actions) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(escape(title))
                .append("</title><script>function post(m){window.jsnative.postMessage(JSON.stringify(m));}</script></head><body")
                .append(onload == null ? "" : " onload='post(" + escape(onload.toString()) + ")'").append("><h1>")
                .append(escape(title)).append("</h1>").append(body);
        for (JSONObject action : actions) {
            html.append("<p><button onclick='post(").append(escape(action.toString())).append(")'>")
                    .append(escape(action.optString("label", action.optString("action")))).append("</button></p>");
        }
        return StandInServer.Reply.html(html.append("</body></html>").toString());
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    /** A listing's page: its facts, its share data, and similar listings to open. */
    private StandInServer.Reply listingPage(JSONObject agent, String slug) throws JSONException {
        JSONObject listing = null;
        JSONArray all = server.data.getJSONArray("listings");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("slug").equals(slug)) {
                listing = all.getJSONObject(i);
            }
        }
        if (listing == null) {
            return StandInServer.Reply.status(404, "no listing " + slug);
        }
        String domain = agent.getJSONObject("user").getString("mapped_domain");
        String title = listing.getString("streetAddress") + ", " + listing.getString("city");
        JSONObject share = new JSONObject().put("action", "shareInfo").put("title", title)
                .put("content", "$" + Listings.price(listing) + " · " + listing.getInt("bedrooms") + "卧" + listing.getInt("bathrooms") + "卫")
                .put("url", domain + "/" + slug + "/").put("img", listing.getString("coverPage"));
        StringBuilder body = new StringBuilder("<img src=\"" + listing.getString("coverPage") + "\"><p>MLS#: "
                + listing.getString("listingId") + "</p>");
        JSONArray others = new JSONArray();
        for (int i = 0; i < all.length() && others.length() < 3; i++) {
            JSONObject other = all.getJSONObject(i);
            if (other != listing && other.getString("city").equals(listing.getString("city"))) {
                others.put(new JSONObject().put("action", "shareProperty").put("label", other.getString("streetAddress"))
                        .put("listing_id", other.getString("listingId")).put("url", "/" + other.getString("slug") + "/?_r51_source=app"));
            }
        }
        JSONObject[] actions = new JSONObject[others.length()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = others.getJSONObject(i);
        }
        return page(title, body.toString(), share, actions);
    }
}
