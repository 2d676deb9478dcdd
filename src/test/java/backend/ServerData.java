package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Lets a test change the backend's world meanwhile, as other people would. */
public final class ServerData {
    /** The listing's record, to change in place. */
    public static JSONObject listing(StandInServer server, String listingId) throws JSONException {
        JSONArray listings = server.data.getJSONArray("listings");
        for (int i = 0; i < listings.length(); i++) {
            if (listings.getJSONObject(i).getString("listingId").equals(listingId)) {
                return listings.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException(listingId);
    }
}
