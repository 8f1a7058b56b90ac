/*
 * Writes the XML delivery report for one round to files/UPLOAD/<roundId>.crl. The constructor
 * captures the sorted scans and GPS fixes from the TrackingController. It decides completeness by
 * comparing the scan count with the number of clients in the round, and it reads the GPS-tracking
 * preference. writeReport() first runs computeTimes, which trims GPS fixes near both ends, sums
 * the distance travelled and derives the opening and closing instants. It then serializes the
 * round attributes, the clients and the unfiltered locations. It returns the completeness flag
 * whether or not the write succeeded.
 */
package report;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.sollafen.rncmobile.R;

import app.backup.ScanResult;
import app.util.AppVersion;
import app.util.TimeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import tracking.TrackingController;
import model.Round;
import model.RoundGroup;

/**
 * Classe che si occupa della gestione del report generato dalla funzionalità di Play
 */
public class PlayReportManager {

    private final Context context;
    private final File reportFile;
    private final long roundId;
    private final TrackingController roundData;
    /**
     * Sorted scans; computeTimes reads the first and last entries as the earliest and latest
     * deliveries.
     */
    private final List<ScanResult> clients;
    private final List<Location> locations;
    private final DecimalFormat coordinateFormat;
    private final boolean gpsTracking;

    /**
     * True only when the scan count equals the number of clients the round expects.
     */
    private boolean complete;
    /**
     * distance, openingTime and closingTime stay 0 until writeReport runs computeTimes.
     */
    private float distance;
    private long openingTime;
    private long closingTime;

    public PlayReportManager(Context context, Round round, TrackingController roundData) {
        this.context = context;
        this.roundId=round.getId();
        File dir = new File(context.getFilesDir(), "UPLOAD");
        reportFile = new File(dir, roundId+".crl");
        this.roundData = roundData;
        clients = roundData.getSortedScans();
        locations = roundData.getSortedLocations();
        // Example: groups holding 3 and 4 clients plus 2 clients directly on the round give 9.
        // Exactly 9 scans makes the round complete, and 8 or 10 scans do not.
        int s = 0;
        for(RoundGroup group : round.getGroups())
            s += group.getClients().size();
        complete = s +  round.getClients().size() == clients.size();
        // Keeps up to six decimals and drops trailing zeros, so 45.1234567 is formatted as
        // 45.123457.
        coordinateFormat = new DecimalFormat("#.######");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to off when the preference has never been set.
        gpsTracking = prefs.getBoolean(context.getString(R.string.pref_key_gps_tracker), false);
    }

    private void computeTimes(){
        // eliminiamo dalla lista dei punti gps quelli vicini al primo e all'ultimo punto
        List<Location> filteredLocations = new ArrayList<>(locations);
        filterLocations(filteredLocations);
        // calcoliamo la distanza percorsa sommando le distanze rilevate tra un punto gps e il successivo
        distance = 0;
        Location last = null;
        // The distance is the sum of the meter distances between consecutive fixes. For example,
        // hops of 100 m and 50 m give 150.
        for(Location location : filteredLocations){
            if(last==null)
                last = location;
            else {
                distance += location.distanceTo(last);
                last = location;
            }
        }
        // prendiamo gli istanti del secondo e del penultimo punto gps rimasti dopo il filtro
        openingTime = 0;
        closingTime = 0;
        // More than two fixes must survive the filter. The second and second-to-last fixes are
        // used, not the endpoints; with exactly three fixes both times come from the same point.
        if(filteredLocations.size()>2) {
            openingTime = filteredLocations.get(1).getTime();
            closingTime = filteredLocations.get(filteredLocations.size()-2).getTime();
        }
        // se la prima consegna precede l'istante di apertura, o questo è indefinito, si usa l'istante della prima consegna
        long firstClientTime = clients.size()>0 ? clients.get(0).getTime() : 0;
        if(firstClientTime!=0) {
            // Example: an opening time of 1000 and a first delivery at 900 give an opening time of
            // 900.
            if (openingTime > firstClientTime || openingTime == 0)
                openingTime = firstClientTime;
        }
        // se l'ultima consegna segue l'istante di chiusura, si usa l'istante dell'ultima consegna
        long lastClientTime = clients.size()>0 ? clients.get(clients.size()-1).getTime() : 0;

        if(lastClientTime!=0) {
            if (closingTime < lastClientTime)
                closingTime = lastClientTime;
        }
        // se l'istante di chiusura è indefinito, si usa l'istante di apertura
        if(closingTime==0)
            closingTime = openingTime;
    }

    /**
     * Trims the list in place and always keeps its first and last elements. Fixes closer than 80 m
     * to the first are removed from the front, and fixes closer than 80 m to the last are removed
     * from the back. Each scan stops at the first fix that is 80 m or more away.
     */
    private void filterLocations(List<Location> locations){
        if(locations.size()>1){
            boolean continua = true;
            Location primo = locations.get(0);
            int i=1;
            // The index stays at 1 because each removal shifts the next fix into that slot; the
            // bound keeps the last element out of this pass. For example, fixes 10 m, 50 m and 120
            // m from the first lose the first two and stop at the third.
            while(i<locations.size()-1 && continua){
                if(primo.distanceTo(locations.get(i))<80) // filtra i punti gps ad una distanza minore di 80m dal primo
                    locations.remove(i);
                else
                    continua=false;
            }
            continua = true;
            Location ultimo = locations.get(locations.size()-1);
            i = locations.size()-2;
            // Walking backwards, i-- moves to the fix before the removed one, and i>0 protects the
            // first element.
            while(i>0 && continua){
                if(ultimo.distanceTo(locations.get(i))<80) { // filtra i punti gps ad una distanza minore di 80m dall'ultimo
                    locations.remove(i);
                    i--;
                }
                else
                    continua=false;
            }
        }
    }

    /**
     * Writes every recorded fix, including those that computeTimes filtered out.
     */
    private void writeLocations(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "locations");
        for(Location location : locations) {
            serializer.startTag(null, "location");
            serializer.attribute(null, "lat", formatCoordinate(location.getLatitude()));
            serializer.attribute(null, "lon", formatCoordinate(location.getLongitude()));
            serializer.attribute(null, "time", String.valueOf(location.getTime()));
            serializer.endTag(null, "location");
        }
        serializer.endTag(null, "locations");
    }

    /**
     * For each scan it writes the served flag, a reason only when the client was not served,
     * optional geocoding, then the time and coordinates.
     */
    private void writeClients(XmlSerializer serializer) throws IOException{
        serializer.startTag(null, "clients");
        for (ScanResult scan: clients) {
            serializer.startTag(null, "client");
            serializer.attribute(null, "id", String.valueOf(scan.getId()));
            serializer.startTag(null, "served");
            serializer.text(scan.isServed() ? "1" : "0");
            serializer.endTag(null, "served");
            if (!scan.isServed()) {
                serializer.startTag(null, "non_delivery_reason");
                serializer.text(String.valueOf(scan.getNotServedReason()));
                serializer.endTag(null, "non_delivery_reason");
            }
            if (scan.getGeocoding() != null) {
                serializer.startTag(null, "fixed_geocoding_bal_pos");
                serializer.text(String.valueOf(scan.getGeocoding().getBalPosition()));
                serializer.endTag(null, "fixed_geocoding_bal_pos");
                // getInfo() is used without a null check, so any geocoding present must return
                // non-null info. The info element is written only when that info is non-empty.
                if(scan.getGeocoding().getInfo().length()>0){
                    serializer.startTag(null, "fixed_geocoding_info");
                    serializer.text(scan.getGeocoding().getInfo());
                    serializer.endTag(null, "fixed_geocoding_info");
                }
            }
            serializer.startTag(null, "delivery_time");
            serializer.text(String.valueOf(scan.getTime()));
            serializer.endTag(null, "delivery_time");
            serializer.startTag(null, "delivery_lat");
            serializer.text(formatCoordinate(scan.getLatitude()));
            serializer.endTag(null, "delivery_lat");
            serializer.startTag(null, "delivery_lon");
            serializer.text(formatCoordinate(scan.getLongitude()));
            serializer.endTag(null, "delivery_lon");
            serializer.endTag(null, "client");
        }
        serializer.endTag(null, "clients");
    }

    public boolean writeReport() {
        // Any earlier report for the same round is replaced.
        if(reportFile.exists())
            reportFile.delete();
        // This must run before the round attributes are written, since they read the times and
        // distance it sets.
        computeTimes();
        try (FileOutputStream out = new FileOutputStream(reportFile)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startDocument("UTF-8", null);
            serializer.startTag(null, "crl");
            serializer.attribute(null, "version", AppVersion.getVersion(context));
            serializer.attribute(null, "creator", context.getString(R.string.app_name));
            serializer.startTag(null, "round");
            serializer.attribute(null, "id", String.valueOf(roundId));
            // This is the date at the moment of writing, not a date taken from the round.
            serializer.attribute(null, "distribution_date", TimeFormatter.currentDate());
            serializer.attribute(null, "opening_time", String.valueOf(openingTime));
            serializer.attribute(null, "closing_time", String.valueOf(closingTime));
            // The value is in meters, because it is the sum of Location.distanceTo results.
            serializer.attribute(null, "distance", String.valueOf(distance));
            serializer.attribute(null, "gps_tracking", gpsTracking ? "on" : "off");
            writeClients(serializer);
            writeLocations(serializer);
            serializer.endTag(null, "round");
            serializer.endTag(null, "crl");
            serializer.flush();
            serializer.endDocument();
        } catch (IOException e) {
            Log.e("PlayReportManager", e.getMessage(), e);
        }
        return complete;
    }

    private String formatCoordinate(double coordinate){
        // The default locale may use a comma as decimal separator, so "45,123457" becomes
        // "45.123457".
        return coordinateFormat.format(coordinate).replace(",", ".");
    }
}
