/*
 * Shows and edits the company settings listed in getSettingsToLoad, one row per key. Text rows
 * open a StringEditDialog tagged with the setting key; onValueChanged writes the edited text
 * through the settings DAO and calls loadSettings, and onSettingsLoaded copies the values into the
 * views. The logo row opens PhotoIntentPickerDialog, whose choice reaches onIntentSelected, which
 * checks the camera or storage permission and starts the intent. onActivityResult then feeds the
 * resulting image Uri to a ProcessCompanyLogoTask that shows progress and calls loadSettings again
 * on success. The logo itself is shown from the FileModel whose id is stored under
 * COMPANY_LOGO_FILE_ID.
 */
package com.obdeno.eet.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdeno.eet.R;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.dialog.PhotoIntentPickerDialog;
import com.obdeno.eet.dialog.StringEditDialog;
import com.obdeno.eet.helpers.FileHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.FileModel;
import com.obdeno.eet.tasks.ProcessCompanyLogoTask;

import java.io.File;

/**
 * Company settings fragment
 */
public class CompanySettingsFragment extends SettingsFragment
        implements StringEditDialog.Callbacks, PhotoIntentPickerDialog.Callbacks {

    /* constants */

    private final static int REQUEST_PERMISSION = 1;

    /**
     * Request code for a gallery pick; the chosen image comes back as the Uri in the result
     * intent's data, which onActivityResult checks.
     */
    private final static int REQUEST_PHOTO = 2;

    /**
     * Request code for the camera; this result is read from takenImageFile instead of the result
     * intent, because the image was directed to that file through MediaStore.EXTRA_OUTPUT.
     */
    private final static int TAKE_PHOTO = 1;

    /* member variables */

    private ProcessCompanyLogoTask processCompanyLogoTask;

    /**
     * Temporary file the camera writes into; it is created in onIntentSelected right before the
     * camera is launched, read when the TAKE_PHOTO result arrives, and deleted once the logo task
     * completes.
     */
    private File takenImageFile;

    /* public methods */

    /**
     * creates new instance of class
     */
    public static CompanySettingsFragment createInstance() {
        return new CompanySettingsFragment();
    }

    @Override
    protected int getLayoutId() {
        // InitialCompanySettingsFragment overrides this layout; any layout used must contain every
        // view id looked up in initView and onSettingsLoaded, since findViewById returns null for
        // a missing id and the calls made on it would throw.
        return R.layout.fragment_settings_company;
    }

    @Override
    protected void initView() {
        super.initView();

        // The logo row opens the picker; the user's choice comes back through onIntentSelected.
        rootView.findViewById(R.id.itemCompanyImage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(PhotoIntentPickerDialog.newInstance());
            }
        });

        rootView.findViewById(R.id.itemCompanyName).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The first argument doubles as the setting key that onValueChanged later writes,
                // and the current stored value prefills the editor; the rows below repeat this
                // with their own key and label.
                showDialog(StringEditDialog.newInstance("COMPANY_NAME",
                        "Název firmy",
                        settings.get("COMPANY_NAME"),
                        false));
            }
        });

        rootView.findViewById(R.id.itemCompanyPlace).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(StringEditDialog.newInstance("COMPANY_PLACE",
                        "Název a adresa provozovny",
                        settings.get("COMPANY_PLACE"),
                        false));
            }
        });

        rootView.findViewById(R.id.itemCompanyAddrStreet).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(StringEditDialog.newInstance("COMPANY_ADDR_STREET",
                        "Ulice",
                        settings.get("COMPANY_ADDR_STREET"),
                        false));
            }
        });

        rootView.findViewById(R.id.itemCompanyAddrTown).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(StringEditDialog.newInstance("COMPANY_ADDR_TOWN",
                        "Obec",
                        settings.get("COMPANY_ADDR_TOWN"),
                        false));
            }
        });

        rootView.findViewById(R.id.itemCompanyAddrZip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(StringEditDialog.newInstance("COMPANY_ADDR_ZIP",
                        "PSČ",
                        settings.get("COMPANY_ADDR_ZIP"),
                        false));
            }
        });

        rootView.findViewById(R.id.itemCompanyId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(StringEditDialog.newInstance("COMPANY_ID",
                        "IČO",
                        settings.get("COMPANY_ID"),
                        false));
            }
        });

        rootView.findViewById(R.id.itemCompanyVatId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(StringEditDialog.newInstance("COMPANY_VAT_ID",
                        "DIČ",
                        settings.get("COMPANY_VAT_ID"),
                        false));
            }
        });
    }

    @Override
    protected void onSettingsLoaded() {
        super.onSettingsLoaded();

        try {
            // Everything here shares one try block, so a failure in the logo lookup is logged and
            // the text fields after it are left unset.
            ImageView logoView = (ImageView) rootView.findViewById(R.id.companyImage);

            String logoId = settings.get("COMPANY_LOGO_FILE_ID");

            // With no stored logo id, the placeholder icon is shown.
            if (logoId != null) {
                // An id with no matching file row also falls back to the placeholder instead of
                // failing.
                FileModel file = DbHelper.getInstance(getActivity()).getFileDao().getById(logoId);

                if (file != null)
                    Glide.with(getActivity()).load(file.getFile(getActivity())).into(logoView);
                else
                    Glide.with(getActivity()).load(R.drawable.icon_image_dark).into(logoView);
            } else
                Glide.with(getActivity()).load(R.drawable.icon_image_dark).into(logoView);

            ((TextView) rootView.findViewById(R.id.companyNameValue)).setText(settings.get("COMPANY_NAME"));
            ((TextView) rootView.findViewById(R.id.companyPlaceValue)).setText(settings.get("COMPANY_PLACE"));
            ((TextView) rootView.findViewById(R.id.companyAddrStreetValue)).setText(settings.get("COMPANY_ADDR_STREET"));
            ((TextView) rootView.findViewById(R.id.companyAddrTownValue)).setText(settings.get("COMPANY_ADDR_TOWN"));
            ((TextView) rootView.findViewById(R.id.companyAddrZipValue)).setText(settings.get("COMPANY_ADDR_ZIP"));
            ((TextView) rootView.findViewById(R.id.companyIdValue)).setText(settings.get("COMPANY_ID"));
            ((TextView) rootView.findViewById(R.id.companyVatIdValue)).setText(settings.get("COMPANY_VAT_ID"));
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    protected String[] getSettingsToLoad() {
        // Each key read in onSettingsLoaded is listed here, including COMPANY_LOGO_FILE_ID, which
        // has no text field of its own.
        return new String[]{
                "COMPANY_ADDR_STREET",
                "COMPANY_ADDR_TOWN",
                "COMPANY_ADDR_ZIP",
                "COMPANY_ID",
                "COMPANY_LOGO_FILE_ID",
                "COMPANY_NAME",
                "COMPANY_PLACE",
                "COMPANY_VAT_ID",
        };
    }

    @Override
    public void onValueChanged(String key, String newValue) {
        try {
            // isAdded is required because getActivity feeds DbHelper; a dialog result arriving
            // after the fragment is detached is dropped without a write.
            if (isAdded()) {
                DbHelper.getInstance(getActivity()).getSettingsDao().setSetting(key, newValue);

                loadSettings();
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * called when intent is selected in the dialog
     */
    @Override
    public void onIntentSelected(PhotoIntentPickerDialog.IntentHolder intentHolder) {
        try {
            if (isAdded()) {
                // cameraIntent selects the permission to check: CAMERA for the camera,
                // READ_EXTERNAL_STORAGE for picking an existing image.
                if (intentHolder.cameraIntent) {
                    int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

                    // Without the permission, this call only asks for it; the chosen intent is not
                    // started in this call.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
                    else {
                        // A fresh temp file is created for each capture and its Uri is passed as
                        // EXTRA_OUTPUT, so the camera writes the full image there; keeping it in a
                        // field lets onActivityResult find it.
                        takenImageFile = FileHelper.createTempFile(getActivity());

                        Uri fileUri = Uri.fromFile(takenImageFile);

                        intentHolder.intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                        startActivityForResult(intentHolder.intent, TAKE_PHOTO);
                    }
                } else {
                    int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                    else
                        startActivityForResult(intentHolder.intent, REQUEST_PHOTO);
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Only RESULT_OK results are handled, so a cancelled pick or capture changes nothing;
            // super runs first and unconditionally, so the base class sees every result.
            if (isAdded() && resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_PHOTO:
                        // A gallery result with no data or no Uri is ignored without starting the
                        // task.
                        if (data != null && data.getData() != null) {
                            Uri fileUri = data.getData();

                            // The anonymous subclass ties the progress indicator to the task: it
                            // is shown in onPreExecute and hidden on completion and in both
                            // onCancelled overloads, so cancellation does not leave it visible.
                            processCompanyLogoTask = new ProcessCompanyLogoTask(getActivity(), fileUri) {

                                @Override
                                protected void onPreExecute() {
                                    showProgress();
                                }

                                @Override
                                protected void onCancelled() {
                                    hideProgress();
                                }

                                @Override
                                protected void onCancelled(Boolean success) {
                                    hideProgress();
                                }

                                @Override
                                protected void onPostExecute(Boolean success) {
                                    hideProgress();

                                    // Only a true result triggers the refresh; on false, nothing
                                    // further happens here.
                                    if (success)
                                        onCompanyLogoProcessed();
                                }
                            };

                            processCompanyLogoTask.execute();
                        }

                        break;

                    case TAKE_PHOTO:
                        // Depends on takenImageFile still holding the file created in
                        // onIntentSelected for this capture.
                        processCompanyLogoTask = new ProcessCompanyLogoTask(getActivity(), Uri.fromFile(takenImageFile)) {

                            @Override
                            protected void onPreExecute() {
                                showProgress();
                            }

                            @Override
                            protected void onCancelled() {
                                hideProgress();
                            }

                            @Override
                            protected void onCancelled(Boolean success) {
                                hideProgress();
                            }

                            @Override
                            protected void onPostExecute(Boolean success) {
                                hideProgress();

                                // The temp file is deleted once the task completes, whether or not
                                // it succeeded.
                                takenImageFile.delete();

                                if (success)
                                    onCompanyLogoProcessed();
                            }
                        };

                        processCompanyLogoTask.execute();

                        break;
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /* private methods */

    /**
     * called when the company logo is processed
     */
    private void onCompanyLogoProcessed() {
        // Calls loadSettings again, the same step onValueChanged takes after a write.
        loadSettings();
    }
}
