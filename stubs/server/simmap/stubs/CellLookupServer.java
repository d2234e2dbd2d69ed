// Replacement for the cell-tower lookup service that CellLocationTask posts to (not available here):
// reads the binary request exactly as CellLocationTask.writeRequest writes it and answers in the form
// CellLocationTask reads back (short, byte, result code, then latitude, longitude in microdegrees and
// accuracy), from a small cell table; an unknown cell gets result code 1.
package simmap.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

public class CellLookupServer {
    /** MCC, MNC, LAC, CID, latitude and longitude in microdegrees, accuracy in meters. */
    static final int[][] CELLS = {
            {432, 11, 1010, 21011, 35699700, 51338000, 800},
            {432, 11, 1020, 21021, 35804800, 51434000, 600},
            {432, 35, 2010, 310501, 32657500, 51677800, 1200},
            {432, 35, 3010, 41011, 36288000, 59615700, 900},
            {432, 20, 4010, 51011, 29636200, 52525500, 1500},
    };
    static HttpServer server;

    public static void start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/glm/mmap", CellLookupServer::handle);
        server.start();
    }

    public static void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            // The fields in writeRequest's order: header, then the cell with MNC and MCC repeated.
            DataInputStream in = new DataInputStream(ex.getRequestBody());
            boolean ok = ex.getRequestMethod().equals("POST") && in.readShort() == 14;
            in.readLong();
            in.readInt();
            in.readShort();
            ok &= in.readByte() == 0x1b;
            int mnc = in.readInt(), mcc = in.readInt();
            in.readShort();
            in.readByte();
            int version = in.readByte();
            in.readShort();
            int cid = in.readInt(), lac = in.readInt();
            ok &= in.readInt() == mnc && in.readInt() == mcc && in.readInt() == -1 && in.readInt() == 0
                    && version == (cid > 65536 ? 5 : 3) && in.read() == -1;
            if (!ok) throw new IOException("not a cell lookup request");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(0);
            out.writeByte(0);
            int[] found = null;
            for (int[] cell : CELLS) {
                if (cell[0] == mcc && cell[1] == mnc && cell[2] == lac && cell[3] == cid) found = cell;
            }
            out.writeInt(found == null ? 1 : 0);
            if (found != null) {
                out.writeInt(found[4]);
                out.writeInt(found[5]);
                out.writeInt(found[6]);
            }
            ApiServer.sendBytes(ex, 200, "application/binary", bytes.toByteArray());
        } catch (IOException e) {
            ApiServer.sendBytes(ex, 400, "text/plain", String.valueOf(e).getBytes());
        } finally {
            ex.close();
        }
    }
}
