package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A delivery round: its id and name, the names of its files (<id>.cli, <id>.rnt) and, once
 * loaded, its stops (groups), its clients that are not located, its settings and message.<br>
 * Only the id, the name and the file names are passed in a Parcel.
 */
public class Round implements Parcelable {
    private final long id;
    private final String name;
    private final String cliFile;
    private final String rntFile;
    private List<RoundGroup> groups;
    private List<Client> clients;
    private int weightingIndex;
    private int vehicleIndex;
    private String message;
    private Map<String, Integer> products;
    private Map<String, Integer> groupCounts;

    public Round(long id, String name) {
        this(id, name, null, null);
    }

    /**
     * cliFile and rntFile may be null. The lists start empty so getTotalCount works before
     * loading, while products stays null until setProducts.
     */
    public Round(long id, String name, String cliFile, String rntFile) {
        this.id = id;
        this.name = name;
        this.cliFile = cliFile;
        this.rntFile = rntFile;
        this.groups = new ArrayList<>();
        this.clients = new ArrayList<>();
        this.groupCounts = new LinkedHashMap<>();
    }

    private Round(Parcel in) {
        // Reads in the order writeToParcel writes (id, name, cliFile, rntFile), so both must
        // change together. A round made from a Parcel has empty lists, both indexes 0 and a null
        // message.
        this(in.readLong(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<Round> CREATOR = new Creator<Round>() {
        @Override
        public Round createFromParcel(Parcel in) {
            return new Round(in);
        }

        @Override
        public Round[] newArray(int size) {
            return new Round[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(cliFile);
        dest.writeString(rntFile);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name the round's files share, its id.
     */
    public String getFileBase() {
        // For example, id 42 gives "42", and getFileName gives "42.cli".
        return String.valueOf(id);
    }

    /**
     * @return the name of the round's client file.
     */
    public String getFileName() {
        // This is built from the id, not read from cliFile, so it has a value even when cliFile is
        // null.
        return getFileBase() + ".cli";
    }

    /**
     * @return the name of the stored .cli file, or null when it was missing.
     */
    public String getCliFile() {
        return cliFile;
    }

    /**
     * @return the name of the stored .rnt file, or null when it was missing.
     */
    public String getRntFile() {
        return rntFile;
    }

    public List<RoundGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<RoundGroup> groups) {
        this.groups = groups;
    }

    /**
     * @return the clients that belong to no stop: they have no location until one is given.
     */
    public List<Client> getClients() {
        return clients;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }

    /**
     * @return the number of clients of the round, in its stops and outside.
     */
    public int getTotalCount() {
        // For example, 2 unlocated clients plus stops of 3 and 4 clients gives 9.
        int count = clients.size();
        for (RoundGroup group : groups) {
            count += group.getClients().size();
        }
        return count;
    }

    /**
     * Sets the routing weighting index from the round file (0 fastest, else shortest).
     */
    public void setWeightingIndex(int weightingIndex) {
        this.weightingIndex = weightingIndex;
    }

    /**
     * Sets the routing vehicle index from the round file (0 car, 1 super car, 2 super foot,
     * 3 truck, 4 bike, 5 vul).
     */
    public void setVehicleIndex(int vehicleIndex) {
        this.vehicleIndex = vehicleIndex;
    }

    /**
     * @return the weighting index for RouteFinder.
     */
    public int getWeightingIndex() {
        return weightingIndex;
    }

    /**
     * @return the vehicle index for RouteFinder.
     */
    public int getVehicleIndex() {
        return vehicleIndex;
    }

    /**
     * Sets the message that follows the tracks in the round file, or null.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return the products of the round with their client counts, as ProductSaver saved them.
     */
    public Map<String, Integer> getProducts() {
        // Null until setProducts is called.
        return products;
    }

    public void setProducts(Map<String, Integer> products) {
        this.products = products;
    }

    /**
     * @return the number of clients per product, sorted by product name; empty products are left
     * out.
     */
    public Map<String, Integer> getProductSummary(List<Client> clients) {
        // The TreeMap keeps product names sorted. getProductName must not return null, since its
        // length is read.
        Map<String, Integer> summary = new TreeMap<>();
        for (Client client : clients) {
            String product = client.getProductName();
            if (product.length() > 0) {
                Integer count = summary.get(product);
                summary.put(product, count == null ? 1 : count + 1);
            }
        }
        return summary;
    }

    /**
     * Counts the clients of each group and keeps the counts (see getGroupCounts).
     */
    public Map<String, Integer> countGroups(List<Client> clients) {
        // A new map on each call replaces the last counts rather than adding to them. The
        // LinkedHashMap keeps groups in first-seen order, and a client in two groups counts in
        // both.
        groupCounts = new LinkedHashMap<>();
        for (Client client : clients) {
            for (String group : client.getGroups()) {
                Integer count = groupCounts.get(group);
                groupCounts.put(group, count == null ? 1 : count + 1);
            }
        }
        return groupCounts;
    }

    /**
     * @return the group counts of the last countGroups.
     */
    public Map<String, Integer> getGroupCounts() {
        return groupCounts;
    }
}
