/*
 * Robolectric tests for MyApp's startup, extraction of bundled files, loading of ROM and ad data,
 * and click sound, driven through MyApp's static methods and fields. Each test gets the
 * already-started app and works in its external files directory. Those statics persist across
 * tests, so start records the default ROM fields and clears the ad settings, and restore puts the
 * fields back and stops any local server. Download tests serve a fixed body from a loopback
 * HttpServer and idle the main looper until Volley reports the request finished.
 */
package com.prirorel.fighters2004.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.ads.networks.AdmobAds;
import com.ads.networks.AdsNetworks;
import com.ads.networks.FbAds;
import com.android.volley.RequestQueue;
import com.prirorel.fighters2004.Models.RomRecyclerModel;
import com.prirorel.fighters2004.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    /**
     * Two ROM entries plus both ad networks enabled with their ids; assertServedData expects
     * exactly these values.
     */
    static final String DATA = "{\"ads\": {\"admob\": true, \"interstitialAdmob\": \"admob-id\","
            + " \"facebook\": true, \"interstitialFacebook\": \"fb-id\"}, \"moreRoms\": ["
            + "{\"rImg\": \"i1\", \"rTitle\": \"First\", \"rSize\": \"s1\", \"rUrl\": \"u1\", \"rName\": \"n1\"},"
            + "{\"rImg\": \"i2\", \"rTitle\": \"Second\", \"rSize\": \"s2\", \"rUrl\": \"u2\", \"rName\": \"n2\"}]}";

    MyApp app;
    File dir;
    String[] defaults;
    HttpServer server;

    @Before
    public void start() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        // Directory where the tests expect the extracted files and the saved jsonData.json.
        dir = app.getExternalFilesDir("");
        // MyApp's statics outlive a test: each test puts the defaults back
        defaults = new String[] {MyApp.rImg, MyApp.rTitle, MyApp.rSize, MyApp.rUrl, MyApp.rName};
        // Cleared so assertServedData cannot pass on values left by an earlier test.
        AdsNetworks.admobState = AdsNetworks.facebookState = false;
        AdmobAds.interstitialAdmob = FbAds.interstitialFacebook = null;
    }

    @After
    public void restore() {
        MyApp.rImg = defaults[0];
        MyApp.rTitle = defaults[1];
        MyApp.rSize = defaults[2];
        MyApp.rUrl = defaults[3];
        MyApp.rName = defaults[4];
        // Delay 0 stops the server at once, freeing its port for the next test.
        if (server != null) server.stop(0);
    }

    @Test
    public void startKeepsTheDefaultRom() {
        // App startup has already run before the test body, so the list holds only the single
        // default entry.
        assertEquals(1, MyApp.romArrayList.size());
        assertEquals("https://www.rom-files.example/GoldenAxeTheRevenge/roms/ga2u.jpg"
                + " Golden Axe: The Revenge of Death Adder File Size 7,681 mb"
                + " https://www.rom-files.example/GoldenAxeTheRevenge/roms/ga2u.zip ga2u.zip",
                text(MyApp.romArrayList.get(0)));
    }

    @Test
    public void startExtractsTheBundledFilesOnce() throws Exception {
        File extracted = new File(dir, "roms/readme.txt");
        assertEquals("Bundled files placeholder\n", read(extracted));
        assertTrue(new File(dir, "saves/dont-delete-1.0.bin").exists());

        // The marker stays in place, so unzip is expected to skip extraction and leave the deleted
        // file missing.
        extracted.delete();
        app.unzip();
        assertFalse(extracted.exists());
    }

    @Test
    public void extractionThatStopsPartwayIsRetried() throws Exception {
        File extracted = new File(dir, "roms/readme.txt");
        File marker = new File(dir, "saves/dont-delete-1.0.bin");
        extracted.delete();
        marker.delete();
        // a folder where the file goes stops the extraction partway
        extracted.mkdir();
        app.unzip();
        // A failed extraction must not write the marker, so the next call retries.
        assertFalse(marker.exists());

        // Deleting the now-empty directory clears the block, and the retry restores the file.
        extracted.delete();
        app.unzip();
        assertEquals("Bundled files placeholder\n", read(extracted));
    }

    @Test
    public void savedDataSetsTheListAndAds() throws Exception {
        Files.write(new File(dir, "jsonData.json").toPath(), DATA.getBytes(StandardCharsets.UTF_8));
        MyApp.localeJson();
        assertServedData();
    }

    @Test
    public void savedDataWithoutRomsKeepsTheList() throws Exception {
        // Putting null removes the moreRoms key, leaving only the ads section in the saved file.
        String ads = new JSONObject(DATA).put("moreRoms", null).toString();
        Files.write(new File(dir, "jsonData.json").toPath(), ads.getBytes(StandardCharsets.UTF_8));
        MyApp.localeJson();
        assertEquals(1, MyApp.romArrayList.size());
        assertEquals(defaults[1], MyApp.romArrayList.get(0).rTitle);
    }

    @Test
    public void downloadSavesAndLoadsTheData() throws Exception {
        // The response wraps DATA under jsonData, and only the inner object is expected on disk;
        // both sides are re-serialised through JSONObject before comparing.
        download(200, "{\"jsonData\": " + DATA + "}");
        JSONObject saved = new JSONObject(read(new File(dir, "jsonData.json")));
        assertEquals(new JSONObject(DATA).toString(), saved.toString());
        assertServedData();
    }

    @Test
    public void downloadErrorChangesNothing() throws Exception {
        // A 500 response must neither write the file nor change the default list.
        download(500, "{}");
        assertFalse(new File(dir, "jsonData.json").exists());
        assertEquals(1, MyApp.romArrayList.size());
    }

    @Test
    public void soundEffectPlaysTheClick() {
        // The shadow player needs media info for a data source before accepting it; here the click
        // lasts 30 ms and is ready without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.click), new ShadowMediaPlayer.MediaInfo(30, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        // Captures the player that soundEffect creates internally, which the test otherwise cannot
        // reach.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        MyApp.soundEffect(app);
        assertTrue(created[0].isPlaying());
        // the player is released once the click ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
    }

    // Serves body from this machine, points urljson at it and waits until Volley has delivered.
    void download(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        MyApp.urljson = "http://127.0.0.1:" + server.getAddress().getPort() + "/data.json";
        boolean[] finished = new boolean[1];
        // Matching on the URL ignores other requests; |= keeps the flag true once set.
        MyApp.queue.addRequestEventListener((request, event) -> finished[0] |=
                event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().equals(MyApp.urljson));
        MyApp.callJson();
        // Up to 200 passes of 25 ms, about 5 seconds; each pass idles the main looper so work
        // Volley posts there can run.
        for (int i = 0; i < 200 && !finished[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished[0]);
    }

    void assertServedData() {
        assertEquals(2, MyApp.romArrayList.size());
        assertEquals("i1 First s1 u1 n1", text(MyApp.romArrayList.get(0)));
        assertEquals("i2 Second s2 u2 n2", text(MyApp.romArrayList.get(1)));
        assertTrue(AdsNetworks.admobState && AdsNetworks.facebookState);
        assertEquals("admob-id", AdmobAds.interstitialAdmob);
        assertEquals("fb-id", FbAds.interstitialFacebook);
    }

    /**
     * Joins the fields with spaces in constructor order so one assertion checks a whole entry; for
     * example the first entry of DATA gives "i1 First s1 u1 n1".
     */
    static String text(RomRecyclerModel rom) {
        return rom.rImg + " " + rom.rTitle + " " + rom.rSize + " " + rom.rUrl + " " + rom.rName;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
