// Stand-in backend (see StandInServer): the news feed (info.news-portal.example), the popular
// posts (a WordPress at wiki.newsportal.example) and the school facts of Config.URL_HOME51API,
// from data.json. Feeds are paged by page and per_page; a page past the end is empty.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Content implements StandInServer.Routes {
    private final StandInServer server;
    private final long now = System.currentTimeMillis() / 1000;

    Content(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        if (request.host.equals("info.news-portal.example") && request.path.equals("/api/json/news/list.php")) {
            JSONArray items = new JSONArray();
            for (JSONObject news : page(server.data.getJSONArray("news"), request)) {
                items.put(new JSONObject().put("id", news.getInt("id")).put("title", news.getString("title"))
                        .put("thumb", news.getString("thumb")).put("dateline", now - news.getLong("hoursAgo") * 3600));
            }
            return StandInServer.Reply.json(new JSONObject().put("items", items));
        }
        if (request.host.equals("wiki.newsportal.example") && request.path.equals("/wp-json/wp/v2/posts")) {
            JSONArray inCategory = new JSONArray(), posts = new JSONArray();
            JSONArray all = server.data.getJSONArray("hotPosts");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getJSONArray("categories").toString().matches(".*\\b" + request.param("categories") + "\\b.*")) {
                    inCategory.put(all.getJSONObject(i));
                }
            }
            // Unlike WordPress, which answers a page past the last one or a per_page above 100
            // with a 400 error, page here returns an empty list past the end and accepts any
            // per_page.
            for (JSONObject post : page(inCategory, request)) {
                posts.put(new JSONObject().put("id", post.getInt("id")).put("title", new JSONObject().put("rendered", post.getString("title")))
                        .put("app_post_image", post.getString("image")).put("app_post_description", post.getString("description"))
                        .put("app_post_date", now - post.getLong("hoursAgo") * 3600).put("link", "http://wiki.newsportal.example/?p=" + post.getInt("id")));
            }
            return StandInServer.Reply.json(posts);
        }
        if (server.isFor(request, "home51api") && request.path.startsWith("/school/")) {
            JSONObject school = school(request.path.substring("/school/".length()));
            if (school == null) {
                return StandInServer.Reply.json(StandInServer.refused("没有这所学校"));
            }
            JSONObject data = new JSONObject();
            for (String key : new String[]{"name", "logo", "street", "city", "province"}) {
                data.put(key, school.getString(key));
            }
            return StandInServer.Reply.json(StandInServer.ok().put("data", data));
        }
        return null;
    }

    JSONObject school(String id) throws JSONException {
        JSONArray schools = server.data.getJSONArray("schools");
        for (int i = 0; i < schools.length(); i++) {
            if (String.valueOf(schools.getJSONObject(i).getInt("id")).equals(id)) {
                return schools.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject[] page(JSONArray all, StandInServer.Request request) throws JSONException {
        int perPage = request.intParam("per_page", 10), from = (request.intParam("page", 1) - 1) * perPage;
        int size = Math.max(0, Math.min(perPage, all.length() - from));
        JSONObject[] page = new JSONObject[size];
        for (int i = 0; i < size; i++) {
            page[i] = all.getJSONObject(from + i);
        }
        return page;
    }
}
