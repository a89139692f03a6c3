/*
 * send starts a thread named "feedback" that runs post, so the caller returns at once and never
 * learns the outcome; post builds the body, opens a POST with ten-second connect and read
 * timeouts, writes the body and logs the status code, and logs any exception rather than throwing
 * it.
 */
package com.alterel.xcamera.stats.report;

import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.util.AppLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the user's feedback text and contact, form-encoded, to the app's feedback endpoint
 * (AppConfig.getFeedbackUrl) on a background thread.
 */
public class FeedbackSender {

    public void send(final String content, final String contact) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(content, contact);
            }
        }, "feedback").start();
    }

    private void post(String content, String contact) {
        HttpURLConnection connection = null;
        try {
            // Each value is encoded on its own, so an & or = in the text cannot split the form:
            // "a&b" goes as a%26b.
            byte[] body = ("content=" + URLEncoder.encode(content, "UTF-8")
                    + "&contact=" + URLEncoder.encode(contact, "UTF-8")).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(AppConfig.getFeedbackUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status, 500 included, is logged as sent.
            AppLog.info("feedback sent: HTTP " + connection.getResponseCode());
        } catch (Exception e) {
            AppLog.warn("feedback not sent: " + e);
        } finally {
            // connection stays null if building the body or the URL fails, so only an opened
            // connection is disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
