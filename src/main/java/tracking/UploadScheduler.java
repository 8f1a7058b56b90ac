package tracking;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.sollafen.rncmobile.service.UploadReportService;

import report.ReportSender;
import app.util.NetworkChecker;
import model.Client;
import model.Round;
import model.RoundGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls upload of scan results to a server.
 */
public class UploadScheduler {
	private final Context context;
	private final int intervalSeconds;
	private int lastUploadTime;
	private Round round;
	
	public UploadScheduler(final Context context, final int intervalSeconds) {
		this.context = context;
		this.intervalSeconds = intervalSeconds;
		round = null;
	}
	
	public void setRound(final Round round) {
		this.round = round;
		// The first upload comes about 60 s after the round is set, not a full interval later.
		// Example: interval 300 puts lastUploadTime 240 s in the past.
		lastUploadTime = (int)((System.currentTimeMillis() / 1000)) - intervalSeconds + 60;
	}
	
	/**
	 * Maybe uplod result to the server.<br>
	 * Uploads only if necessary and the network is online.
	 */
	public void maybeUpload(final Location location) {
		// An interval of 0 or less turns uploading off.
		if (intervalSeconds > 0 && round != null) {
			final int time = (int)((System.currentTimeMillis() / 1000));
			// Needs strictly more than the interval. The time is updated before sending, so a
			// failed send waits a full interval.
			if (time - lastUploadTime > intervalSeconds) {
				lastUploadTime = time;
				List<Client> clients = new ArrayList<>();
				for (RoundGroup group: round.getGroups()) {
					for (Client client: group.getClients()) {
						// Only clients that have no report yet are sent, both from the groups and
						// from the loose clients.
						if (client.getDeliveryStatus() == null) {
							clients.add(client);
						}
					}
				}
				
				for (Client client: round.getClients()) {
					if (client.getDeliveryStatus() == null) {
						clients.add(client);
					}
				}
				
				ReportSender sender = new ReportSender(context, round.getId(), location);
				// The report is built whether or not the network is up. The upload service
				// starts only once the report is written and the device is online.
				if (sender.writeReport(clients) && NetworkChecker.isConnected(context)) {
					context.startService(new Intent(context, UploadReportService.class));
				}
			}
		}
	}
}
