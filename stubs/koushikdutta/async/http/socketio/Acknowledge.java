// Small working replacement of the koushikdutta socket.io client (not served by any registry): acknowledgement handle (only used as a type).
package koushikdutta.async.http.socketio;

public interface Acknowledge {
}
