package com.sollafen.rncmobile;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import com.graphhopper.GraphHopper;
import com.graphhopper.reader.osm.GraphHopperOSM;
import com.graphhopper.routing.util.EncodingManager;
import com.sollafen.roundnavigation.bean.serializable.SClientDelivery;
import com.sollafen.roundnavigation.bean.serializable.SDeliveryPoint;
import com.sollafen.roundnavigation.bean.serializable.SDeliveryTrack;
import com.sollafen.roundnavigation.bean.serializable.SLocation;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test data made from plain sources: the round files of a test round (.cli text, .rnt written with
 * SDeliveryTrack as the app reads it) and a map with its GraphHopper graph imported from
 * src/test/resources/town.osm, a 5 x 5 grid of streets.
 */
public final class TestData {
    public static final long ROUND_ID = 12;
    public static final String ROUND_NAME = "Tournée Nord";
    /** Client 5 is in no stop; stops: {1,2} at node(0,2), {3} at node(2,2), {4} at node(2,3). */
    public static final int[][] STOPS = {{0, 2, 1, 2}, {2, 2, 3}, {2, 3, 4}};

    private TestData() { }

    /** A node of the grid of town.osm: row i northwards, column j eastwards. */
    public static Location node(int i, int j) {
        Location location = new Location("gps");
        // Grid steps are 0.002°, about 222 m north and 146 m east at this latitude.
        location.setLatitude(48.85 + i * 0.002);
        location.setLongitude(2.35 + j * 0.002);
        return location;
    }

    public static String cliText() {
        return line(1, "DUPONT Marie", "Le Matin", node(0, 2), 1)
                + line(2, "MARTIN Paul", "Le Soir", node(0, 2), 0)
                + line(3, "BERNARD Luc", "Le Matin", node(2, 2), 0)
                + line(4, "PETIT Anne", "Le Matin", node(2, 3), 0)
                + line(5, "ROBERT Léa", "Le Soir", null, 0);
    }

    private static String line(long id, String name, String product, Location at, int priority) {
        // Locale.ROOT keeps a dot as decimal separator. A missing location leaves both coordinate
        // fields empty.
        String position = at == null ? ";" : String.format(java.util.Locale.ROOT, "%.5f;%.5f", at.getLatitude(), at.getLongitude());
        return id + ";" + name + ";" + id + " Rue " + id + ";75001;Paris;" + product + ";NORD;Boîte " + id + ";;06:00-08:00;"
                + position + ";" + priority + "\n";
    }

    /** The .rnt: track count, the packed settings, one SDeliveryTrack a stop from the previous stop, then the message. */
    public static byte[] rntBytes(String message) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The track count must match the number of SDeliveryTrack objects written below.
        out.writeInt(STOPS.length);
        out.writeInt(0);
        // The first track starts at node(0,0).
        int[] previous = {0, 0};
        for (int[] stop : STOPS) {
            List<SClientDelivery> deliveries = new ArrayList<>();
            // From index 2 on, a stop row holds client ids.
            for (int k = 2; k < stop.length; k++) deliveries.add(new SClientDelivery(stop[k], 0, ""));
            List<SLocation> track = new ArrayList<>();
            // Each track has two points: the previous stop, then this stop.
            for (int[] p : new int[][]{previous, stop}) {
                Location l = node(p[0], p[1]);
                track.add(new SLocation(l.getLatitude(), l.getLongitude(), 0, 0, 0, 0, 5));
            }
            out.writeObject(new SDeliveryTrack(new SDeliveryPoint(deliveries, "", false), track, 0, true));
            previous = stop;
        }
        // The message comes after all tracks, so it is read last.
        out.writeUTF(message);
        out.close();
        return bytes.toByteArray();
    }

    /** Writes {@code <id>.cli} and {@code <id>.rnt} of the test round into dir. */
    public static void writeRoundFiles(File dir, long id) throws IOException {
        dir.mkdirs();
        Files.write(new File(dir, id + ".cli").toPath(), cliText().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, id + ".rnt").toPath(), rntBytes("Bonne tournée"));
    }

    /**
     * Imports town.osm into {@code <dir>/town-gh} (car with turn costs, CH off) and writes
     * {@code <dir>/town.map} with a map header dated {@code date}; returns the map file.
     */
    public static File writeMap(File dir, long date) throws IOException {
        dir.mkdirs();
        File osm = new File(dir, "town.osm");
        try (InputStream in = TestData.class.getResourceAsStream("/town.osm")) {
            Files.copy(in, osm.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GraphHopper hopper = new GraphHopperOSM().setOSMFile(osm.getPath())
                .setGraphHopperLocation(new File(dir, "town-gh").getPath())
                .setEncodingManager(EncodingManager.create("car|turn_costs=true"));
        hopper.setCHEnabled(false);
        // importOrLoad loads an existing graph in town-gh instead of importing again.
        hopper.importOrLoad();
        hopper.close();
        // Only the graph is kept; the .osm copy was needed just for the import.
        osm.delete();
        File map = new File(dir, "town.map");
        byte[] magic = "mapsforge binary OSM".getBytes(StandardCharsets.UTF_8);
        // The header is exactly this many bytes: 20 for the magic, plus 4 + 4 + 8 + 8 + 16, giving
        // 60.
        int size = magic.length + 4 + 4 + 8 + 8 + 16;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(map))) {
            out.write(magic);
            out.writeInt(3);
            out.writeInt(0);
            out.writeLong(size);
            out.writeLong(date);
            out.write(new byte[16]);
        }
        return map;
    }

    /** Installs the test map where MapInstallTask puts maps and selects it. */
    public static File installMap(Context context) throws IOException {
        // A fixed date keeps the map header the same on every run.
        File map = writeMap(context.getExternalFilesDir(null), 1700000000000L);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_map_file_path_key), map.getPath()).commit();
        return map;
    }

    /** Zips files flat (entry = file name), as the server hands out rounds and maps. */
    public static File zip(File zip, File... files) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                // Entries are bare file names, so two files with the same name make
                // ZipOutputStream throw.
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        return zip;
    }

    /** The map zip the server serves: the .map plus the 7 graph files. */
    public static File mapZip(File dir, long date) throws IOException {
        File map = writeMap(dir, date);
        // writeMap has just created town-gh, so listFiles returns its files; the map is placed
        // first.
        List<File> files = new ArrayList<>(Arrays.asList(new File(dir, "town-gh").listFiles()));
        files.add(0, map);
        // The zip goes in the parent dir, so it is not among the files it packs.
        return zip(new File(dir.getParentFile(), "town.zip"), files.toArray(new File[0]));
    }
}
