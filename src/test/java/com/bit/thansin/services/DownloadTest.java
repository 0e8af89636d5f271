/*
 * Exercises the download services directly: each service is built with Robolectric and
 * onHandleIntent is called with the extras the talent video screen sends. One FileDownloadService
 * instance handles three downloads in a row: a successful one, a missing file, and a chunked reply
 * from a local com.sun HttpServer. After each, the test checks the text of the first notification,
 * because a stale "completed" text would be wrong after the failure. Then FileDownloadServiceVideo
 * receives an AudioEntity, and the test waits for the database to mark the song downloaded and
 * bought. The services write to external storage under "thansin/".
 */
package com.bit.thansin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bit.thansin.Screens;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.fragments.DetailTest;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import standin.StandInServer;

/** D7 plain downloads: a talent video's file (FileDownloadService) and its song (FileDownloadServiceVideo → FileDownloadAUDIO). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void aTalentVideoAndItsSongDownloadAsTheTalentScreenAsks() throws Exception {
        StandInServer server = Screens.server();
        DetailTest.freshDatabase();
        // the intents the talent video screen's two download buttons send
        Intent video = new Intent(Screens.app(), FileDownloadService.class);
        video.putExtra("DOWNLOAD_URL", server.file("video_3001.mp4"));
        video.putExtra("DESTINATION_PATH", Environment.getExternalStorageDirectory().toString() + "/thansin/");
        video.putExtra("SONG_NAME", "Shwe Yin (cover)");
        video.putExtra(FileDownloadService.songIdExtra, "3001");
        video.putExtra(FileDownloadService.isVideoExtra, true);
        FileDownloadService plain = Robolectric.buildService(FileDownloadService.class, video).create().get();
        // Runs on the test thread, so the file and its notification exist when the call returns.
        plain.onHandleIntent(video);
        // The file name is the song name followed by the song id and ".mp4".
        assertTrue(new File(Environment.getExternalStorageDirectory(), "thansin/Shwe Yin (cover)3001.mp4").length() > 0);
        NotificationManager notifications = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Download completed!", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence("android.text").toString());
        // the same service then takes a queued download that fails: an error notice, not the earlier one's "completed"
        plain.onHandleIntent(new Intent(video).putExtra("DOWNLOAD_URL", server.file("missing.mp4")));
        assertEquals("Try again!", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence("android.text").toString());
        // a video host that sends the file without its length (chunked) ends in the completed notice too
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A response length of 0 makes HttpServer use chunked encoding and send no
                // Content-Length.
                exchange.sendResponseHeaders(200, 0);
                // Sends 5000 bytes of data in the body.
                exchange.getResponseBody().write(new byte[5000]);
                exchange.close();
            }
        });
        host.start();
        try {
            plain.onHandleIntent(new Intent(video).putExtra("DOWNLOAD_URL",
                    "http://127.0.0.1:" + host.getAddress().getPort() + "/video_3001.mp4"));
        } finally {
            // Stopped in finally, so the port is released even if the service throws.
            host.stop(0);
        }
        assertEquals("Download completed!", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence("android.text").toString());

        AudioEntity song = new AudioEntity();
        song.active = 1;
        song.artist = "Ko Zaw";
        song.audioTitle = "Shwe Yin (cover)";
        song.audioUniqIdx = "3001";
        song.duration = "03:40";
        // fileName is the name that isAudioFileExists looks for below.
        song.fileName = "Shwe Yin (cover)";
        // sampleLink points at the server's audio file.
        song.sampleLink = server.file("audio_3001.mp3");
        song.idx = "3001";
        song.thumb = "";
        song.price = "Free";
        Intent audio = new Intent(Screens.app(), FileDownloadServiceVideo.class);
        audio.putExtra("DOWNLOAD_BOOK_INFO", song);
        FileDownloadServiceVideo service = Robolectric.buildService(FileDownloadServiceVideo.class, audio).create().get();
        service.onHandleIntent(audio);
        final AudioDao dao = new AudioDao(DatabaseHelper.getInstance(Screens.app()));
        // This service passes the song on to FileDownloadAUDIO, so the download completes
        // asynchronously. The test polls the database for up to 15 s.
        Screens.waitFor(() -> dao.isDownloaded("3001"), 15000);
        assertTrue(Util.isAudioFileExists(Screens.app(), "Shwe Yin (cover)"));
        // The downloaded song is stored with buy set to 1, even though its price is "Free".
        assertEquals(1, dao.getPurchasedOrDownloaded().get(0).buy);
    }
}
