// Small working replacement of the koushikdutta socket.io client (not served by any registry): JSON message.
package koushikdutta.async.http.socketio;

import org.json.JSONObject;

public interface JSONCallback {
	void onJSON(JSONObject json, Acknowledge acknowledge);
}
