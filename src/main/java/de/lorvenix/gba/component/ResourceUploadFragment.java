/*
 * Lets the user take or pick a photo, fill in a title, contact and comment, optionally attach the
 * current position, and send it all as an UploadImageEvent on the event bus. The configuration
 * arrives as a ResourceUploadComponent event after onViewCreated requests it. That handler sets
 * labels, hints, background, scaling and compression settings, geotracking visibility and the
 * remembered contact. Camera and gallery results are scaled and compressed into image files, and
 * preview, validation, upload and cleanup all use the file lastImageFile resolves. Permission
 * requests go through EasyPermissions, and the granted events call openCamera or pickImage again.
 * The UploadImageResult event resets the form and saves the contact for next time.
 */
package de.lorvenix.gba.component;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.gba.event.CameraAccessGrantedEvent;
import de.lorvenix.gba.event.ExtStorageAccessGrantedEvent;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.event.RequestLocationEvent;
import de.lorvenix.gba.event.StopLocationTrackingEvent;
import de.lorvenix.gba.event.UploadImageEvent;
import de.lorvenix.gba.event.UploadImageResult;
import de.lorvenix.gba.utils.CameraHelper;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.component.ResourceUploadComponent;

import io.paperdb.Paper;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class ResourceUploadFragment extends GbaFragment {

    /**
     * The permission codes are passed to EasyPermissions; GALLERY_RESULT and CAMERA_RESULT are
     * passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int LOCATION_PERMISSION = 9865;
    static final int GALLERY_RESULT = 7654;
    static final int CAMERA_RESULT = 8976;
    public static final int CAMERA_PERMISSION = 9765;
    public static final int EXT_STORAGE_PERMISSION = 9665;
    private EditText contact;
    private String confirmMessage;
    private Switch checkSendPosition;
    private TextView labelCamera;
    private EditText comment;
    private EditText title;
    private ImageView previewImage;
    private FloatingActionButton uploadButton;
    private ResourceUploadComponent uploadComponent;
    private MenuItem helpMenuItem;
    private String helpPageUrl;
    private TextView labelGallery;
    private TextView checkSendLabel;
    private TextView uploadLabel;
    private ImageView backgroundImage;
    /**
     * Index into the component's recipient list, chosen in the recipient dialog. It stays 0 while
     * no choice is made and is not reset after an upload.
     */
    private int recipientIndex = 0;
    /**
     * Set by the LocationUpdateEvent handler and null until a fix arrives; the upload check
     * refuses to send while it is null and position sending is switched on.
     */
    private Double latitude = null;
    private Double longitude = null;

    /**
     * Defaults for scaling and compression, each overridden by a non-null value from the
     * component.
     */
    private Integer userScaleHeight = 900;
    private Integer userScaleWidth = 1200;
    private Integer userImageCompression = 90;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The progress indicator stays up until the component configuration event arrives.
        application.showGlobalProgress(true);
        backgroundImage = (ImageView) getView().findViewById(R.id.upload_background);
        previewImage = (ImageView) getView().findViewById(R.id.imagePreview);
        comment = (EditText) getView().findViewById(R.id.uploadImageComment);
        title = (EditText) getView().findViewById(R.id.uploadImageTitle);
        contact = (EditText) getView().findViewById(R.id.uploadImageContact);

        FloatingActionButton cameraButton = (FloatingActionButton) getView().findViewById(R.id.resource_upload_camera_button);
        cameraButton.setBackgroundTintList(ColorStateList.valueOf(application.getAppColor()));
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        });

        labelCamera = (TextView) getView().findViewById(R.id.resource_upload_label_camera);
        labelCamera.setTextColor(application.getAppColor());

        FloatingActionButton imageSelectGalleryButton = (FloatingActionButton) getView().findViewById(R.id.resource_upload_gallery_button);
        imageSelectGalleryButton.setBackgroundTintList(ColorStateList.valueOf(application.getAppColor()));

        imageSelectGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

        labelGallery = (TextView) getView().findViewById(R.id.resource_upload_label_gallery);
        labelGallery.setTextColor(application.getAppColor());



        checkSendPosition = (Switch) getView().findViewById(R.id.resource_upload_gps);
        // Toggling the switch starts or stops location tracking. Turning it off does not clear
        // latitude and longitude.
        checkSendPosition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestLocation();
                } else {
                    stopLocationTracking();
                }
            }
        });

        checkSendLabel = (TextView) getView().findViewById(R.id.resource_upload_gps_label);
        checkSendLabel.setTextColor(application.getAppColor());

        uploadLabel = (TextView) getView().findViewById(R.id.resource_upload_send_label);
        uploadLabel.setTextColor(application.getAppColor());

        uploadButton = (FloatingActionButton) getView().findViewById(R.id.uploadImageButton);
        uploadButton.setBackgroundTintList(ColorStateList.valueOf(application.getAppColor()));
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure: the image file exists,
                // then title, contact and comment are non-empty, then a position is known if GPS
                // is on.
                if (!lastImageFile().exists()) {
                    application.showToast(getActivity(), getString(R.string.resourceuploadfragment_select_image), Gravity.BOTTOM);
                } else if (StringUtils.isEmpty(title.getText().toString())) {
                    application.showToast(getActivity(), getString(R.string.resourceuploadfragment_insert_title), Gravity.BOTTOM);
                } else if (StringUtils.isEmpty(contact.getText().toString())) {
                    application.showToast(getActivity(), getString(R.string.resourceuploadfragment_insert_contact), Gravity.BOTTOM);
                } else if (StringUtils.isEmpty(comment.getText().toString())) {
                    application.showToast(getActivity(), getString(R.string.resourceuploadfragment_insert_comment), Gravity.BOTTOM);
                } else if (checkSendPosition.isChecked() && latitude == null) {
                    new MaterialDialog.Builder(getActivity()).content(R.string.resource_upload_gps_unknown).positiveText(R.string.default_ok).show();
                } else if (uploadComponent.getRecipients().size() > 1) {
                    new MaterialDialog.Builder(getActivity())
                            .title(uploadComponent.getRecipientChooserText())
                            .items(uploadComponent.getRecipients())
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    recipientIndex = which;
                                    doUpload();
                                    // Returning true accepts the selection.
                                    return true;
                                }
                            })
                            .build().show();
                } else {
                    doUpload();
                }
            }
        });

    }

    /**
     * Builds the event from the form fields and the loaded component; coordinates are attached
     * only when the switch is on.
     */
    private void doUpload() {
        UploadImageEvent evt = new UploadImageEvent(lastImageFile());
        evt.setComment(comment.getText().toString());
        evt.setTitle(title.getText().toString());
        evt.setContact(contact.getText().toString());
        evt.setUploaderComponentId(uploadComponent.getId());
        evt.setComponentRef(uploadComponent.getComponentRef());
        evt.setRecipientIndex(recipientIndex);
        if (checkSendPosition.isChecked()) {
            evt.setLat(latitude);
            evt.setLng(longitude);
        }
        application.showGlobalProgress(true);
        // The button stays disabled until UploadImageResult re-enables it, so the same file cannot
        // be sent twice meanwhile.
        uploadButton.setEnabled(false);
        application.getEventBus().post(evt);
    }

    private void pickImage() {
        // Without storage permission it requests it instead, and the ExtStorageAccessGrantedEvent
        // handler calls pickImage again.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = CameraHelper.createGalleryIntent(componentRef);
            application.setActivityStarted(true);
            startActivityForResult(intent, GALLERY_RESULT);
        } else {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.resourceuploadfragment_camera_rationale), EXT_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    private void openCamera() {
        // Needs both camera and storage permission. The new image file is handed to the camera app
        // as a FileProvider URI under the package's ".fileprovider" authority.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File lastfile = CameraHelper.createImageFile(componentRef);
            Uri contentUri = FileProvider.getUriForFile(getActivity(), application.getPackageName() + ".fileprovider", lastfile);
            Intent intent = CameraHelper.createCameraIntent(componentRef, contentUri);
            application.setActivityStarted(true);
            startActivityForResult(intent, CAMERA_RESULT);
        } else {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.resourceuploadfragment_camera_rationale), CAMERA_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void requestLocation() {
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            application.getEventBus().post(new RequestLocationEvent());
        } else {
            EasyPermissions.requestPermissions(getActivity(), "Um den aktuellen Standort zu übertragen, wird Zugriff auf den Standort benötigt", LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Called after the camera permission is granted; it does nothing if the fragment has been
     * detached.
     */
    public void onEventMainThread(CameraAccessGrantedEvent result) {
        if (isAdded()) {
            openCamera();
        }
    }

    public void onEventMainThread(ExtStorageAccessGrantedEvent result) {
        if (isAdded()) {
            pickImage();
        }
    }

    /**
     * Builds a File from the path that Paper returns for componentRef, passing "first.jpg" as the
     * other argument.
     */
    private File lastImageFile() {
        String name = Paper.get(componentRef, "first.jpg");
        return new File(name);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The preview is reloaded on every resume, which also covers returning from the camera or
        // gallery after onActivityResult has processed the image.
        if (lastImageFile().exists()) {
            Glide.with(this).load(lastImageFile()).into(previewImage);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the configuration for this componentRef; the answer is handled in
        // onEventMainThread(ResourceUploadComponent).
        application.getEventBus().post(new LoadComponentEvent(ResourceUploadComponent.class, componentRef));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The help item is created hidden and shown only once a component with a help URL is
        // loaded; invalidateOptionsMenu in the component handler triggers this check.
        if (uploadComponent != null && StringUtils.isNotEmpty(uploadComponent.getHtmlHelpUrl())) {
            helpMenuItem.setVisible(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        helpMenuItem = menu.add(getString(R.string.resourceuploadfragment_menu_info));
        helpMenuItem.setIcon(R.drawable.ic_info_outline_white_48dp);
        helpMenuItem.setCheckable(false);
        helpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        helpMenuItem.setVisible(false);
        helpMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the stored help URL in MapLinkActivity. Returning false does not consume
                // the click here.
                Intent intent = new Intent(getActivity(), MapLinkActivity.class);
                intent.putExtra("link", helpPageUrl);
                startActivityForResult(intent, 200);
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_upload, container, false);
    }

    public void onEventMainThread(ResourceUploadComponent result) {
        // The component is stored even when the fragment is detached, so doUpload and the menu can
        // use it later; only the view updates need isAdded.
        uploadComponent = result;
        if (isAdded()) {

            application.showGlobalProgress(false);

            // Each color, image, label, hint or URL is applied only when non-blank, otherwise the
            // layout default stays. The background color must be a string Color.parseColor
            // accepts.
            if (StringUtils.isNotBlank(result.getBackgroundColor())) {
                getActivity().findViewById(R.id.resource_upload_root_view).setBackgroundColor(Color.parseColor(result.getBackgroundColor()));
            }

            if (StringUtils.isNotBlank(result.getBackgroundImageUrl())) {
                application.getImageLoader().load(backgroundImage, uploadComponent.getBackgroundImageUrl(), false);
            }


            if (StringUtils.isNotBlank(result.getChooseCameraLabel())) {
                labelCamera.setText(result.getChooseCameraLabel());
            }

            if (StringUtils.isNotBlank(result.getChooseLibraryLabel())) {
                labelGallery.setText(result.getChooseLibraryLabel());
            }

            if (StringUtils.isNotBlank(result.getUploadLabel())) {
                uploadLabel.setText(result.getUploadLabel());
            }

            if (StringUtils.isNotBlank(result.getHtmlHelpUrl())) {
                helpPageUrl = result.getHtmlHelpUrl();
            }

            if (StringUtils.isNotBlank(result.getTitleLabel())) {
                title.setHint(result.getTitleLabel());
            }

            if (StringUtils.isNotBlank(result.getContactLabel())) {
                contact.setHint(result.getContactLabel());
            }


            // Scale and compression overrides apply to images processed after this point;
            // onActivityResult reads them at processing time.
            if (result.getImageScaleHeight() != null) {
                userScaleHeight = result.getImageScaleHeight();
            }

            if (result.getImageScaleWidth() != null) {
                userScaleWidth = result.getImageScaleWidth();
            }

            if (result.getImageCompression() != null) {
                userImageCompression = result.getImageCompression();
            }

            if (result.isGeoTracking()) {
                checkSendPosition.setVisibility(View.VISIBLE);
                checkSendLabel.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the switch's space in the layout.
                checkSendPosition.setVisibility(View.INVISIBLE);
                checkSendLabel.setVisibility(View.INVISIBLE);
            }

            // Prefills the contact that was saved after the last successful upload for this
            // component.
            String prevContact = Paper.book(componentRef).read("contact");
            if (prevContact != null) {
                contact.setText(prevContact);
            }

            // Can be null, in which case the upload result handler falls back to the default
            // confirmation string.
            confirmMessage = result.getConfirmtext();
            getActivity().invalidateOptionsMenu();
        }
    }

    private void stopLocationTracking() {
        application.getEventBus().post(new StopLocationTrackingEvent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Cleared before the result check, so cancelled returns also reset the flag.
        application.setActivityStarted(false);
        // A cancelled camera or gallery leaves the current image as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            // For a gallery image, the picture is decoded downsampled to the configured width and
            // height from the returned content URI, then compressed into a newly created image
            // file.
            if (requestCode == GALLERY_RESULT) {
                CameraHelper.StreamProvider provider = new CameraHelper.StreamProvider() {
                    @Override
                    public InputStream getInputStream() throws Exception {
                        // The decoder opens the stream through this callback, reading the URI the
                        // gallery returned.
                        return application.getContentResolver().openInputStream(data.getData());
                    }
                };

                File myFile = CameraHelper.createImageFile(componentRef);

                Bitmap bitmap = CameraHelper.decodeSampledBitmapFromStream(provider, userScaleWidth, userScaleHeight);

                CameraHelper.compressToFile(bitmap, myFile, userImageCompression);
            }
            if (requestCode == CAMERA_RESULT) {
                // For a camera image, the file lastImageFile resolves is scaled and compressed
                // with the same width, height and compression settings.
                CameraHelper.processCameraResult(lastImageFile(), userScaleWidth, userScaleHeight, userImageCompression);
            }

        } catch (Exception e) {
            // Failures are only logged: the user gets no message, and the preview shows whatever
            // file already exists.
            Log.e(ResourceUploadFragment.class.getSimpleName(), "problem", e);
        }

    }

    /**
     * Resets the form after an upload: deletes the image file, clears the preview, title and
     * comment, saves the contact for this component, and re-enables the upload button.
     */
    public void onEventMainThread(UploadImageResult result) {
        application.showGlobalProgress(false);
        if (confirmMessage == null) {
            confirmMessage = getString(R.string.resourceuploadfragment_confirm);
        }
        application.showToast(getActivity(), confirmMessage, Gravity.CENTER);
        FileUtils.deleteQuietly(lastImageFile());
        previewImage.setImageDrawable(null);
        comment.setText("");
        title.setText("");
        Paper.book(componentRef).write("contact", contact.getText().toString());
        uploadButton.setEnabled(true);
    }

    /**
     * Stores the fix that the upload check and doUpload read, and confirms it with a toast.
     */
    public void onEventMainThread(LocationUpdateEvent event) {
        if (isAdded()) {
            application.showToast(getActivity(), "Position bestimmt", Gravity.CENTER);
            this.latitude = event.location.getLatitude();
            this.longitude = event.location.getLongitude();
        }
    }

}
