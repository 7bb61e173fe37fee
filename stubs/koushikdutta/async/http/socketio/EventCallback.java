// Small working replacement of the koushikdutta socket.io client (not served by any registry): named event with its arguments.
package koushikdutta.async.http.socketio;

import org.json.JSONArray;

public interface EventCallback {
	void onEvent(String event, JSONArray argument, Acknowledge acknowledge);
}
