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

    private static final Pattern ARTICLE = Pattern.compile("/realty-(news|popular)/(\\d+)/?");
    private static final Pattern SCHOOL = Pattern.compile("/school/[a-z0-9-]+/(\\d+)");
    /** What the post list's script needs of jQuery: ready, each, attr. */
    private static final String JQUERY = "<script>function jQuery(a){if(typeof a=='function'){document.addEventListener("
            + "'DOMContentLoaded',a);if(document.readyState!='loading')a();return;}var l=typeof a=='string'?"
            + "document.querySelectorAll(a):[a];return{each:function(f){for(var i=0;i<l.length;i++)f(i,l[i]);},"
            + "attr:function(n,v){if(v===undefined)return l[0].getAttribute(n);l[0].setAttribute(n,v);}};}var $=jQuery;</script>";

    private final StandInServer server;

    Pages(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        JSONObject agent = agentOfDomain(request.host);
        if (agent != null) {
            Matcher listing = LISTING.matcher(request.path);
            Matcher article = ARTICLE.matcher(request.path);
            if (article.matches()) {
                return article(article.group(1), Integer.parseInt(article.group(2)));
            } else if (request.path.equals("/wp-admin/edit.php")) {
                return blog(agent);
            } else if (request.path.equals("/agent-card/id/" + agent.getJSONObject("user").getInt("realtor_id") + "/")) {
                JSONObject user = agent.getJSONObject("user");
                return page(user.getString("real_name_cn"), "<img src=\"" + user.getString("avatar_url") + "\"><p>"
                        + escape(user.getString("realtor_title_cn") + " · " + user.getString("cell_phone")) + "</p>", null);
            } else if (listing.matches()) {
                return listingPage(agent, listing.group(1));
            }
        }
        if (request.host.equals("www.zalnerix.example") && request.path.equals("/pro")) {
            return page("PRO版", "<p>推荐房源、置顶曝光、雷达推送：升级PRO版，获客更高效。</p>", null);
        }
        if (server.isFor(request, "house")) {
            Matcher school = SCHOOL.matcher(request.path);
            if (request.path.equals("/data")) {
                return page("市场行情", "<p>大多伦多地区11月：成交6,850套，均价$1,109,000。</p>", null,
                        new JSONObject().put("action", "ShareMarket").put("label", "分享11月行情").put("data", new JSONObject()
                                .put("title", "大多伦多11月市场行情").put("url", "http://" + request.host + "/data?month=2026-11")
                                .put("description", "成交6,850套，均价$1,109,000")),
                        schoolAction(server.data.getJSONArray("schools").getJSONObject(0)));
            } else if (request.path.equals("/school")) {
                JSONArray schools = server.data.getJSONArray("schools");
                JSONObject[] actions = new JSONObject[schools.length()];
                for (int i = 0; i < actions.length; i++) {
                    actions[i] = schoolAction(schools.getJSONObject(i));
                }
                return page("学区", "", null, actions);
            } else if (school.matches()) {
                return schoolPage(Integer.parseInt(school.group(1)));
            }
        }
        return null;
    }

    private static JSONObject schoolAction(JSONObject school) throws JSONException {
        return new JSONObject().put("action", "SchoolDetail").put("label", school.getString("name"))
                .put("data", new JSONObject().put("id", school.getInt("id")).put("name", school.getString("name")));
    }

    private StandInServer.Reply schoolPage(int id) throws JSONException {
        JSONArray schools = server.data.getJSONArray("schools");
        for (int i = 0; i < schools.length(); i++) {
            JSONObject school = schools.getJSONObject(i);
            if (school.getInt("id") == id) {
                String address = school.getString("street") + ", " + school.getString("city") + ", " + school.getString("province");
                JSONArray ids = school.getJSONArray("listings");
                JSONObject[] actions = new JSONObject[ids.length() + 1];
                actions[0] = new JSONObject().put("action", "Navigation").put("label", "导航").put("address", address);
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject listing = listing(ids.getString(j));
                    actions[j + 1] = new JSONObject().put("action", "HouseDetail").put("label", listing.getString("streetAddress"))
                            .put("data", new JSONObject().put("ListingID", listing.getString("listingId")).put("Slug", listing.getString("slug")));
                }
                return page(school.getString("name"), "<p>" + escape(address) + "</p>", null, actions);
            }
        }
        return StandInServer.Reply.status(404, "no school " + id);
    }

    private JSONObject listing(String id) throws JSONException {
        JSONArray all = server.data.getJSONArray("listings");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("listingId").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new IllegalStateException("no listing " + id);
    }

    /** A news article or a popular post. */
    private StandInServer.Reply article(String kind, int id) throws JSONException {
        JSONArray all = server.data.getJSONArray(kind.equals("news") ? "news" : "hotPosts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.getInt("id") == id) {
                return page(item.getString("title"), "<p>" + escape(item.optString("description", item.getString("title"))) + "</p>", null);
            }
        }
        return StandInServer.Reply.status(404, "no article " + id);
    }

    /**
     * The agent's post list: share buttons, and window.autoPasteUrl putting a pasted link into a
     * new-post box.
     */
    private StandInServer.Reply blog(JSONObject agent) throws JSONException {
        String domain = agent.getJSONObject("user").getString("mapped_domain");
        JSONArray posts = server.data.getJSONArray("blogPosts");
        JSONObject[] actions = new JSONObject[posts.length()];
        for (int i = 0; i < actions.length; i++) {
            JSONObject post = posts.getJSONObject(i);
            actions[i] = new JSONObject().put("action", "share").put("label", "分享：" + post.getString("title"))
                    .put("feature_img", post.getString("feature_img")).put("title", post.getString("title"))
                    .put("description", post.getString("description")).put("url", domain + "/?p=" + post.getInt("id"));
        }
        return page("博客文章", JQUERY + "<p><a href=\"" + domain + "/wp-admin/post-new.php\">写文章</a></p>"
                + "<input type=\"url\" id=\"paste\"><input type=\"file\" accept=\"image/*\">"
                + "<script>window.autoPasteUrl=function(u){document.getElementById('paste').value=u;};</script>", null, actions);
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
