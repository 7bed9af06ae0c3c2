/*
 * Request body for the automatic report mail settings. Both the address list and the interval are
 * sent as plain strings.
 */
package nl.tortatia.android.api.requests;

public class ReportUpdate {

    private String Auto_Mail_Adresses;
    private String Auto_Mail_Interval;

    public ReportUpdate(String reportMailAddresses, String reportMailInterval) {
        this.Auto_Mail_Adresses = reportMailAddresses;
        this.Auto_Mail_Interval = reportMailInterval;
    }

}
