// Small working replacement of the koushikdutta socket.io client (not served by any registry): error notice.
package koushikdutta.async.http.socketio;

public interface ErrorCallback {
	void onError(String error);
}
