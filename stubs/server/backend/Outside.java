// Stand-in backend (see StandInServer): the outside hosts the app names itself (weather and gas
// prices, currency rates) and placeholder images for any image URL.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Outside implements StandInServer.Routes {
    private final StandInServer server;

    Outside(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply route(StandInServer.Request request) throws JSONException {
        if (request.path.matches(".*\\.(png|jpe?g)$")) {
            return image(request.path);
        }
        if (request.host.equals("news-app.api.example") && request.path.equals("/get_weather_gas")) {
            return StandInServer.Reply.json(weatherGas(Double.parseDouble(request.param("lat")), Double.parseDouble(request.param("lon"))));
        }
        if (request.path.endsWith("/currency-data.json")
                && (request.host.equals("news-app.api.example") || request.host.equals("info.portal.example"))) {
            return StandInServer.Reply.json(new JSONObject().put("rates", server.data.getJSONObject("rates")));
        }
        return null;
    }

    /** The weather and gas prices of the city nearest to the point; the first city for 0,0. */
    private JSONObject weatherGas(double lat, double lon) throws JSONException {
        JSONArray cities = server.data.getJSONArray("weather");
        JSONObject nearest = cities.getJSONObject(0);
        double best = lat == 0 && lon == 0 ? 0 : Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            double d = Math.hypot(city.getDouble("lat") - lat, (city.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat)));
            if (d < best) {
                best = d;
                nearest = city;
            }
        }
        JSONObject weather = new JSONObject(nearest.getJSONObject("weather").toString()).put("city", nearest.getString("city"));
        return new JSONObject().put("data", new JSONObject().put("weather", weather).put("gas", nearest.getJSONArray("gas")));
    }

    /** A small placeholder, in a colour taken from the path, for any image the app asks for. */
    private static StandInServer.Reply image(String path) {
        boolean jpeg = !path.endsWith(".png");
        BufferedImage image = new BufferedImage(120, 90, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x808080 | (path.hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, jpeg ? "jpg" : "png", out);
        } catch (IOException e) {
            return StandInServer.Reply.status(500, e.toString());
        }
        return new StandInServer.Reply(200, jpeg ? "image/jpeg" : "image/png", out.toByteArray());
    }
}
