package com.jalvadex.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to resolve a latitude and longitude coordinate to address
 */
public class ReverseGeocode implements Runnable {
    private ReverseGeocodeListener listener;
    private GoogleReverseGeolocation gRev;
    private double lat, lon;
    private Context ctx;
    private Handler h;
    /**
     * Cap on addresses for both the Geocoder request and the Google fallback.
     */
    private final static int MaxResults = 4;

    /**
     * Reverse geo code constructor. This will be calling google geocode API if
     * {@link Geocoder#isPresent()} is false
     *
     * @param c    The Context
     * @param lati The latitude
     * @param longi The longitude
     */
    public ReverseGeocode(Context c, double lati, double longi, ReverseGeocodeListener listener) {
        ctx = c;
        lat = lati;
        lon = longi;
        this.listener = listener;
        // Binds to the constructing thread's Looper, so construct on the UI thread; every listener
        // call except onStart() is posted there.
        h = new Handler();
        gRev = new GoogleReverseGeolocation() {

            @Override
            protected void onError(final Exception e) {
                if (listener != null) {
                    h.post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }

            @Override
            protected void onDone() {
                if (listener != null) {
                    h.post(new Runnable() {

                        @Override
                        public void run() {
                            ArrayList<Address> allist = getAddresses();
                            // The fallback may return more than MaxResults; only the first four
                            // are passed on.
                            if (allist.size() > MaxResults) {
                                ArrayList<Address> nal = new ArrayList<Address>();
                                for (int i = 0; i < MaxResults; i++) {
                                    nal.add(allist.get(i));
                                }
                                listener.onLocationsFetched(nal);
                            } else
                                listener.onLocationsFetched(allist);
                        }
                    });
                }
            }
        };
    }

    /**
     * Start resovling the latitude and longitude. This will call
     * {@link ReverseGeocodeListener#onStart()} before the computation if the
     * listener is not null
     */
    public void start() {
        // onStart() runs synchronously on the caller's thread, before the worker thread starts.
        if (listener != null)
            listener.onStart();
        (new Thread(this)).start();
    }

    @Override
    public void run() {
        // Geocoder first; an empty result or any exception falls back to Google, so Geocoder
        // failures never reach onError().
        if (Geocoder.isPresent()) {
            try {
                Geocoder g = new Geocoder(ctx);
                // Blocking network call, hence the worker thread started in start().
                final List<Address> addresses = g.getFromLocation(lat, lon, MaxResults);
                if (!addresses.isEmpty()) {
                    if (listener != null) {
                        h.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onLocationsFetched(addresses);
                            }
                        });
                    }
                } else {
                    fetchFromGoogle();
                }
            } catch (Exception e) {
                fetchFromGoogle();
            }
        } else
            fetchFromGoogle();
    }

    /**
     * Fetch address from google geocode API
     */
    private void fetchFromGoogle() {
        gRev.fetchFor(lat, lon);
        // run() is called directly, so the Google request stays on this worker thread.
        gRev.run();
    }

    /**
     * The listener to listen for {@link ReverseGeocode} events
     */
    public interface ReverseGeocodeListener {

        /**
         * Called when the computation has started
         */
        public void onStart();

        /**
         * Called when error occurs while computing
         *
         * @param e The {@link Exception} that has occurred
         */
        public void onError(Exception e);

        /**
         * When the locations are fetched. This will be called in UI-Thread
         *
         * @param list      The list of addresses
         */
        public void onLocationsFetched(List<Address> list);
    }
}
