/*
 * An Android Application that builds the process-wide services once in onCreate and exposes them
 * through a static singleton: Paper storage, an EventBus, a Gson with a fixed date format, a
 * RestTemplate that converts with that Gson, the DataStore and the DataServiceImpl. It then
 * registers a fixed set of loader objects on the bus, so their onEvent methods receive later
 * posts. Server URL, credentials and group id come from string resources. The second device id and
 * the cached project specification come from Paper. The remaining fields are UI and mode flags
 * that screens set and read.
 */
package de.lorvenix.gba;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;
import de.lorvenix.R;
import de.lorvenix.gba.component.chat.ChatAccountLoader;
import de.lorvenix.gba.component.chat.ChatComponentLoader;
import de.lorvenix.gba.component.chat.InteractiveListEntryLoader;
import de.lorvenix.gba.component.loaders.AppTokenLoader;
import de.lorvenix.gba.component.loaders.BonusCampaignLoader;
import de.lorvenix.gba.component.loaders.ComponentActivator;
import de.lorvenix.gba.component.loaders.DSAWS_IDCardInstanceLoader;
import de.lorvenix.gba.component.loaders.DeviceInfoLoader;
import de.lorvenix.gba.component.loaders.ExtendedDeviceInfoLoader;
import de.lorvenix.gba.component.loaders.ImageNavigationComponentLoader;
import de.lorvenix.gba.component.loaders.ListComponentLoader;
import de.lorvenix.gba.component.loaders.MapComponentLoader;
import de.lorvenix.gba.component.loaders.PushHistoryComponentLoader;
import de.lorvenix.gba.component.loaders.PushNotificationComponentLoader;
import de.lorvenix.gba.component.loaders.ResourceUploadComponentLoader;
import de.lorvenix.gba.component.loaders.WLanAccessComponentLoader;
import de.lorvenix.gba.component.loaders.WLanAccessTokenLoader;
import de.lorvenix.gba.component.sportausweis.DSACardListLoader;
import de.lorvenix.gba.component.wikitude.WikitudeARComponentLoader;
import de.lorvenix.gba.services.DataServiceImpl;
import de.lorvenix.gba.services.DataStore;
import de.lorvenix.gba.utils.ImageLoader;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.AppColor;
import de.lorvenix.portal.dto.Beacon;
import de.lorvenix.portal.dto.ProjectSpecification;

import io.paperdb.Paper;

import java.util.Arrays;
import java.util.UUID;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Holds the app wide state: event bus, REST access, settings and the registered loaders.
 */
public class GbaApplication extends Application {

    /**
     * Set in onCreate, and null before that. AbstractComponentLoader's constructor and
     * getTellavioAPI read it, so they depend on onCreate having run.
     */
    private static GbaApplication instance;

    private EventBus eventBus;
    private Gson gson;
    private RestTemplate restTemplate;
    private DataStore store;
    private DataServiceImpl dataService;
    private int appColor;
    private AppColor appColorDTO;
    private int screenWidth;
    private int screenHeight;
    private View globalProgress;
    private boolean adminMode;
    private boolean restart;
    private boolean activityStarted;
    private boolean appSwitchEnabled;

    public static GbaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the loaders built below reach the application through
        // getInstance.
        instance = this;
        // Paper must be initialised before any read or write, including those in getDeviceId_2,
        // getAppId and findBeaconById.
        Paper.init(this);
        eventBus = EventBus.builder().build();
        // The pattern includes milliseconds and a numeric zone offset. The same instance serves
        // both the RestTemplate below and the Retrofit client.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        restTemplate = new RestTemplate();
        // Spring tries converters in list order and uses the first that handles the type: form
        // data, then plain strings, then JSON through the shared Gson.
        restTemplate.setMessageConverters(Arrays.<HttpMessageConverter<?>>asList(new FormHttpMessageConverter(),
                new StringHttpMessageConverter(), new GsonHttpMessageConverter(gson)));
        store = new DataStore();
        dataService = new DataServiceImpl(this);

        // Created only after restTemplate exists, because AbstractComponentLoader's constructor
        // copies it. DeviceInfoLoader's constructor also sets its static INSTANCE here, which
        // SplashScreen relies on.
        Object[] loaders = {new AppTokenLoader(), new ExtendedDeviceInfoLoader(), new DeviceInfoLoader(),
                new ImageNavigationComponentLoader(), new PushHistoryComponentLoader(),
                new PushNotificationComponentLoader(), new ResourceUploadComponentLoader(),
                new WLanAccessComponentLoader(), new WLanAccessTokenLoader(), new ChatAccountLoader(),
                new ChatComponentLoader(), new InteractiveListEntryLoader(), new DSACardListLoader(),
                new WikitudeARComponentLoader(), new ComponentActivator(), new MapComponentLoader(),
                new ListComponentLoader(), new BonusCampaignLoader(), new DSAWS_IDCardInstanceLoader()};
        // The loaders are never unregistered, so they receive matching events for as long as the
        // process lives. Unlike in GbaFragment, an EventBusException is not caught here.
        for (Object loader : loaders) {
            eventBus.register(loader);
        }
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public Gson getGson() {
        return gson;
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public DataStore getStore() {
        return store;
    }

    public DataServiceImpl getDataService() {
        return dataService;
    }

    public int getAppColor() {
        return appColor;
    }

    public void setAppColor(int appColor) {
        this.appColor = appColor;
    }

    public void setAppColorDTO(AppColor appColorDTO) {
        this.appColorDTO = appColorDTO;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setGlobalProgress(View globalProgress) {
        this.globalProgress = globalProgress;
    }

    /**
     * Does nothing until an activity hands over its view through setGlobalProgress. GONE also
     * frees the view's layout space. The call touches a View, so callers run it on the main
     * thread, as PushNotificationFragment does.
     */
    public void showGlobalProgress(boolean show) {
        if (globalProgress != null) {
            globalProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isAdminMode() {
        return adminMode;
    }

    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    public boolean isRestart() {
        return restart;
    }

    public void setRestart(boolean restart) {
        this.restart = restart;
    }

    public boolean isActivityStarted() {
        return activityStarted;
    }

    public void setActivityStarted(boolean activityStarted) {
        this.activityStarted = activityStarted;
    }

    public boolean isAppSwitchEnabled() {
        return appSwitchEnabled;
    }

    public String getAppIconUrl() {
        return null;
    }

    public String getServerUrl() {
        return getString(R.string.server_url);
    }

    /**
     * A second server whose pages get the app's cookies too; none when the setting is empty.
     */
    public String getTrustedServer() {
        String trustedServer = getString(R.string.trusted_server);
        return StringUtils.isBlank(trustedServer) ? null : trustedServer;
    }

    /**
     * This is Android's per-device id from secure settings. It differs from getDeviceId_2, which
     * is the value the request headers carry.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The id the server registers this installation under, created once and kept in Paper.
     */
    public String getDeviceId_2() {
        // Reads the default Paper book. On a fresh install the first call generates a random UUID
        // and stores it, so later calls and restarts return the same value until the app data is
        // cleared.
        String deviceId = Paper.book().read("deviceId_2");
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            Paper.book().write("deviceId_2", deviceId);
        }
        return deviceId;
    }

    public boolean weAreOnline() {
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public String getAppVersion() {
        try {
            // Returns the manifest versionName. Any failure yields an empty string instead of an
            // exception.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * The id of the loaded project specification; the app group id until one is loaded.
     */
    public String getAppId() {
        // The key is the simple class name, "ProjectSpecification", in the "global" book. The
        // specification is read again on every call.
        ProjectSpecification spec = Paper.book("global").read(ProjectSpecification.class.getSimpleName(), null);
        return spec != null ? spec.getId() : getAppGroupId();
    }

    public String getAppGroupId() {
        return getString(R.string.app_group_id);
    }

    public String getUser() {
        return getString(R.string.app_user);
    }

    public String getAppPassword() {
        return getString(R.string.app_password);
    }

    public void showToast(Context context, String text, int gravity) {
        // Uses LENGTH_LONG with the given gravity and zero x and y offsets.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public ImageLoader getImageLoader() {
        // Returns a new ImageLoader on each call; nothing is cached here.
        return new ImageLoader();
    }

    /**
     * Reads the stored specification, scans its beacons in order and returns the first with an
     * equal id. It returns null when no specification or no beacon list is stored, or when nothing
     * matches.
     */
    public Beacon findBeaconById(String id) {
        ProjectSpecification spec = Paper.book("global").read(ProjectSpecification.class.getSimpleName(), null);
        if (spec != null && spec.getBeacons() != null) {
            for (Beacon beacon : spec.getBeacons()) {
                if (beacon.getId().equals(id)) {
                    return beacon;
                }
            }
        }
        return null;
    }
}
