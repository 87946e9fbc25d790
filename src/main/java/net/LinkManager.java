package net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.buffer.PacketBuffer;

/**
 * Client of the online high-score table. Each request is one HTTP POST of a PacketBuffer:
 * a 6-byte header (command, 0, packet length) and the command's fields. The server answers
 * with the same header, a byte count, then per row a short rank, a string name and an int score.
 */
public class LinkManager {

    static final byte SEND_SCORE = 1;
    static final byte FETCH_SCORES = 2;

    /**
     * The last answer of the server.
     */
    public PacketBuffer reply;
    private String host;
    private HttpConnection connection;
    private InputStream input;

    public LinkManager(String host) {
        this.host = host;
    }

    /**
     * Submits a score; returns 0 when the server answered, -4 when the connection failed.
     */
    public int sendScore(String name, long playerId, int score) {
        // Room for the 6-byte header, the long id, the int score and the name plus one byte; a
        // 3-char name gives 22 bytes.
        PacketBuffer request = new PacketBuffer(new byte[6 + 8 + 4 + name.length() + 1]);
        request.writeLong(playerId);
        request.writeInt(score);
        request.writeString(name);
        return exchange(SEND_SCORE, request);
    }

    /**
     * Asks for the player's rows of the online table; returns 0 or -4 like sendScore.
     */
    public int fetchScores(long playerId) {
        PacketBuffer request = new PacketBuffer(new byte[6 + 8]);
        request.writeLong(playerId);
        return exchange(FETCH_SCORES, request);
    }

    /**
     * Cuts the connection in progress.
     */
    public void abort() {
        try {
            if (input != null) {
                input.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }

    private int exchange(byte command, PacketBuffer request) {
        // Read before the rewind: the index past the last field is the whole packet length, header
        // included, as the fields follow its 6 bytes.
        int length = request.getWriteIndex();
        request.setPosition(0);
        request.writeByte(command);
        request.writeByte((byte) 0);
        request.writeInt(length);
        try {
            connection = (HttpConnection) Connector.open("http://" + host + "/", Connector.READ_WRITE, true);
            connection.setRequestMethod(HttpConnection.POST);
            OutputStream out = connection.openOutputStream();
            out.write(request.getData(), 0, length);
            out.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return -4;
            }
            input = connection.openInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            // If abort() closes the stream meanwhile, the read throws and the call returns -4.
            for (int read = input.read(chunk); read != -1; read = input.read(chunk)) {
                answer.write(chunk, 0, read);
            }
            // Under 7 bytes there is no full header and row count, so reply keeps its previous
            // answer.
            if (answer.size() < 7) {
                return -4;
            }
            reply = new PacketBuffer(answer.toByteArray(), true);
            return 0;
        } catch (Exception e) {
            return -4;
        } finally {
            // Runs on every return, the early ones included; the nulled fields leave a later
            // abort() nothing to close.
            abort();
            input = null;
            connection = null;
        }
    }
}
