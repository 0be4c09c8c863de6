/*
 * Talks to the app's backend over HTTP with the application's RestTemplate, attaching basic-auth
 * credentials and a device header to every request it builds. The constructor registers the
 * instance on the application event bus, so posted LoadComponentEvent and UploadImageEvent objects
 * reach the two handlers, which answer by posting the fetched metadata or the upload result back
 * onto the same bus. Project specifications are cached in the Paper book "global" and fetched
 * again only when online and either a reload is asked for or nothing is cached. Network failures
 * are logged and swallowed: an upload failure posts nothing, a metadata failure yields null.
 */
package de.lorvenix.gba.services;

import android.util.Log;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.UploadImageEvent;
import de.lorvenix.gba.event.UploadImageResult;
import de.lorvenix.portal.dto.ProjectMetadata;
import de.lorvenix.portal.dto.ProjectSpecification;

import io.paperdb.Paper;

import java.util.Collections;
import java.util.Locale;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class DataServiceImpl {

    /**
     * Path segment placed between the server URL and the app group id when
     * loadProjectSpecification builds its request URL.
     */
    private static final String PATH_PROJECT_SPEC = "configureV2/";

    private GbaApplication context;

    private DataStore dataStore;

    /**
     * Starts as the app group id and is overwritten with the specification's id after each
     * successful network load.
     */
    private String appId;

    private RestTemplate restTemplate;


    /**
     * Constructor.
     */
    public DataServiceImpl(GbaApplication context) {
        super();
        this.context = context;
        this.dataStore = context.getStore();
        this.appId = context.getAppGroupId();
        this.restTemplate = context.getRestTemplate();
        // From here on the handlers below receive events posted anywhere on the application bus;
        // nothing in this class unregisters the instance.
        context.getEventBus().register(this);
    }

    /**
     * Generic component loading using a LoadComponentEvent
     * Actual it supports
     * - ProjectMetadata
     *
     **/
    public void onEventAsync(LoadComponentEvent event) {
        // Only ProjectMetadata requests are answered; any other componentType falls through and
        // nothing is posted, while a failed load still posts null.
        if (event.componentType.equals(ProjectMetadata.class)) {
            ProjectMetadata meta = getActiveProjectMetaData();
            context.getEventBus().post(meta);
            return;
        }
    }

    /**
     * Uploads the image with its texts as a multipart form and posts the server's UploadImageResult.
     */
    public void onEventAsync(UploadImageEvent event) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
        form.add("file", new FileSystemResource(event.file));
        form.add("title", event.title);
        form.add("comment", event.comment);
        form.add("contact", event.contact);
        form.add("uploaderComponentId", event.uploaderComponentId);
        form.add("componentRef", event.componentRef);
        // The index travels as its decimal string, for example 2 is sent as "2".
        form.add("recipientIndex", String.valueOf(event.recipientIndex));
        // lat gates both coordinates, so lng is added whenever lat is set.
        if (event.lat != null) {
            form.add("lat", String.valueOf(event.lat));
            form.add("lng", String.valueOf(event.lng));
        }
        HttpHeaders headers = getHttpSecurityCredentials();
        // The shared headers ask for a JSON answer; switching the content type to multipart makes
        // the form map go out as separate parts, with the file part read from disk.
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        try {
            ResponseEntity<UploadImageResult> response = restTemplate.exchange(context.getServerUrl() + "uploadImage", HttpMethod.POST,
                    new HttpEntity<Object>(form, headers), UploadImageResult.class);
            context.getEventBus().post(response.getBody());
        } catch (Throwable t) {
            // Any failure is only logged, so no UploadImageResult is posted for this event.
            Log.e(DataServiceImpl.class.getSimpleName(), t.getLocalizedMessage(), t);
        }
    }

    /**
     * Builds fresh headers on every call: HTTP basic auth from the application's user and app
     * password, a Device header with the device id, and application/json as the only accepted
     * type.
     */
    private HttpHeaders getHttpSecurityCredentials() {
        HttpHeaders headers = new HttpHeaders();
        String user = context.getUser();
        String pass = context.getAppPassword();
        HttpAuthentication authHeader = new HttpBasicAuthentication(user, pass);
        headers.setAuthorization(authHeader);
        headers.add("Device", context.getDeviceId());
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        return headers;
    }

    /**
     * Loads the active project meta data.
     *
     * @return the active project meta data, or null if loading failed
     */
    public ProjectMetadata getActiveProjectMetaData() {
        ProjectMetadata metadata = null;
        // get from live service
        HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
        try {
            ResponseEntity<ProjectMetadata> response = restTemplate
                    .exchange(context.getServerUrl() + "currentApp", HttpMethod.GET, request, ProjectMetadata.class);
            metadata = response.getBody();
        } catch (Throwable e) {
            // The exception is logged and metadata stays null, which is what the caller receives.
            Log.e("error loading active project ", e.getLocalizedMessage(), e);
        }


        return metadata;
    }

    /**
     * Get ProjectSpecification
     *
     * This method may return cached data unless it is reloaded from the network.
     *
     * @return ProjectSpecification object
     */
    public ProjectSpecification loadProjectSpecification(boolean reloadFromNetwork) {
        ProjectSpecification spec = null;
        // The cached copy is read first, stored under the key "ProjectSpecification", defaulting
        // to null when nothing is stored.
        spec = Paper.book("global").read(ProjectSpecification.class.getSimpleName(), null);
        // Check if we are online and may load from server

        if (context.weAreOnline() && (reloadFromNetwork || spec == null)) {
                final HttpEntity<Object> request = new HttpEntity<Object>(getHttpSecurityCredentials());
                // With the default locale German/Germany the URL ends in the group id, a slash and
                // "de_DE".
                String url = context.getServerUrl() + PATH_PROJECT_SPEC + context.getAppGroupId() + "/" + Locale.getDefault();
            try {
                ResponseEntity<ProjectSpecification> response = restTemplate.exchange(url, HttpMethod.GET, request, ProjectSpecification.class);
                spec = response.getBody();
                appId = spec.getId();
                // Overwriting the cache here lets a later call with reloadFromNetwork false return
                // this copy.
                Paper.book("global").write(ProjectSpecification.class.getSimpleName(), spec);
            } catch (Throwable t) {
                // On failure the spec read from the cache earlier, possibly null, is returned.
                Log.e(DataServiceImpl.class.getSimpleName(), t.getLocalizedMessage(), t);
            }
        }
        return spec;
    }


}
