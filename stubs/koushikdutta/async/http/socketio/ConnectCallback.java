// Small working replacement of the koushikdutta socket.io client (not served by any registry): connect result.
package koushikdutta.async.http.socketio;

public interface ConnectCallback {
	void onConnectCompleted(Exception ex, SocketIOClient client);
}
