// Small working replacement of the koushikdutta socket.io client (not served by any registry): disconnect notice.
package koushikdutta.async.http.socketio;

public interface DisconnectCallback {
	void onDisconnect(Exception e);
}
