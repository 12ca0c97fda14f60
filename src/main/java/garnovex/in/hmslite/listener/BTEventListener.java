/*
 * Two callbacks: display a channel's level string, and check for updates.
 */
package garnovex.in.hmslite.listener;

public interface BTEventListener {
    void fnSendBtDataToDisplay(int intBatChannel, String strBatteryLevel);

    void fnCheckIfUpdateAvailable();
}
