// Small working replacement of the koushikdutta socket.io client (not served by any registry): it hands on to
// io.socket's client, joins uri + endpoint with the params as query and posts every callback on the given Handler.
package koushikdutta.async.http.socketio;

import android.os.Handler;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;
import io.socket.parseqs.ParseQS;

import java.net.URISyntaxException;

import koushikdutta.http.AsyncHttpClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONArray;

public class SocketIOClient {
	/** OkHttp's default dispatcher runs 64 calls at once and each open websocket holds one: no such cap on connections. */
	private static final OkHttpClient HTTP = new OkHttpClient.Builder().dispatcher(unlimited()).build();
	private final Socket socket;
	private final Handler handler;
	private DisconnectCallback disconnectCallback;
	private ErrorCallback errorCallback;

	private SocketIOClient(Socket socket, Handler handler) {
		this.socket = socket;
		this.handler = handler;
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (disconnectCallback != null)
							disconnectCallback.onDisconnect(new Exception(String.valueOf(args[0])));
					}
				});
			}
		});
		socket.on(Socket.EVENT_ERROR, new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (errorCallback != null)
							errorCallback.onError(String.valueOf(args[0]));
					}
				});
			}
		});
	}

	public static void connect(AsyncHttpClient.SocketIORequest request, final ConnectCallback callback, final Handler handler) {
		IO.Options options = new IO.Options();
		options.query = ParseQS.encode(request.params);
		options.forceNew = true; // each request its own connection, with its own token
		options.transports = new String[]{WebSocket.NAME}; // no polling: its upgrade now and then held the connect back 10 s
		options.webSocketFactory = HTTP;
		try {
			final SocketIOClient client = new SocketIOClient(IO.socket(request.uri + request.endpoint, options), handler);
			client.socket.once(Socket.EVENT_CONNECT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onConnectCompleted(null, client);
						}
					});
				}
			});
			client.socket.once(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() { // as the library: a failed connect ends it
				@Override
				public void call(final Object... args) {
					client.socket.disconnect();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onConnectCompleted(new Exception(String.valueOf(args[0])), null);
						}
					});
				}
			});
			client.socket.connect();
		} catch (final URISyntaxException e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onConnectCompleted(e, null);
				}
			});
		}
	}

	private static Dispatcher unlimited() {
		Dispatcher dispatcher = new Dispatcher();
		dispatcher.setMaxRequests(Integer.MAX_VALUE);
		return dispatcher;
	}

	public void setDisconnectCallback(DisconnectCallback callback) {
		disconnectCallback = callback;
	}

	public void setErrorCallback(ErrorCallback callback) {
		errorCallback = callback;
	}

	public void addListener(final String event, final EventCallback callback) {
		socket.on(event, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				final JSONArray argument = new JSONArray();
				for (Object arg : args)
					argument.put(arg);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onEvent(event, argument, null);
					}
				});
			}
		});
	}

	public void emit(String event, JSONArray args) {
		Object[] objects = new Object[args.length()];
		for (int i = 0; i < objects.length; i++)
			objects[i] = args.opt(i);
		socket.emit(event, objects);
	}

	public void disconnect() {
		socket.disconnect();
	}}
