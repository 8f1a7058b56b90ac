/*
 * Writes a monitoring snapshot of a round as XML: the round id, one given location, the write time
 * and the ids of the remaining clients. Each round has one .mon file, which is rewritten on every
 * call.
 */
package report;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.Xml;

import com.sollafen.rncmobile.R;

import app.util.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import model.Client;

/**
 * Classe che si occupa della gestione del report generato dalla funzionalità di Monitoring
 */

public class ReportSender {

    private final Context context;
    /**
     * This must be non-null by the time writeReport runs, because its latitude and longitude are
     * read there.
     */
    private final Location location;
    private final long roundId;
    private final File reportFile;

    public ReportSender(Context context, long roundId, Location location){
        this.context=context;
        this.location = location;
        this.roundId = roundId;
        // The report path is files/UPLOAD/<roundId>.mon; the UPLOAD folder is made when missing.
        File dir = new File(context.getFilesDir(), "UPLOAD");
        dir.mkdirs();
        reportFile = new File(dir, roundId+".mon");
    }

    /** @return false when the report could not be written. */
    public boolean writeReport(List<Client> clients) {
        // Deleting first means a shorter new report leaves no bytes of the old one behind.
        if(reportFile.exists())
            reportFile.delete();
        try (FileOutputStream out = new FileOutputStream(reportFile)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startDocument("UTF-8", null);

            serializer.startTag(null, "mon");
            serializer.attribute(null, "version", AppVersion.getVersion(context));
            serializer.attribute(null, "creator", context.getString(R.string.app_name));

            serializer.startTag(null, "round");
            serializer.attribute(null, "id", String.valueOf(roundId));
            // String.valueOf gives the full double precision with a locale-independent dot, unlike
            // the six-decimal format used by PlayReportManager.
            serializer.attribute(null, "lat", String.valueOf(location.getLatitude()));
            serializer.attribute(null, "lon", String.valueOf(location.getLongitude()));
            // This is the current epoch time in milliseconds at writing, not the time stored in
            // the location.
            serializer.attribute(null, "time", String.valueOf(System.currentTimeMillis()));

            serializer.startTag(null, "remaining_clients");
            // An empty list still produces an empty remaining_clients element.
            for(Client client : clients){
                serializer.startTag(null, "client");
                serializer.attribute(null, "id", String.valueOf(client.getId()));
                serializer.endTag(null, "client");
            }
            serializer.endTag(null, "remaining_clients");

            serializer.endTag(null, "round");

            serializer.endTag(null, "mon");

            serializer.flush();
            serializer.endDocument();

        } catch (IOException e) {
            Log.e("MonitoringReportManager", e.getMessage(), e);
            // Only an IOException leads here; any other exception propagates to the caller.
            return false;
        }
        return true;
    }

}
