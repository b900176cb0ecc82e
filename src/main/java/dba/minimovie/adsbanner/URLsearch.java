/*
 * Fetches the suggested apps' package names as plain text over HTTP from Constants.APPS_SERVER_URL
 * followed by "apps.txt".
 */
package dba.minimovie.adsbanner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class URLsearch {

    /** The suggested package names (plain text, one a line), or null when the list cannot be read. */
    public String[] get_app_packagename_listbanner() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Constants.APPS_SERVER_URL + "apps.txt").openConnection();
            // Ten-second connect and read limits make an unreachable server end in the catch
            // rather than block the caller indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            ArrayList<String> packages = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are dropped and the rest trimmed. The body "  a.b \n\n" gives the
                // single entry "a.b".
                if (line.trim().length() > 0) {
                    packages.add(line.trim());
                }
            }
            reader.close();
            conn.disconnect();
            return packages.toArray(new String[0]);
        } catch (Exception e) {
            // Any network, HTTP or read error gives null rather than an empty array, so callers
            // must check for null.
            return null;
        }
    }
}
