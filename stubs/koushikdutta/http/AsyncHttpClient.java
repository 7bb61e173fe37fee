// Small working replacement of the koushikdutta socket.io client (not served by any registry): the socket.io request and the string callback.
package koushikdutta.http;

import java.util.HashMap;

public class AsyncHttpClient {

	public interface StringCallback {
		void onCompleted(Exception e, String result);
	}

	public static class SocketIORequest {
		public final String uri;
		public final String endpoint;
		public final HashMap<String, String> params;

		public SocketIORequest(String uri, String endpoint, HashMap<String, String> params) {
			this.uri = uri;
			this.endpoint = endpoint;
			this.params = params;
		}
	}
}
