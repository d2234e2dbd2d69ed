/*
 * AsyncTask that turns a cell identity (MCC, MNC, LAC and CID) into a GeoLocation. It POSTs a
 * fixed-layout binary request to a URL taken from string resources and parses the binary reply.
 * doInBackground checks the map, writes the request through writeRequest, reads a result code and
 * then latitude, longitude and accuracy. The listener is called from the background thread, with
 * onLocation on success and onFailure on any error, and the same location is also returned as the
 * task result.
 */
package info.mobile100.simmap.network.task;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import info.mobile100.simmap.R;
import info.mobile100.simmap.network.model.GeoLocation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class CellLocationTask extends AsyncTask<HashMap<String, Integer>, Void, Location> {

    private Listener listener;
    private String lookupUrl;

    /**
     * The URL is resolved once here, so the context is not kept after construction.
     */
    public CellLocationTask(Context context, Listener listener) {
        this.listener = listener;
        this.lookupUrl = context.getString(R.string.cell_lookup_url);
    }

    /**
     * Both callbacks run on the worker thread, not the UI thread, so any UI work in them has to be
     * posted to the main thread.
     */
    public interface Listener {
        void onLocation(GeoLocation location);

        void onFailure(Exception e);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Location doInBackground(HashMap<String, Integer>... param) {
        // MCC, MNC, LAC and CID in a HashMap
        HashMap<String, Integer> cellId = param[0];

        // check if there is any missing key
        if (!(
                cellId.containsKey("MCC") &&
                        cellId.containsKey("MNC") &&
                        cellId.containsKey("LAC") &&
                        cellId.containsKey("CID"))
                ) {
            // If any of the four keys is missing, the task fails with IllegalArgumentException
            // before any network call and returns null.
            listener.onFailure(new IllegalArgumentException());
            return null;
        }

        int MCC = cellId.get("MCC");
        int MNC = cellId.get("MNC");
        int LAC = cellId.get("LAC");
        int CID = cellId.get("CID");

        int resultCode;
        double lat, lon;

        try {
            URL url = new URL(lookupUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // The body is written after connect, and getInputStream then sends it and blocks until
            // the reply arrives.
            connection.connect();
            OutputStream os = connection.getOutputStream();
            CellLocationTask.writeRequest(os, MCC, MNC, LAC, CID);
            DataInputStream dis = new DataInputStream(connection.getInputStream());

            // The reply begins with a short and a byte that are skipped, then a 4-byte result
            // code, all read big-endian.
            dis.readShort();
            dis.readByte();
            resultCode = dis.readInt();

            // A nonzero result means no fix and reaches onFailure through the catch.
            if (resultCode != 0) {
                throw new IllegalStateException("cell lookup result " + resultCode);
            }

            // Coordinates arrive as integers scaled by one million; for example, 52520008 becomes
            // 52.520008 degrees.
            lat = dis.readInt() / 1000000D;
            lon = dis.readInt() / 1000000D;
            int accuracy = dis.readInt();

            // A fix at exactly 0,0 is treated as no answer and reaches onFailure through the
            // catch.
            if (lat == 0 && lon == 0) throw new IllegalStateException();

            GeoLocation loc = new GeoLocation("");
            loc.setLatitude(lat);
            loc.setLongitude(lon);
            loc.setAccuracy(accuracy);

            listener.onLocation(loc);

            return loc;
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure(e);
            return null;
        }
    }

    /**
     * Writes the request big-endian, matching the format notes: a fixed header, MNC and MCC, a
     * version byte, then CID, LAC, MNC and MCC again, four 0xFF bytes and a closing zero int.
     */
    private static void writeRequest(OutputStream os, int MCC,
                                     int MNC, int LAC, int CID) throws IOException {
        Byte UNKNOWN_BYTE_1 = 0x1b;
        Byte UNKNOWN_SHORT_1 = 0;
        Byte VERSION_1_3 = 0x3;
        Byte VERSION_1_5 = 0x5;

        // The version depends on CID: 70000 is greater than 65536 and selects 0x5, while 65536
        // itself keeps 0x3.
        Byte version = VERSION_1_3;

        // Large CIDs use version 5
        if (CID > 65536) {
            version = VERSION_1_5;
        }

        // The wrapper is flushed but not closed, so the connection's stream stays open for the
        // reply.
        DataOutputStream dos = new DataOutputStream(os);

        // >h
        dos.writeShort(14);
        // >q
        dos.writeLong(0);
        // >i
        dos.writeInt(0);
        // >h
        dos.writeShort(0);
        // >B
        dos.writeByte(UNKNOWN_BYTE_1);
        // >i
        dos.writeInt(MNC); // MNC
        // >i
        dos.writeInt(MCC); // MCC
        // >h
        dos.writeShort(UNKNOWN_SHORT_1);
        // >B
        dos.writeByte(0);

        // >B
        dos.writeByte(version);

        // >h
        dos.writeShort(UNKNOWN_SHORT_1);

        // >i
        dos.writeInt(CID); // CID
        // >i
        dos.writeInt(LAC); // LAC
        // >i
        dos.writeInt(MNC); // MNC
        // >i
        dos.writeInt(MCC); // MCC

        // writeByte keeps the low 8 bits, so each 0xFF goes out as the byte -1.
        dos.writeByte(0xFF); //-1
        dos.writeByte(0xFF); //-1
        dos.writeByte(0xFF); //-1
        dos.writeByte(0xFF); //-1

        // >i
        dos.writeInt(0);

        // Pushes every written byte into the connection's stream before the caller reads the
        // reply.
        dos.flush();
    }
}
