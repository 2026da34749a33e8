/*
 * Runs a dialog for editing the user's first and last name, email, post language and profile
 * picture; the dialog also follows sign-up with a skip option. Stored values from UserData prefill
 * the fields. Text watchers and the spinner listener set per-field changed flags and, through
 * setDataChanged, turn the bottom button from skip-and-dismiss into save. Saving validates only
 * the changed fields, sends just those to AuthController on a background thread and copies them
 * into UserData on success. Tapping the picture runs a pick, then crop, then upload chain through
 * onActivityResult, and all three steps share one file in the app's external crops directory.
 */
package com.calvira.android.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.Helpers.ValidationHelper;
import com.calvira.android.R;
import com.calvira.android.REST.AuthController;
import com.calvira.android.REST.RESTfulModels.Response;
import com.calvira.android.REST.RESTfulModels.Upload;
import com.calvira.android.REST.RESTfulModels.UploadData;
import com.calvira.android.hhbase.UserData.UserData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class EditInfoDialogFragment extends DialogFragment {
    private TextView fname, lname, email;
    private Button close, save;
    private Spinner language;
    private UserData userData;
    private CircularImageView userImage;
    /**
     * The flags record which fields the user edited, and validateFields and sendData read them to
     * decide what to check and what to send. isRegister switches the layout and the analytics
     * event.
     */
    private boolean isRegister = false,
        isEmailChanged = false,
        isFNameChanged = false,
        isLNameChanged = false,
        isLanguageChanged = false,
        isUserImageChanged = false;
    /**
     * croppedImage names the file inside the crops directory that both the picker and the cropper
     * write to.
     */
    private String selectedImage, croppedImage = "cropped";
    private File file;
    /**
     * The request codes let onActivityResult tell whether a result comes from the picker or from
     * the cropper.
     */
    private static final int SELECT_PHOTO_REQUEST = 9001,
        CROP_PHOTO_REQUEST = 9002;

    @Override
    public void onResume() {
        super.onResume();

        // Sign-up mode and edit mode report different screen-view events.
        if(isRegister) {
            AnalyticsHelper.trackEvent(getActivity(), EventFactory.optionalSignupScreenViewedEvent(getActivity()));
        }
        else {
            AnalyticsHelper.trackEvent(getActivity(), EventFactory.editProfileScreenViewedEvent(getActivity()));
        }
    }

    /**
     * Callers create the dialog here, because onCreate reads isRegister from the arguments bundle
     * that this method puts in place.
     */
    public static EditInfoDialogFragment newInstance(boolean isRegister) {
        EditInfoDialogFragment f = new EditInfoDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("isRegister", isRegister);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userData = new UserData(getActivity());
        isRegister = getArguments().getBoolean("isRegister");
    }

    @Override
    public void onStart() {
        // The window is widened to full screen width only when the fragment is shown as a dialog;
        // the height still follows the content.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        // Built in every onCreateView so that changeImage and onActivityResult target the same
        // path.
        file = new File(getActivity().getExternalFilesDir("crops"), croppedImage);

        // Removing the title must happen before the dialog's content is set, which DialogFragment
        // does after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        v = inflater.inflate(R.layout.edit_profile_fragment, null);

        close = (Button) v.findViewById(R.id.cancel_button);
        save = (Button) v.findViewById(R.id.ok_button);
        email = (TextView) v.findViewById(R.id.email);
        fname = (TextView) v.findViewById(R.id.first_name);
        lname = (TextView) v.findViewById(R.id.last_name);
        language = (Spinner) v.findViewById(R.id.language);
        userImage = (CircularImageView) v.findViewById(R.id.user_image);

        // The default profile drawable is set first and is also what the loader shows while
        // loading, for an empty URL and on failure.
        userImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile));
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions ops = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.profile)
                .showImageOnFail(R.drawable.profile)
                .showImageOnLoading(R.drawable.profile)
                .build();
        imageLoader.displayImage(userData.getImageUrl(), userImage, ops);
        // Until a field changes, the bottom button only dismisses the dialog; setDataChanged then
        // swaps in saveListener.
        close.setOnClickListener(cancelListener);
        save.setOnClickListener(skipListener);
        // Sign-up mode hides cancel and email, labels the button skip and defaults to English, and
        // the name fields are left empty.
        if(isRegister) {
            close.setVisibility(View.INVISIBLE);
            email.setVisibility(View.GONE);
            save.setText(getString(R.string.skip));
            language.setSelection(0, false);
        }
        else {
            fname.setText(userData.getFirstName());
            lname.setText(userData.getLastName());
            // Spinner positions match sendData: 0 is English and 1 is Spanish. Any stored language
            // not starting with "en", including an empty one or none, selects Spanish.
            if(userData.getLanguage() != null && userData.getLanguage().startsWith("en")) {
                language.setSelection(0, false);
            }
            else {
                language.setSelection(1, false);
            }
            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(userData.getImageUrl(), userImage);
        }
        userImage.setOnClickListener(changeImageListener);
        // Prefilled text and the language, selected at once rather than on the first layout, are
        // set before the watchers and the spinner listener are attached, so they do not count as
        // a user edit.
        email.setText(userData.getEmail());
        // Any error from an earlier validation is cleared as soon as the user starts editing the
        // field.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                email.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires on any edit, even one that restores the original text, so
                // the flag means the field was touched, not that it now differs.
                isEmailChanged = true;
                setDataChanged();
            }
        });
        fname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                fname.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isFNameChanged = true;
                setDataChanged();
            }
        });
        lname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lname.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isLNameChanged = true;
                setDataChanged();
            }
        });
        language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection made after the listener is attached counts as a change, including
                // picking the language already stored.
                isLanguageChanged = true;
                setDataChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return v;
    }



    /**
     * Runs on every edit but only needs to take effect once. Because it is called on the UI
     * thread, runOnUiThread runs the Runnable at once rather than queueing it.
     */
    private void setDataChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                save.setText(getString(R.string.save));
                save.setOnClickListener(saveListener);
            }
        });
    }

    View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog closes only when validation passes. On failure the errors set on the
            // fields stay visible and the dialog stays open. sendData returns as soon as its tasks
            // are started.
            if(validateFields()) {
                sendData();
                dismiss();
            }
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener changeImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeImage(v);
        }
    };

    private void changeImage(View v) {
        // Recreating the target file empty gives the picker a fresh file to write into.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");

        try {
            if(file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            // Just let intent fail if we end up here.
        }
        // These extras ask the picker to write a JPEG into the crop file. The URI of the chosen
        // image also comes back in the result data, and the crop step reads it from there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, SELECT_PHOTO_REQUEST);
    }

    /**
     * Only the changed fields are set on UploadData, so fields the user did not touch are left out
     * of the update request.
     */
    private void sendData() {
        final Activity ref = getActivity();
        final UploadData data = new UploadData();

        if(isLNameChanged) {
            data.setLastName(lname.getText().toString());
        }
        if(isFNameChanged) {
            data.setFirstName(fname.getText().toString());
        }
        if(isEmailChanged) {
            data.setEmail(email.getText().toString());
        }
        if(isLanguageChanged) {
            // Positions follow the spinner order used in onCreateView: 0 sends en and 1 sends es,
            // and any other position sends no language.
            switch(language.getSelectedItemPosition()) {
                case 0: // English
                    data.setPostsLanguage("en");
                    break;
                case 1: // Spanish
                    data.setPostsLanguage("es");
                    break;
            }
        }
        // The background task reaches the activity through a weak reference, so the task does not
        // keep it alive, and it clears the reference when done.
        final WeakReference<Context> reference = new WeakReference<Context>(getActivity());

        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                AuthController authController = new AuthController();
                UserData userData = new UserData(reference.get().getApplicationContext());
                Response response = authController.updateUserData(userData.getAccessToken(), userData.getUsername(), data);

                // Local UserData is updated only after the server reports success; on failure it
                // keeps the old values. The values are read again from the views rather than taken
                // from data.
                if(response.getResponse().isSuccess()) {
                    if(isLNameChanged) {
                        userData.setLastName(lname.getText().toString());
                    }
                    if(isFNameChanged) {
                        userData.setFirstName(fname.getText().toString());
                    }
                    if(isEmailChanged) {
                        userData.setEmail(email.getText().toString());
                    }
                    if(isLanguageChanged) {
                        switch(language.getSelectedItemPosition()) {
                            case 0: // English
                                userData.setLanguage("en");
                                break;
                            case 1: // Spanish
                                userData.setLanguage("es");
                                break;
                        }
                    }
                }
                reference.clear();
                return null;
            }
        };
        task.execute();
        // The image is uploaded separately from the field update, using the file left by the crop
        // step and the fragment's own UserData.
        if(isUserImageChanged) {
            Toast.makeText(ref, "Uploading image", Toast.LENGTH_LONG).show();
            AsyncTask<Object, Object, Object> imageTask = new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    AuthController authController = new AuthController();
                    Upload ul = new Upload();
                    ul.setFile(file.getAbsolutePath());
                    authController.uploadPicture(ul, userData.getUsername(), userData.getAccessToken(), ref);
                    return null;
                }
            };
            imageTask.execute();
        }
    }

    /**
     * Checks only the changed fields, sets an error on each bad one and keeps going, so that every
     * problem shows at once. It returns false if any check fails. Example: the first name is
     * emptied and an invalid email is entered, so the first-name flag is cleared, the email gets
     * its error and the result is false.
     */
    private boolean validateFields() {
        boolean areFieldsValid = true;

        if(isEmailChanged) {
            switch (ValidationHelper.isValidEmail(email.getText())) {
                case INVALID:
                    areFieldsValid = false;
                    email.setError(getString(R.string.error_email_invalid));
                    break;
                case OK:
                    // Do nothing, valid email!
                    break;
                default:
                    // Any other result counts as invalid.
                    areFieldsValid = false;
                    break;
            }
        }

        // An emptied name field is treated as unchanged.
        if(isLNameChanged) {
            if (lname.getText().length() == 0) {
                isLNameChanged = false;
            } else {
                // LONG and SHORT each get their own message. Unlike the email check, a result
                // other than the four listed leaves the field valid.
                switch (ValidationHelper.isValidLastName(lname.getText())) {
                    case INVALID:
                        areFieldsValid = false;
                        lname.setError(getString(R.string.error_lname_invalid));
                        break;
                    case OK:
                        // Do nothing, valid name!
                        break;
                    case LONG:
                        areFieldsValid = false;
                        lname.setError(getString(R.string.error_lname_long));
                        break;
                    case SHORT:
                        areFieldsValid = false;
                        lname.setError(getString(R.string.error_lname_short));
                        break;
                    default:
                        break;
                }
            }
        }

        if(isFNameChanged) {
            if (fname.getText().length() == 0) {
                isFNameChanged = false;
            } else {
                switch (ValidationHelper.isValidFirstName(fname.getText())) {
                    case INVALID:
                        areFieldsValid = false;
                        fname.setError(getString(R.string.error_fname_invalid));
                        break;
                    case OK:
                        // Do nothing, valid name!
                        break;
                    case LONG:
                        areFieldsValid = false;
                        fname.setError(getString(R.string.error_fname_long));
                        break;
                    case SHORT:
                        areFieldsValid = false;
                        fname.setError(getString(R.string.error_fname_short));
                        break;
                    default:
                        break;
                }
            }
        }
        return areFieldsValid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop does nothing.
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case SELECT_PHOTO_REQUEST:
                    Uri croppedImage = Uri.fromFile(file);

                    // The cropper reads the URI the picker returned and writes a 300 by 300 image
                    // back into the same file the picker was given.
                    CropImageIntentBuilder cropImage = new CropImageIntentBuilder(300, 300, croppedImage);
                    cropImage.setSourceImage(data.getData());

                    startActivityForResult(cropImage.getIntent(getActivity()), CROP_PHOTO_REQUEST);
                    break;
                case CROP_PHOTO_REQUEST:
                    // The cropped file is uploaded right away, without waiting for the save
                    // button, using a fresh UserData for the credentials.
                    Toast.makeText(getActivity(), "Uploading image", Toast.LENGTH_LONG).show();
                    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

                        @Override
                        protected Object doInBackground(Object[] objects) {
                            AuthController authController = new AuthController();
                            UserData userData = new UserData(getActivity());
                            Upload ul = new Upload();
                            ul.setFile(file.getAbsolutePath());
                            authController.uploadPicture(ul, userData.getUsername(), userData.getAccessToken(), getActivity());
                            return null;
                        }
                    };
                    task.execute();
                    break;
            }
        }
    }

}
