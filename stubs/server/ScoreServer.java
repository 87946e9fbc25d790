/*
 * Stand-in for ePin's online high-score server (a game's server, not rebuilt here).
 * Start: java stubs/server/ScoreServer.java PORT
 * It keeps the submitted scores in memory and answers each POST (net.LinkManager's packets)
 * with the player's rows of the ranked table: a 6-byte header, a byte count, then per row
 * a short rank, a zero-ended name and an int score.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    static final int SEND_SCORE = 1;
    static final int ROWS = 6;

    static class Entry {
        long playerId;
        String name;
        int score;
    }

    static final List<Entry> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("ScoreServer listening on 127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        int command = in.readUnsignedByte();
        in.readFully(new byte[5]);
        long playerId = in.readLong();
        synchronized (entries) {
            if (command == SEND_SCORE) {
                Entry entry = new Entry();
                entry.playerId = playerId;
                entry.score = in.readInt();
                entry.name = readString(in);
                if (find(entry) == null) {
                    int at = 0;
                    while (at < entries.size() && entries.get(at).score >= entry.score) {
                        at++;
                    }
                    entries.add(at, entry);
                }
            }
            byte[] answer = answer(command, playerId);
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
    }

    static Entry find(Entry entry) {
        for (Entry e : entries) {
            if (e.playerId == entry.playerId && e.score == entry.score && e.name.equals(entry.name)) {
                return e;
            }
        }
        return null;
    }

    static String readString(DataInputStream in) throws IOException {
        ByteArrayOutputStream name = new ByteArrayOutputStream();
        for (int c = in.read(); c > 0; c = in.read()) {
            name.write(c);
        }
        return name.toString("ISO-8859-1");
    }

    // The player's best rows, each with its rank in the whole table (equal scores share a rank).
    static byte[] answer(int command, long playerId) throws IOException {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(rows);
        int count = 0;
        for (int i = 0; i < entries.size() && count < ROWS; i++) {
            Entry e = entries.get(i);
            if (e.playerId != playerId) {
                continue;
            }
            int rank = 1;
            while (entries.get(rank - 1).score > e.score) {
                rank++;
            }
            out.writeShort(rank);
            out.write(e.name.getBytes("ISO-8859-1"));
            out.write(0);
            out.writeInt(e.score);
            count++;
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(packet);
        header.writeByte(command);
        header.writeByte(0);
        header.writeInt(6 + 1 + rows.size());
        header.writeByte(count);
        rows.writeTo(packet);
        return packet.toByteArray();
    }
}
