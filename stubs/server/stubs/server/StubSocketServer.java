/*
 * Stand-in for the IM server's WebSocket push (part of StubServer, the stand-in for the app's servers): takes the
 * login packet (ask 0) and the logout packet (ask 1) as JWebSocketClient sends them, and sends each logged-in
 * user's packets ({ask, data}) that StubServer's state calls for.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

class StubSocketServer extends WebSocketServer {

    private final StubServer state;
    private final CountDownLatch started = new CountDownLatch(1);

    StubSocketServer(StubServer state, InetSocketAddress address) {
        super(address);
        this.state = state;
    }

    void awaitStart() {
        try { started.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** Sends text to every open socket logged in as username. */
    void send(String username, String text) {
        for (WebSocket conn : getConnections()) {
            if (username.equals(conn.getAttachment()) && conn.isOpen()) conn.send(text);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject packet = JsonParser.parseString(message).getAsJsonObject();
        int ask = packet.get("ask").getAsInt();
        JsonObject login = packet.has("data") && !packet.get("data").isJsonNull()
                ? JsonParser.parseString(packet.get("data").getAsString()).getAsJsonObject() : new JsonObject();
        if (ask == 0) {
            String username = login.has("username") ? login.get("username").getAsString() : "";
            String token = login.has("token") ? login.get("token").getAsString() : "";
            if (state.login(username, token)) {
                conn.setAttachment(username);
            } else {
                // a login the state refuses ends that session: forced logout
                conn.send(StubServer.packet(1, null).toString());
                conn.close();
            }
        } else if (ask == 1) {
            conn.setAttachment(null);
            conn.close();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) { }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) { conn.setAttachment(null); }

    @Override
    public void onError(WebSocket conn, Exception ex) { }

    @Override
    public void onStart() { started.countDown(); }
}
