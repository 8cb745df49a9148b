/*
 * Application start-up sets up push messaging, a one-entry default list of ROM cards and a Volley
 * queue, and extracts a bundled raw zip into the app's external files folder once. callJson
 * fetches remote JSON, and its success handler saves the "jsonData" object as jsonData.json in
 * that folder and then calls localeJson. localeJson reads that saved copy, sets the ad network
 * switches and interstitial ids, and rebuilds romArrayList from "moreRoms". Both static methods
 * depend on offlineJsonPath and queue, so they work only after onCreate has set them.
 */
package com.prirorel.fighters2004.Application;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.ads.networks.AdmobAds;
import com.ads.networks.AdsNetworks;
import com.ads.networks.FbAds;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prirorel.fighters2004.Models.RomRecyclerModel;
import com.prirorel.fighters2004.R;
import com.onesignal.OneSignal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends Application {

    // ONESIGNAL_APP_ID
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    // json url
    static String urljson = "https://www.json-host.example/roms/data.json";
    /**
     * Set in onCreate; String.valueOf turns a null result from getExternalFilesDir into the text
     * "null" instead of throwing.
     */
    static File offlineJsonPath;

    // Default rom variables
    public static String rImg = "https://www.rom-files.example/GoldenAxeTheRevenge/roms/ga2u.jpg";
    /**
     * Defaults for the single card added in onCreate; localeJson overwrites these static fields
     * with each entry it reads, so after a load they hold the last "moreRoms" entry.
     */
    public static String rTitle = "Golden Axe: The Revenge of Death Adder";
    public static String rSize = "File Size 7,681 mb";
    public static String rUrl = "https://www.rom-files.example/GoldenAxeTheRevenge/roms/ga2u.zip";
    public static String rName = "ga2u.zip";
    //end rom variables

    // ArrayList RomRecyclerModel
    public static ArrayList<RomRecyclerModel> romArrayList;

    // Volley request queue
    static RequestQueue queue;

    // onCreate
    @Override
    public void onCreate() {
        super.onCreate();

        // Folder for the offline json copy
        offlineJsonPath = new File(String.valueOf(this.getExternalFilesDir("")));

        // init OneSignal
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        //Rom recycler more rom fighters
        romArrayList = new ArrayList<>();
        // The list starts with this default card so it has one entry even when no saved JSON
        // exists yet, as on first launch before any download finishes.
        romArrayList.add(new RomRecyclerModel(rImg, rTitle, rSize, rUrl, rName));

        // Create request queue and unzip bundled files
        queue = Volley.newRequestQueue(this);
        // Runs synchronously before the network request is queued; on later launches the marker
        // file makes it return at once.
        unzip();

        // call json function
        callJson();
        // The request in callJson completes asynchronously, so this call reads the copy saved on
        // an earlier launch. When the response arrives, the listener saves the new copy and calls
        // localeJson again. On first launch the FileNotFoundException is caught and the default
        // card remains.
        localeJson();
    }

    // callJson function
    public static void callJson() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, urljson, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without "jsonData" throws JSONException, which skips both
                            // the save and the reload.
                            JSONObject jsonObject = response.getJSONObject("jsonData");

                            try {
                                //  string_json Convert JSON object to String
                                String jsonText = jsonObject.toString();

                                //  file jsonData.json
                                File file = new File(offlineJsonPath + "/jsonData.json");

                                // FileWriter truncates any earlier copy; if writing fails, the
                                // IOException is caught and localeJson still runs on whatever file
                                // is left.
                                FileWriter fileWriter = new FileWriter(file);
                                BufferedWriter bufWriter = new BufferedWriter(fileWriter);
                                bufWriter.write(jsonText);
                                bufWriter.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //call localeJson
                            localeJson();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors change nothing, so the ad settings and list keep whatever the last
            // localeJson call loaded.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // With caching off, every call goes to the network instead of returning a stored Volley
        // response.
        request.setShouldCache(false);

        // Add JsonObjectRequest to the RequestQueue
        queue.add(request);
    }

    //localeJson
    public static void localeJson() {
        try {
            File file = new File(offlineJsonPath + "/jsonData.json");
            FileReader fileReader = new FileReader(file);
            BufferedReader bufReader = new BufferedReader(fileReader);
            StringBuilder sb = new StringBuilder();
            String line = bufReader.readLine();
            while (line != null) {
                // Lines are rejoined with newlines, which JSON parsing treats as whitespace, so
                // the text parses the same as what callJson wrote.
                sb.append(line).append("\n");
                line = bufReader.readLine();
            }
            bufReader.close();

            //  json String json_string
            String json_string = sb.toString();

            JSONObject jsonObj = new JSONObject(json_string);
            // If "ads" or any of its four keys is missing, the JSONException is thrown before
            // romArrayList is cleared, so the previous list survives.
            JSONObject jsonObject = jsonObj.getJSONObject("ads");

            //Ads variables
            AdsNetworks.admobState = jsonObject.getBoolean("admob");
            AdmobAds.interstitialAdmob = jsonObject.getString("interstitialAdmob");

            AdsNetworks.facebookState = jsonObject.getBoolean("facebook");
            FbAds.interstitialFacebook = jsonObject.getString("interstitialFacebook");

            // get more rom json array data
            JSONArray jsonarray = jsonObj.getJSONArray("moreRoms");
            // Once the list is cleared, a bad entry partway through stops the loop and leaves only
            // the entries parsed before it; an empty "moreRoms" array leaves the list empty.
            romArrayList.clear();
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject mObject = jsonarray.getJSONObject(i);
                //Rom data Array
                rImg = mObject.getString("rImg");
                rTitle = mObject.getString("rTitle");
                rSize = mObject.getString("rSize");
                rUrl = mObject.getString("rUrl");
                rName = mObject.getString("rName");
                romArrayList.add(new RomRecyclerModel(rImg, rTitle, rSize, rUrl, rName));
            }


        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }


    public void unzip() {
        try {
            String extPath = String.valueOf(this.getExternalFilesDir(""));
            final File unzippedMarker = new File(extPath + File.separator + "saves/dont-delete-1.0.bin");
            if (!unzippedMarker.exists()) {
                // The marker's existence is what skips extraction on later launches. It is created
                // after the last entry is written, so an extraction that stops partway is retried.
                final InputStream is = this.getResources().openRawResource(R.raw.files);//files.zip equivalent in raw folder
                final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));//zip folder in raw is unzipped here
                // The same 48 KiB buffer is reused for every entry, and the output stream gets a
                // matching buffer size.
                final byte[] buffer = new byte[49152];
                ZipEntry ze;//file or folder
                // Entries are handled in stream order. A file whose parent folder does not exist
                // and was not made by an earlier directory entry makes FileOutputStream throw,
                // which ends extraction without creating the marker.
                while ((ze = zis.getNextEntry()) != null) {
                    String filename = ze.getName();//file name or folder name
                    if (!ze.isDirectory()) {// if its not a folder
                        String prefix = extPath + File.separator;// target folder
                        filename = prefix + filename;
                        FileOutputStream fout = new FileOutputStream(filename);// put file inside this folder
                        BufferedOutputStream out = new BufferedOutputStream(fout, 49152);
                        int size;
                        // read returns -1 at the end of the current entry, not the whole zip, so
                        // this loop copies exactly one file.
                        while ((size = zis.read(buffer, 0, 49152)) != -1) {
                            out.write(buffer, 0, size);
                        }
                        out.flush();
                        out.close();
                    } else {
                        // if its an folder
                        File fmd = new File(extPath + File.separator + ze.getName());
                        String canonicalPath = fmd.getCanonicalPath();
                        // getCanonicalPath resolves ".." segments, so a directory entry such as
                        // "../x" resolves outside extPath and aborts extraction.
                        boolean valid = canonicalPath.startsWith(extPath);
                        if (!valid) throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath));
                        fmd.mkdirs();// create all folders
                    }
                }
                zis.close();//close zip file
                // mkdirs creates the marker path itself as a directory, along with the saves
                // folder, and the exists() check above is true for it on later launches.
                unzippedMarker.mkdirs();unzippedMarker.createNewFile();
            }
        } catch (Exception e) {
            // Handle Exception
            e.printStackTrace();
        }
    }

    // sound effect
    public static void soundEffect(Context context) {
        MediaPlayer mp = MediaPlayer.create(context, R.raw.click);
        // Each click creates its own player, which is released once playback ends, so rapid clicks
        // play overlapping sounds.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

}// end Application
