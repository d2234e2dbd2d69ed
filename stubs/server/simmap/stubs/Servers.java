// Starts the three server replacements on this machine for a run of the app: the SimMap API server
// (8765), the cell-tower lookup (8766) and the ad server (8767).
package simmap.stubs;

public class Servers {
    public static void main(String[] args) throws Exception {
        ApiServer.start(8765);
        CellLookupServer.start(8766);
        AdServer.start(8767);
        System.out.println("SimMap API server on http://127.0.0.1:8765/ (SMS codes are printed here)");
        System.out.println("Cell-tower lookup on http://127.0.0.1:8766/glm/mmap");
        System.out.println("Ad server on http://127.0.0.1:8767/");
    }
}
