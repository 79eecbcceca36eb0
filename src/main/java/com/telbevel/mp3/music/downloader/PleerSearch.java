/*
 * Runs a paged track search over HTTP and turns the JSON reply into a list of Track objects.
 * search builds the query URL, reads the whole response, and hands it to parseTracks. A network or
 * parsing failure yields null, while a reply with no tracks yields an empty list.
 */
package com.telbevel.mp3.music.downloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PleerSearch {

    private static final String SEARCH_URL = "http://pleer.com/browser-extension/search";
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.62 Safari/537.36";
    /**
     * Sent as the limit parameter, so it gives the number of results per page.
     */
    public static final int PER_PAGE = 30;

    public static ArrayList search(String search, int page) {
        ArrayList trackList = null;

        try {
            StringBuilder pathBuilder = new StringBuilder(SEARCH_URL);
            pathBuilder.append("?");
            // For the search "a b" on page 2, the URL ends "?q=a+b&limit=30&page=2".
            pathBuilder.append("q=").append(URLEncoder.encode(search, "UTF-8"));
            pathBuilder.append("&").append("limit=").append(PER_PAGE);
            pathBuilder.append("&").append("page=").append(page);

            URL url = new URL(pathBuilder.toString());
            URLConnection urlConnection = url.openConnection();
            // Both the connect and the read give up after 7 seconds with an IOException, which is
            // caught below.
            urlConnection.setConnectTimeout(7000);
            urlConnection.setReadTimeout(7000);
            urlConnection.setRequestProperty("User-Agent", USER_AGENT);
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuffer resp = new StringBuffer();
            String line;
            // Lines are joined without separators, which the JSON parser does not need.
            while((line = reader.readLine()) != null) {
                resp.append(line);
            }

            reader.close();

            trackList = parseTracks(resp.toString());
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }

        // Stays null when any of the caught exceptions occurs.
        return trackList;
    }

    private static ArrayList parseTracks(String json) {
        ArrayList tracks = new ArrayList();


        JSONObject obj = null;
        JSONArray trackRecords = null;

        try {
            obj = new JSONObject(json);

            trackRecords = obj.getJSONArray("tracks");

            if(trackRecords != null) {

                // Every record must hold track, artist, file, length, size and bitrate. A missing
                // key throws JSONException and discards the whole page.
                for(int i = 0; i < trackRecords.length(); i++) {
                    JSONObject trackObj = trackRecords.getJSONObject(i);

                    Track track = new Track();
                    track.setTitle(trackObj.get("track").toString().trim());
                    track.setArtist(trackObj.get("artist").toString().trim());
                    track.setUrl(trackObj.get("file").toString().trim());
                    track.setDurationSeconds(Integer.parseInt(trackObj.get("length").toString()));
                    track.setSizeBytes(Integer.parseInt(trackObj.get("size").toString()));
                    // Non-digits are stripped, so "320 kbps" becomes 320, and a value with no
                    // digits gives 0.
                    String bitrate = trackObj.get("bitrate").toString().replaceAll("[^0-9]", "").trim();
                    if(bitrate.length() > 0) {
                        track.setBitrate(Integer.parseInt(bitrate));
                    } else {
                        track.setBitrate(0);
                    }

                    tracks.add(track);
                }

                System.out.println(tracks);
                // An empty tracks array returns an empty list, not null.
                return tracks;

            }
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
