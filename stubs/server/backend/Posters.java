// Stand-in backend (see StandInServer): listing posters. The template list and the editor are
// pages on Config.URL_HOUSE; the preview is HTML and the generated poster a JPEG, both made from
// the template (data.json's posterTemplates), the listing and the agent's text.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Posters implements StandInServer.Routes {
    private final StandInServer server;
    private final Listings listings;

    Posters(StandInServer server, Listings listings) {
        this.server = server;
        this.listings = listings;
    }

    @Override
    public StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        if (server.isFor(request, "home51api") && request.path.equals("/poster/generate")) {
            return generate(request);
        }
        if (!server.isFor(request, "house") || !request.path.startsWith("/poster/")) {
            return null;
        }
        JSONObject listing = listings.find(request.param("listingId"));
        if (listing == null) {
            return StandInServer.Reply.status(404, "no listing " + request.param("listingId"));
        }
        switch (request.path) {
            case "/poster/list":
                return list();
            case "/poster/edit":
                return edit(listing);
            case "/poster/preview":
                JSONObject template = template(request.param("templateId"));
                JSONObject agent = server.agent(request.intParam("realtorId", 0));
                return template == null || agent == null ? StandInServer.Reply.status(404, "no template or agent")
                        : StandInServer.Reply.html(preview(template, listing, agent, request.param("posterContent")));
        }
        return null;
    }

    private JSONObject template(String id) throws JSONException {
        JSONArray templates = server.data.getJSONArray("posterTemplates");
        for (int i = 0; i < templates.length(); i++) {
            if (templates.getJSONObject(i).getString("id").equals(id)) {
                return templates.getJSONObject(i);
            }
        }
        return null;
    }

    private StandInServer.Reply list() throws JSONException {
        JSONArray templates = server.data.getJSONArray("posterTemplates");
        JSONObject[] actions = new JSONObject[templates.length()];
        for (int i = 0; i < actions.length; i++) {
            JSONObject template = templates.getJSONObject(i);
            actions[i] = new JSONObject().put("action", "templateSelect").put("label", template.getString("name"))
                    .put("templateId", template.getString("id"));
        }
        return Pages.page("选择模板", "", null, actions);
    }

    private static String facts(JSONObject listing) throws JSONException {
        return listing.getString("streetAddress") + ", " + listing.getString("city") + " · $" + Listings.price(listing)
                + " · " + listing.getInt("bedrooms") + "卧" + listing.getInt("bathrooms") + "卫";
    }

    /** A text to edit, starting from the listing's facts; a change and the submit reach the app. */
    private StandInServer.Reply edit(JSONObject listing) throws JSONException {
        return StandInServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>编辑海报</title>"
                + "<script>function post(m){window.jsnative.postMessage(JSON.stringify(m));}</script></head><body>"
                + "<p>" + Pages.escape(facts(listing)) + "</p>"
                + "<textarea id=\"c\" oninput='post({action:\"posterEdited\"})'>" + Pages.escape(listing.getJSONArray("tags").join(" ").replace("\"", ""))
                + "</textarea><p><button onclick='post({action:\"posterEditSubmit\",posterContent:document.getElementById(\"c\").value})'>"
                + "预览</button></p></body></html>");
    }

    private static String preview(JSONObject template, JSONObject listing, JSONObject agent, String content) throws JSONException {
        JSONObject user = agent.getJSONObject("user");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Pages.escape(template.getString("name"))
                + "</title></head><body style=\"background:" + template.getString("color") + ";color:#fff\">"
                + "<img src=\"" + listing.getString("coverPage") + "\"><h1>" + Pages.escape(facts(listing)) + "</h1>"
                + "<p>" + Pages.escape(content == null ? "" : content) + "</p>"
                + "<p>" + Pages.escape(user.getString("real_name_cn") + " " + user.getString("cell_phone")) + "</p></body></html>";
    }

    /** The poster as a JPEG: the template's colour with the listing's facts and the text on it. */
    private StandInServer.Reply generate(StandInServer.Request request) throws JSONException {
        JSONObject template = template(request.param("templateId"));
        JSONObject listing = listings.find(request.param("listingId"));
        JSONObject agent = server.agent(request.intParam("agentId", 0));
        if (template == null || listing == null || agent == null) {
            return StandInServer.Reply.status(404, "no template, listing or agent");
        }
        BufferedImage image = new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(template.getString("color")));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        g.drawString(facts(listing), 30, 80);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 22));
        g.drawString(String.valueOf(request.param("description")), 30, 140);
        JSONObject user = agent.getJSONObject("user");
        g.drawString(user.getString("real_name_cn") + " " + user.getString("cell_phone"), 30, 850);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            return StandInServer.Reply.status(500, e.toString());
        }
        return new StandInServer.Reply(200, "image/jpeg", out.toByteArray());
    }
}
