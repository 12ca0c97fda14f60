package garnovex.in.hmslite.helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the latest version of this app from the app store's details page at
 * Config.URL_APP_STORE_PAGE: the version the page lists after "Current Version". When the page
 * cannot be had, or lists none, the result is "".
 */
public class VersionCheckClass extends AsyncTask<String, Void, String> {

    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    @Override
    protected String doInBackground(String... strings) {
        StringBuilder page = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Config.URL_APP_STORE_PAGE).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    page.append(line).append('\n');
                }
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.d("VersionCheckClass", "store page not read : " + e);
            return "";
        }
        int label = page.indexOf("Current Version");
        if (label < 0) {
            return "";
        }
        Matcher matcher = VERSION.matcher(page);
        return matcher.find(label) ? matcher.group() : "";
    }
}
