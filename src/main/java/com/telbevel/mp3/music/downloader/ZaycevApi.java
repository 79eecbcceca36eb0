/*
 * Talks to the remote music service over HTTP with JSON replies. search makes sure a token exists,
 * calling authenticate when it is empty, then requests one page and passes the body to
 * parseTracks, which builds Track objects. If the service answers with an error, parseTracks gets
 * a new token and calls search again with the query and page that search saved in static fields.
 * getDownloadUrl turns a track id into a file URL using the current token. All state is static and
 * shared by every caller.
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZaycevApi {

    /**
     * Saved at the start of each search so parseTracks can repeat that request after
     * re-authenticating.
     */
    private static String lastQuery;
    private static int lastPage;

    /** Set while a search is repeated after a token refresh, so that a second refusal ends it. */
    private static boolean retrying;

    private static final String SEARCH_URL = "http://zaycev.net/external/search";
    private static final String DOWNLOAD_URL = "http://zaycev.net/external/download";
    private static final String BASE_TOKEN_URL = "http://zaycev.net/external/hello";
    private static final String REAL_TOKEN_URL = "http://zaycev.net/external/auth";

    private static final String SALT = "API_SALT_PLACEHOLDER";

    /**
     * Empty until authenticate succeeds; sent as access_token with every search and download
     * request.
     */
    private static String accessToken = "";

    private static String md5(String s) {
        MessageDigest digest;
        String md5 = "";
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            // Each byte becomes two lowercase hex digits: 0x0A gives "a", padded to "0a", so a
            // 16-byte digest becomes 32 characters. If MD5 is unavailable, the empty string is
            // returned.
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {}
        return md5;
    }

    /**
     * Makes two requests. The first returns a one-time token, and the second sends it as code
     * together with the MD5 of the token plus SALT and receives the access token. Network, URL or
     * JSON errors return false and leave the old token in place.
     */
    private static boolean authenticate() {
        try {
            URL tokenLink = new URL(BASE_TOKEN_URL);
            URLConnection tc = tokenLink.openConnection();
            tc.setConnectTimeout(10000);
            tc.setReadTimeout(10000);
            BufferedReader tin = new BufferedReader(new InputStreamReader(tc.getInputStream()));
            StringBuffer tres = new StringBuffer();
            String mLine;
            while ((mLine = tin.readLine()) != null) {
                tres.append(mLine);
            }
            tin.close();
            String token = new JSONObject(tres.toString()).get("token").toString();
            StringBuilder link = new StringBuilder(REAL_TOKEN_URL);
            link.append("?").append("code=").append(token);
            link.append("&").append("hash=").append(md5(token + SALT));
            URL accessLink = new URL(link.toString());
            URLConnection ac = accessLink.openConnection();
            ac.setConnectTimeout(10000);
            ac.setReadTimeout(10000);
            BufferedReader ain = new BufferedReader(new InputStreamReader(ac.getInputStream()));
            StringBuffer ares = new StringBuffer();
            while ((mLine = ain.readLine()) != null) {
                ares.append(mLine);
            }
            ain.close();
            accessToken = new JSONObject(ares.toString()).get("token").toString();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the parsed list, or the result of a repeated search after a token error. A reply
     * with neither key gives an empty list. Malformed JSON, or an error that cannot be recovered,
     * gives null and drops any tracks parsed so far.
     */
    private static ArrayList parseTracks(String response) {
        ArrayList tracks = new ArrayList<>();
        try {
            JSONObject res = new JSONObject(response);
            if (res.has("tracks")) {
                JSONArray items = res.getJSONArray("tracks");
                if (items == null) return null;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Track track = new Track();
                    track.setTitle(item.get("track").toString());
                    track.setArtist(item.get("artistName").toString());
                    track.setId(Long.parseLong(item.get("id").toString()));
                    track.setBitrate(Integer.parseInt(item.get("bitrate").toString()));
                    track.setSizeText(item.get("size").toString());
                    // The first four characters of the duration are dropped before it is stored
                    // and parsed as minutes and seconds.
                    track.setDurationText(item.get("duration").toString().substring(4));
                    track.setDurationSeconds(Track.parseDuration(track.getDurationText()));
                    tracks.add(track);
                }
            } else if (res.has("error")) {
                // The token was rejected: get a new one and repeat the last search, once
                if (!retrying && authenticate()) {
                    // retrying is set only after authenticate succeeds. The finally block clears
                    // it even if the repeated search throws, so the next user search may retry
                    // again.
                    retrying = true;
                    try {
                        return search(lastQuery, lastPage);
                    } finally {
                        retrying = false;
                    }
                }
                return null;
            }
            return tracks;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves a file URL for a track with the current token and 7-second timeouts. Returns the
     * reply's url field, or null on any network or JSON error, and never re-authenticates.
     */
    public static String getDownloadUrl(long trackId) {
        try {
            StringBuilder builder = new StringBuilder(DOWNLOAD_URL);
            builder.append("?").append("id=").append(trackId);
            builder.append("&").append("access_token=").append(accessToken);
            URL link = new URL(builder.toString());
            URLConnection urlConnection = link.openConnection();
            urlConnection.setConnectTimeout(7000);
            urlConnection.setReadTimeout(7000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            JSONObject data = new JSONObject(response.toString());
            return data.get("url").toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns parsed tracks, or null when no token can be obtained or the request fails. Connect
     * and read timeouts are 10 seconds each.
     */
    public static ArrayList search(String searchString, int searchPage) {
        lastQuery = searchString;
        lastPage = searchPage;
        try {
            if (!accessToken.equals("") || authenticate()) {
                // The query is URL-encoded as UTF-8 so spaces and non-ASCII letters survive in the
                // query string; "a b" becomes "a+b".
                String encodedQuery = URLEncoder.encode(searchString, "UTF-8");
                StringBuilder builder = new StringBuilder(SEARCH_URL);
                builder.append("?").append("query=").append(encodedQuery);
                builder.append("&").append("page=").append(searchPage);
                builder.append("&").append("access_token=").append(accessToken);
                URL link = new URL(builder.toString());
                URLConnection urlConnection = link.openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                return parseTracks(response.toString());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
