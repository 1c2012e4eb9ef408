// Stands in for Google Play services on a device (map rendering, fused location, availability): Robolectric shadows.
// Use: @Config(shadows = {PlayServices.MapFragment.class, PlayServices.Map.class, PlayServices.Camera.class,
//   PlayServices.ApiClientBuilder.class, PlayServices.FusedLocation.class, PlayServices.Availability.class},
//   instrumentedPackages = {"com.google.android.gms.maps", "com.google.android.gms.common", "com.google.android.gms.internal.location"})
// The location handed back is the system property stub.location ("lat,lng"; empty = no fix), Paris by default.
package stubs.device;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

public final class PlayServices {
    private PlayServices() {
    }

    /** The map delivered last, as its shadow. */
    public static Map map() {
        return Map.last;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** An implementation of an interface answering every call with h, or with a default value. */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler h) {
        // Unlike the Play services classes, these interfaces do nothing beyond what h returns. An
        // unanswered primitive result comes back as false or zero.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            Object r = h == null ? null : h.invoke(p, m, a);
            Class<?> t = m.getReturnType();
            if (r != null || !t.isPrimitive() || t == void.class) {
                return r;
            }
            return t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == float.class ? (Object) 0f : (Object) 0L;
        });
    }

    /** A new instance through the one-argument constructor taking arg. */
    @SuppressWarnings("unchecked")
    static <T> T make(Class<T> type, Object arg) {
        try {
            for (Constructor<?> c : type.getDeclaredConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(arg)) {
                    c.setAccessible(true);
                    return (T) c.newInstance(arg);
                }
            }
            throw new IllegalStateException("no constructor for " + arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
    public static class MapFragment {
        @RealObject
        private SupportMapFragment real;
        private View shownIn;
        private GoogleMap map;

        /** As on a device, the map fragment hands back the same map while its view lives. */
        @Implementation
        public void getMapAsync(OnMapReadyCallback callback) {
            // No map is drawn, unlike Play services: the GoogleMap sits on a delegate that ignores
            // every call. A new one is made only when the fragment's view changes, and the
            // callback runs only once the main looper is idled.
            if (map == null || shownIn != real.getView()) {
                shownIn = real.getView();
                map = new GoogleMap(proxy(IGoogleMapDelegate.class, null));
            }
            post(() -> callback.onMapReady(map));
        }
    }

    /** Records markers, the camera (CameraPosition or LatLngBounds), UI settings and the my-location layer. */
    @Implements(value = GoogleMap.class, isInAndroidSdk = false)
    public static class Map {
        static Map last;
        public final List<Marker> markers = new ArrayList<>();
        public final java.util.Map<String, Object> ui = new HashMap<>();
        public Object camera;
        public boolean myLocation;
        private GoogleMap.OnMarkerClickListener markerListener;

        @Implementation
        protected void __constructor__(IGoogleMapDelegate delegate) {
            last = this;
        }

        @Resetter
        public static void reset() {
            last = null;
        }

        @Implementation
        public Marker addMarker(MarkerOptions options) {
            // Markers are only recorded, never drawn. Each one reports the position and title of
            // its options, and equals holds only for the same marker.
            Marker marker = make(Marker.class, proxy(zzt.class, (p, m, a) -> m.getReturnType() == LatLng.class ? options.getPosition()
                    : m.getReturnType() == String.class ? options.getTitle()
                    : m.getReturnType() == int.class ? System.identityHashCode(p)
                    : m.getReturnType() == boolean.class && a != null && a.length == 1 ? p == a[0] : null));
            markers.add(marker);
            return marker;
        }

        @Implementation
        public void clear() {
            markers.clear();
        }

        @Implementation
        public void moveCamera(CameraUpdate update) {
            camera = ObjectWrapper.unwrap(update.zzb());
        }

        @Implementation
        public void animateCamera(CameraUpdate update) {
            // Moves the camera at once, with no animation, unlike the real map.
            moveCamera(update);
        }

        @Implementation
        public UiSettings getUiSettings() {
            // Each call gives a new UiSettings backed by the shared ui map, so a value set through
            // one is read back through another. A setting never made reads as false.
            return make(UiSettings.class, proxy(IUiSettingsDelegate.class, (p, m, a) -> a != null ? ui.put(m.getName(), a[0]) : ui.get(m.getName())));
        }

        @Implementation
        public void setMyLocationEnabled(boolean enabled) {
            // Only records the flag. No location permission is checked, whereas the real map
            // throws a SecurityException without one.
            myLocation = enabled;
        }

        @Implementation
        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            markerListener = listener;
        }

        /** A tap on the marker, as the map reports it. */
        public boolean tap(Marker marker) {
            return markerListener.onMarkerClick(marker);
        }
    }

    /** Updates carry a CameraPosition (which, as on a device, refuses a null target) or the bounds. */
    @Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
    public static class Camera {
        @Implementation
        public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            return make(CameraUpdate.class, ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(target, zoom)));
        }

        @Implementation
        public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
            // The padding is ignored and only the bounds are kept. The real update leaves that
            // padding around the bounds.
            return make(CameraUpdate.class, ObjectWrapper.wrap(bounds));
        }
    }

    @Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
    public static class ApiClientBuilder {
        @RealObject
        private GoogleApiClient.Builder real;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        public GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks c) {
            callbacks.add(c);
            return real;
        }

        @Implementation
        public GoogleApiClient build() {
            return new Client(callbacks);
        }
    }

    /** A client that connects at once (onConnected posted on the main looper). */
    public static class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void connect() {
            // Connecting never fails here. The first call marks the client connected and posts
            // onConnected with a null bundle, and a disconnect before the looper runs cancels
            // those calls.
            if (!connected) {
                connected = true;
                post(() -> {
                    for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                        if (connected) {
                            c.onConnected(null);
                        }
                    }
                });
            }
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect() {
            connect();
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            // Returns null, where the real client returns a PendingResult.
            return null;
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) {
            return callbacks.contains(c);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.remove(c);
        }

        /**
         * Failure listeners are dropped and are never called.
         */
        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener l) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener l) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }

    @Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
    public static class FusedLocation {
        @Implementation
        public android.location.Location getLastLocation(GoogleApiClient client) {
            // The fix comes from the stub.location property, not the device. A value without a
            // comma, such as an empty one, gives null, as does a client that is not connected.
            String[] at = System.getProperty("stub.location", "48.8566,2.3522").split(",");
            if (!client.isConnected() || at.length < 2) {
                return null;
            }
            android.location.Location location = new android.location.Location("fused");
            location.setLatitude(Double.parseDouble(at[0].trim()));
            location.setLongitude(Double.parseDouble(at[1].trim()));
            return location;
        }
    }

    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class Availability {
        @Implementation
        public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
            // Completes at once. The real call may show a dialog to install or update Play
            // services.
            return Tasks.forResult(null);
        }
    }
}
