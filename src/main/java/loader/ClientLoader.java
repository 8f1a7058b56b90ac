package loader;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import app.backup.TrackSerializer;
import app.util.RoundPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.Client;
import model.Round;
import model.RoundGroup;

/**
 * Loads the clients of a round from its files in the app's files dir: the stops from
 * {@code <id>.rnt} (read by TrackSerializer) and the clients from {@code <id>.cli}.
 * <p>
 * The .cli file is UTF-8 text, one client per line (empty lines are skipped), with 13 fields
 * separated by ';' (so no field may hold a ';'):
 * <pre>
 * id;name;street;zip;city;product;groups;info;note;time windows;latitude;longitude;priority
 * 1042;DUPONT Marie;12 rue des Lilas;44000;Nantes;Le Matin;NORD,CENTRE;Boîte au fond;Chien;06:00-08:00|12:00-13:00;47.2184;-1.5536;1
 * </pre>
 * id is a number, unique in the file; groups are separated by ',' and time windows by '|';
 * latitude and longitude are decimal degrees with a '.', both empty for a client not located;
 * priority is 1 or 0. Any other field may be empty.
 */
public class ClientLoader {
    private static final int FIELD_COUNT = 13;
    private final Context context;

    public ClientLoader(Context context) {
        this.context = context;
    }

    /**
     * Reads one .cli line; throws IllegalArgumentException when it is malformed.
     */
    private Client parseLine(String line) {
        // The limit -1 keeps trailing empty fields. Without it, a line ending in ";;" would lose
        // those fields and fail the count check.
        String[] fields = line.split(";", -1);
        if (fields.length != FIELD_COUNT) {
            throw new IllegalArgumentException("Expected " + FIELD_COUNT + " fields: " + line);
        }
        // NumberFormatException is an IllegalArgumentException, so an unreadable id also counts as
        // a malformed line.
        long id = Long.parseLong(fields[0].trim());
        List<String> groups = new ArrayList<>();
        // An empty groups field gives no groups. Splitting "" yields one empty string, which is
        // skipped.
        for (String group : fields[6].split(",")) {
            if (group.trim().length() > 0) {
                groups.add(group.trim());
            }
        }
        Location location = null;
        // If one coordinate is given, both are needed. An empty one makes parseDouble throw, so
        // the line is malformed.
        if (fields[10].trim().length() > 0 || fields[11].trim().length() > 0) {
            location = new Location("gps");
            location.setLatitude(Double.parseDouble(fields[10].trim()));
            location.setLongitude(Double.parseDouble(fields[11].trim()));
        }
        String priority = fields[12].trim();
        if (!priority.equals("0") && !priority.equals("1")) {
            throw new IllegalArgumentException("Bad priority: " + line);
        }
        // The text fields are kept untrimmed.
        return new Client(id, fields[1], fields[2], fields[3], fields[4], fields[5], groups, fields[7],
                fields[8], fields[9], location, priority.equals("1"));
    }

    private List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines holding only whitespace are skipped. The lines kept are not trimmed.
                if (line.trim().length() > 0) {
                    lines.add(line);
                }
            }
        } finally {
            // The reader is closed even when a read throws.
            reader.close();
        }
        return lines;
    }

    /**
     * Checks a .cli file, stopping at the first duplicated id or malformed line.
     */
    public CliFileInfo loadFile(File file) {
        Set<Long> ids = new HashSet<>();
        try {
            for (String line : readLines(file)) {
                Client client;
                try {
                    client = parseLine(line);
                } catch (IllegalArgumentException e) {
                    // This stays -1 when the id field itself cannot be read.
                    long errorId = -1;
                    try {
                        // split always returns at least one element, so [0] exists even for a line
                        // with no ';'.
                        errorId = Long.parseLong(line.split(";", -1)[0].trim());
                    } catch (NumberFormatException e2) {
                        // the id itself is unreadable
                    }
                    return new CliFileInfo(true, -1, errorId);
                }
                // Only lines that parse reach this check. A duplicate is reported only when both
                // of its lines are well-formed.
                if (!ids.add(client.getId())) {
                    return new CliFileInfo(true, client.getId(), -1);
                }
            }
        } catch (IOException e) {
            Log.e("ClientLoader", e.getMessage(), e);
            // A file that cannot be read counts as invalid, with no id to show.
            return new CliFileInfo(true, -1, -1);
        }
        return new CliFileInfo(false, -1, -1);
    }

    /**
     * Loads the round's stops and clients into the round: each stop gets its clients from the .cli,
     * and the .cli clients found in no stop become the round's clients (round.getClients()). The
     * round's settings and message are read from the .rnt too.
     *
     * @param skipMissing true to leave out the clients whose product the driver marked missing
     * @return the clients of the round's stops
     */
    public List<Client> loadClients(Round round, boolean skipMissing) {
        // Insertion order keeps the .cli order for the leftover clients. A repeated id keeps the
        // later line's client but the first line's position.
        Map<Long, Client> clients = new LinkedHashMap<>();
        try {
            // If .cli lines fail to parse or the file cannot be read, the stops keep the id-only
            // clients of the .rnt.
            for (String line : readLines(new File(context.getFilesDir(), round.getFileName()))) {
                try {
                    Client client = parseLine(line);
                    clients.put(client.getId(), client);
                } catch (IllegalArgumentException e) {
                    // A malformed line is left out and the other lines still load.
                    Log.e("ClientLoader", e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            Log.e("ClientLoader", e.getMessage(), e);
        }

        List<RoundGroup> groups = null;
        try {
            byte[] bytes = Files.readAllBytes(new File(context.getFilesDir(), round.getFileBase() + ".rnt").toPath());
            groups = new TrackSerializer(round).deserialize(bytes);
        } catch (IOException e) {
            Log.e("ClientLoader", e.getMessage(), e);
        }
        // A read failure or a null result gives a round with no stops, and every .cli client then
        // becomes one of the round's clients.
        if (groups == null) {
            groups = new ArrayList<>();
        }

        // When skipMissing is false the list is empty, so no client is left out.
        List<String> missing = skipMissing ? RoundPrefs.getMissingProducts(context, round) : Arrays.<String>asList();
        List<Client> tourClients = new ArrayList<>();
        for (RoundGroup group : groups) {
            // a stop's client missing from the .cli keeps the id-only client of the .rnt
            for (int i = 0; i < group.getClients().size(); i++) {
                // Removing, not reading, means a client id listed in two stops is filled in only
                // at the first. What is left in the map is the clients found in no stop.
                Client client = clients.remove(group.getClients().get(i).getId());
                if (client != null) {
                    group.getClients().set(i, client);
                }
            }
            // Skipped clients are removed from the stop itself, not only from the returned list.
            // The returned list follows stop order.
            Iterator<Client> iterator = group.getClients().iterator();
            while (iterator.hasNext()) {
                Client client = iterator.next();
                if (missing.contains(client.getProductName())) {
                    iterator.remove();
                } else {
                    tourClients.add(client);
                }
            }
        }

        List<Client> others = new ArrayList<>();
        for (Client client : clients.values()) {
            if (!missing.contains(client.getProductName())) {
                others.add(client);
            }
        }
        // The groups are set even when empty, which replaces any earlier stops of the round.
        round.setGroups(groups);
        round.setClients(others);
        return tourClients;
    }
}
