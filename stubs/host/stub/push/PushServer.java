// Stand-in for the push server (TCP on 127.0.0.1): see the class comment.
package stub.push;

import com.sf.security.AESCryption;
import com.sf.security.dependence.cryptHelper.ECDHHelper;
import com.sf.security.dependence.cryptHelper.KeyExpansion;
import com.sf.security.dependence.cryptHelper.RSASignature;
import com.sf.sgs.access.protocol.wire.MqttWireMessage;
import com.sf.sgs.access.protocol.wire.push.MqttPushBindAlias;
import com.sf.sgs.access.protocol.wire.push.MqttPushBindAliasAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushBindTags;
import com.sf.sgs.access.protocol.wire.push.MqttPushBindTagsAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushConfirm;
import com.sf.sgs.access.protocol.wire.push.MqttPushConfirmAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushConnect;
import com.sf.sgs.access.protocol.wire.push.MqttPushConnectAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushGenChannelId;
import com.sf.sgs.access.protocol.wire.push.MqttPushGenChannelIdAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushMessage;
import com.sf.sgs.access.protocol.wire.push.MqttPushStart;
import com.sf.sgs.access.protocol.wire.push.MqttPushStartAck;
import com.sf.sgs.access.protocol.wire.push.MqttPushStartResend;
import com.sf.sgs.access.protocol.wire.push.MqttPushStop;
import com.sf.sgs.access.protocol.wire.push.MqttPushStopAck;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the push server (TCP, 127.0.0.1 only). It speaks the SDK's own frames (the wire
 * classes under com.sf.sgs.access.protocol): issues channel ids, answers CONNECT with a fresh ECDH
 * public key signed by the RSA key whose certificate ships as assets/push-local.crt, derives the
 * same AES key by ECDH + HKDF, acks gen-channel/start/stop/bind/confirm by message id, answers
 * PINGREQ, resends unconfirmed messages on start-resend and pushes the messages a run asks for,
 * encrypted with the session key. Every step is logged on stdout with the prefix [push-server].
 */
public class PushServer implements AutoCloseable {

    /** Certificate id of assets/push-local.crt. */
    public static final String CERTIFICATE_ID = "push-local";

    private static final String KEY_FILE = "stubs/host/stub/push/push-server-key.pem";

    private final int appId;
    private final ServerSocket serverSocket;
    private final RSASignature signer;
    private final AtomicLong pushIds = new AtomicLong(System.currentTimeMillis() * 10);
    private final AtomicLong channelSeq = new AtomicLong();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
    private final List<String> log = new CopyOnWriteArrayList<String>();
    private volatile boolean closed;

    /** Server-side state of one channel id. */
    public static final class Channel {
        public final String channelId;
        public volatile String alias;
        public volatile String tags;
        public volatile boolean started;
        /** Pushed and not yet confirmed: message id to the message. */
        final Map<Long, Pending> pending = new ConcurrentHashMap<Long, Pending>();
        /** Confirmed "id:type" entries in arrival order. */
        public final List<String> confirmed = new CopyOnWriteArrayList<String>();

        Channel(String channelId) {
            this.channelId = channelId;
        }
    }

    private static final class Pending {
        final byte messageType;
        final String content;

        Pending(byte messageType, String content) {
            this.messageType = messageType;
            this.content = content;
        }
    }

    /** The server half of the key agreement for one connection. */
    public static final class ServerKeys {
        public final String publicKey;
        public final String signature;
        private final String privateKey;

        ServerKeys(String publicKey, String signature, String privateKey) {
            this.publicKey = publicKey;
            this.signature = signature;
            this.privateKey = privateKey;
        }

        /** "aesKey_salt" shared with the client whose public key is given. */
        public String passwordAndSalt(String clientPublicKey) throws Exception {
            byte[] secret = ECDHHelper.getSecretKey(clientPublicKey, privateKey);
            byte[] okm = KeyExpansion.extendKeyByHKDF(secret, 64);
            return KeyExpansion.getAESKeyStr(okm) + "_" + KeyExpansion.getSaltStr(okm);
        }
    }

    public PushServer(int port, int appId) throws Exception {
        this.appId = appId;
        this.signer = RSASignature.usingPrivateKey(readPem(new File(KEY_FILE)));
        this.serverSocket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "push-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** "127.0.0.1:port", the form SfInitConfig.builderHosts takes. */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public List<String> getLog() {
        return log;
    }

    /** Fresh ECDH key pair, its public key signed with the server's RSA key. */
    public ServerKeys newServerKeys() throws Exception {
        Map<String, Object> pair = ECDHHelper.genKeyPair();
        String pub = ECDHHelper.getPublicKey(pair);
        return new ServerKeys(pub, signer.sign(pub), ECDHHelper.getPrivateKey(pair));
    }

    /** Number of connections that completed CONNECT with a session key. */
    public int connectedCount() {
        int n = 0;
        for (Session s : sessions) {
            if (s.aes != null) {
                n++;
            }
        }
        return n;
    }

    /** Waits until at least {@code count} sessions are connected (or the timeout passes). */
    public boolean awaitConnected(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (connectedCount() >= count) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Pushes a message to the live session of the channel bound to {@code alias} (or to the only
     * channel when alias is null). messageType: 0/10 SDK, 1/11 app. Returns the message id.
     */
    public long push(String alias, byte messageType, String content) throws Exception {
        Session session = findSession(alias);
        if (session == null) {
            throw new IllegalStateException("no connected session for alias " + alias);
        }
        long id = pushIds.incrementAndGet();
        if (messageType == 0 || messageType == 1) {
            session.channel.pending.put(id, new Pending(messageType, content));
        }
        session.sendPush(id, messageType, content);
        return id;
    }

    /** Waits for the confirm of a pushed message; returns its type (2 SDK, 3 app read) or -1. */
    public int awaitConfirm(long messageId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (Channel c : channels.values()) {
                for (String entry : c.confirmed) {
                    String[] parts = entry.split(":");
                    if (Long.parseLong(parts[0]) == messageId) {
                        return Integer.parseInt(parts[1]);
                    }
                }
            }
            Thread.sleep(50);
        }
        return -1;
    }

    /** Waits until a line equal to {@code line} has been logged. */
    public boolean awaitLog(String line, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (log.contains(line)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Closes every client socket, as a server restart or a network cut would. */
    public void dropConnections() {
        for (Session s : sessions) {
            s.close();
        }
        sessions.clear();
        log("dropped all connections");
    }

    @Override
    public void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        dropConnections();
    }

    private Session findSession(String alias) {
        Session found = null;
        for (Session s : sessions) {
            if (s.aes == null || s.channel == null) {
                continue;
            }
            if (alias == null || alias.equals(s.channel.alias)) {
                found = s;
            }
        }
        return found;
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                final Session session = new Session(serverSocket.accept());
                sessions.add(session);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        session.readLoop();
                    }
                }, "push-server-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[push-server] " + (System.currentTimeMillis() % 100000) + " " + line);
    }

    private static String readPem(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath())) {
            if (!line.contains("---")) {
                sb.append(line.trim());
            }
        }
        return sb.toString();
    }

    /** One client connection. */
    private final class Session {
        private final Socket socket;
        private final OutputStream out;
        volatile Channel channel;
        volatile AESCryption aes;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            log("client connected from port " + socket.getPort());
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    handle(MqttWireMessage.decode(ByteBuffer.wrap(readFrame(in))));
                }
            } catch (EOFException e) {
                log("client closed the connection");
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    log("session ended: " + e);
                }
            } finally {
                close();
                sessions.remove(this);
            }
        }

        /** One whole frame: header byte, remaining length (7 bits a byte, low group first), body. */
        private byte[] readFrame(DataInputStream in) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(in.readUnsignedByte());
            int length = 0;
            int multiplier = 1;
            int digit;
            do {
                digit = in.readUnsignedByte();
                frame.write(digit);
                length += (digit & 0x7F) * multiplier;
                multiplier *= 128;
            } while ((digit & 0x80) != 0);
            byte[] body = new byte[length];
            in.readFully(body);
            frame.write(body);
            return frame.toByteArray();
        }

        private void handle(MqttWireMessage msg) throws Exception {
            if (msg == null) {
                log("unknown frame ignored");
            } else if (msg.getType() == MqttWireMessage.MESSAGE_TYPE_PINGREQ) {
                log("PINGREQ -> PINGRESP");
                send(new byte[]{(byte) 0xD0, 0});
            } else if (msg instanceof MqttPushGenChannelId) {
                MqttPushGenChannelId gen = (MqttPushGenChannelId) msg;
                if (gen.getAppId() != appId) {
                    send(new MqttPushGenChannelIdAck(gen.getMessageId(), 1020102, "{}"));
                    return;
                }
                String channelId = "ch-" + appId + "-" + channelSeq.incrementAndGet() + "-" + Long.toHexString(System.nanoTime());
                channels.put(channelId, new Channel(channelId));
                log("gen channel id " + channelId + " for device " + gen.getDeviceInfo());
                send(new MqttPushGenChannelIdAck(gen.getMessageId(), 0,
                        new JSONObject().put("channelId", channelId).toString()));
            } else if (msg instanceof MqttPushConnect) {
                connect((MqttPushConnect) msg);
            } else if (channel == null || aes == null) {
                log("request before connect: " + msg.getClass().getSimpleName());
            } else if (msg instanceof MqttPushStartResend) {
                log("start-resend: " + channel.pending.size() + " unconfirmed message(s)");
                for (Map.Entry<Long, Pending> e : channel.pending.entrySet()) {
                    sendPush(e.getKey(), e.getValue().messageType, e.getValue().content);
                }
            } else if (msg instanceof MqttPushStart) {
                channel.started = true;
                log("start push, channel " + channel.channelId);
                send(new MqttPushStartAck(msg.getMessageId(), 0, "{}"));
            } else if (msg instanceof MqttPushStop) {
                channel.started = false;
                log("stop push, channel " + channel.channelId);
                send(new MqttPushStopAck(msg.getMessageId(), 0, "{}"));
            } else if (msg instanceof MqttPushBindAlias) {
                channel.alias = ((MqttPushBindAlias) msg).getAlias();
                log("bind alias '" + channel.alias + "', channel " + channel.channelId);
                send(new MqttPushBindAliasAck(msg.getMessageId(), 0, "{}"));
            } else if (msg instanceof MqttPushBindTags) {
                channel.tags = ((MqttPushBindTags) msg).getTags();
                log("bind tags '" + channel.tags + "', channel " + channel.channelId);
                send(new MqttPushBindTagsAck(msg.getMessageId(), 0, "{}"));
            } else if (msg instanceof MqttPushConfirm) {
                confirm((MqttPushConfirm) msg);
            } else {
                log("unhandled " + msg.getClass().getSimpleName());
            }
        }

        private void connect(MqttPushConnect connect) throws Exception {
            if (connect.getAppId() != appId) {
                send(new MqttPushConnectAck(connect.getMessageId(), 1020102, "{}"));
                return;
            }
            Channel ch = channels.get(connect.getChannelId());
            if (ch == null) {
                log("connect with unknown channel id " + connect.getChannelId());
                send(new MqttPushConnectAck(connect.getMessageId(), 1022006, "{}"));
                return;
            }
            ServerKeys keys = newServerKeys();
            String passwordAndSalt = keys.passwordAndSalt(connect.getPublicKey());
            channel = ch;
            aes = new AESCryption(passwordAndSalt);
            log("connect channel " + ch.channelId + ", session key agreed");
            JSONObject result = new JSONObject()
                    .put("state", ch.started ? 1 : 0)
                    .put("serverPublicKey", keys.publicKey)
                    .put("signature", keys.signature)
                    .put("certificateId", CERTIFICATE_ID);
            send(new MqttPushConnectAck(connect.getMessageId(), 0, result.toString()));
        }

        private void confirm(MqttPushConfirm confirm) throws Exception {
            JSONArray done = new JSONArray();
            for (String entry : confirm.getMessageIds().split(",")) {
                String[] parts = entry.split(":");
                if (parts.length != 2) {
                    continue;
                }
                long id = Long.parseLong(parts[0]);
                Pending p = channel.pending.remove(id);
                channel.confirmed.add(entry);
                done.put(entry);
                log("confirm " + entry + " (" + ("3".equals(parts[1]) ? "read by the app" : "handled by the SDK")
                        + ") of message: " + (p == null ? "(already confirmed)" : p.content));
            }
            send(new MqttPushConfirmAck(confirm.getMessageId(), 0, done.toString()));
        }

        void sendPush(long id, byte messageType, String content) throws Exception {
            log("push message " + id + " type " + messageType + " to channel " + channel.channelId + ": " + content);
            send(new MqttPushMessage(id, messageType, 0, aes.encrypt(content)));
        }

        private void send(MqttWireMessage msg) throws Exception {
            send(msg.encode());
        }

        private synchronized void send(byte[] frame) throws IOException {
            out.write(frame);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
