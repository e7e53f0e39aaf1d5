package cz.nordevio.adamviewer.util;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Picasso that loads images also from servers whose certificates it cannot verify
 */
public class PicassoTrustAll {

    private static Picasso mInstance = null;

    private PicassoTrustAll() {
    }

    public static Picasso getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new TrustAllDownloader(context.getApplicationContext()))
                    .build();
        }
        return mInstance;
    }

    private static class TrustAllDownloader extends UrlConnectionDownloader {

        private SSLSocketFactory socketFactory;

        TrustAllDownloader(Context context) {
            super(context);
            try {
                TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }};
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAllCerts, new SecureRandom());
                socketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                AdamLog.e("PicassoTrustAll", "Could not set up the trusting SSL context: " + e.getMessage());
            }
        }

        @Override
        protected HttpURLConnection openConnection(Uri path) throws IOException {
            HttpURLConnection connection = super.openConnection(path);
            if (connection instanceof HttpsURLConnection && socketFactory != null) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                https.setSSLSocketFactory(socketFactory);
                https.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }
            return connection;
        }
    }
}
