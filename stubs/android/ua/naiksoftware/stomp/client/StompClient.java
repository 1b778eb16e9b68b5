/*
 * Stand-in for the STOMP-over-WebSocket client library (ua.naiksoftware StompProtocolAndroid,
 * served only from JitPack). A small working STOMP 1.1 client over Java-WebSocket, with only
 * the members the app calls: connect, subscribe to topics, receive their messages, follow the
 * connection's state, disconnect. Callbacks come on the socket's thread.
 */
package ua.naiksoftware.stomp.client;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import org.reactivestreams.Subscription;
import ua.naiksoftware.stomp.LifecycleEvent;

public class StompClient {

    private final String url;
    private final PublishSubject<LifecycleEvent> lifecycleStream = PublishSubject.create();
    private final PublishSubject<StompMessage> messageStream = PublishSubject.create();
    /** Subscribed destinations and their subscription ids; sent again after each reconnect. */
    private final Map<String, String> topics = new ConcurrentHashMap<>();
    private WebSocketClient socket;
    private volatile boolean connected = false;
    private int heartbeat = 0;

    public StompClient(String url) {
        this.url = url;
    }

    /** The interval in ms at which the server is asked to send heart-beats; 0 for none. */
    public void setHeartbeat(int ms) {
        heartbeat = ms;
    }

    /** Opens the WebSocket and sends CONNECT once it is open; does nothing while connected. */
    public void connect() {
        if (connected || (socket != null && !socket.isClosed())) {
            return;
        }
        socket = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("accept-version", "1.1,1.0");
                headers.put("heart-beat", "0," + heartbeat);
                send(new StompMessage("CONNECT", headers, null).compile());
            }

            @Override
            public void onMessage(String text) {
                StompMessage message = StompMessage.from(text);
                if (message == null) {
                    return;
                }
                if ("CONNECTED".equals(message.getCommand())) {
                    connected = true;
                    for (Map.Entry<String, String> topic : topics.entrySet()) {
                        sendSubscribe(topic.getKey(), topic.getValue());
                    }
                } else if ("MESSAGE".equals(message.getCommand())) {
                    messageStream.onNext(message);
                } else if ("ERROR".equals(message.getCommand())) {
                    lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                            new Exception(message.findHeader("message"))));
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                connected = false;
                lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }

            @Override
            public void onError(Exception ex) {
                lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, ex));
            }
        };
        socket.connect();
    }

    /** Closes the current connection and connects again. */
    public void reconnect() {
        closeSocket();
        connect();
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycleStream.toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * The messages sent to a destination. The SUBSCRIBE frame goes out when the stream is
     * subscribed, or after CONNECTED if the client is not connected yet.
     */
    public Flowable<StompMessage> topic(final String destination) {
        return messageStream.filter(new Predicate<StompMessage>() {
            @Override
            public boolean test(StompMessage message) {
                return destination.equals(message.findHeader("destination"));
            }
        }).toFlowable(BackpressureStrategy.BUFFER).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) {
                // Nothing in this stub sends UNSUBSCRIBE or drops the destination from topics when
                // the stream is cancelled, so the server keeps sending to it and it is subscribed
                // again after each reconnect. The library unsubscribes from the destination when a
                // topic's stream ends.
                if (!topics.containsKey(destination)) {
                    String id = UUID.randomUUID().toString();
                    topics.put(destination, id);
                    if (connected) {
                        sendSubscribe(destination, id);
                    }
                }
            }
        });
    }

    public void disconnect() {
        disconnectCompletable().subscribe();
    }

    /** A Completable that sends DISCONNECT and closes the socket when subscribed. */
    public Completable disconnectCompletable() {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                closeSocket();
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    private void sendSubscribe(String destination, String id) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", id);
        headers.put("destination", destination);
        headers.put("ack", "auto");
        socket.send(new StompMessage("SUBSCRIBE", headers, null).compile());
    }

    private void closeSocket() {
        if (socket == null) {
            return;
        }
        if (connected) {
            socket.send(new StompMessage("DISCONNECT", new LinkedHashMap<String, String>(), null).compile());
        }
        connected = false;
        socket.close();
        socket = null;
    }
}
