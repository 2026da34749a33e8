/*
 * Lets the user edit their profile or change their password, with the mode chosen by the
 * "register" and "pass" booleans in the launching intent. Text watchers and the language spinner
 * set per-field changed flags and retitle the menu item to save. That menu item validates the
 * fields and then runs changePass or sendData on an AsyncTask that calls AuthController, writing
 * accepted values back to UserData. In register mode a photo goes from camera or gallery into one
 * shared file, then through ImageCompressionTask, then a crop activity, then ImageUploadTask. A
 * successful update or upload sets hasChanged, which hasDataChanged turns into a RESULT_OK with a
 * "reload" extra before finishing.
 */
package com.calvira.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.crittercism.app.Crittercism;
import com.calvira.android.Helpers.ImageCompressionTask;
import com.calvira.android.REST.AuthController;
import com.calvira.android.REST.RESTfulModels.BasicResponse;
import com.calvira.android.REST.RESTfulModels.ChangePassword;
import com.calvira.android.REST.RESTfulModels.ChangePasswordResponse;
import com.calvira.android.REST.RESTfulModels.Upload;
import com.calvira.android.REST.RESTfulModels.UploadData;
import com.calvira.android.REST.RESTfulModels.UploadPictureResponse;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.Helpers.ValidationHelper;
import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.calvira.android.hhbase.UserData.UserData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * This is the class that represents the EditInfoActivity
 */
public class EditInfoActivity extends CalviRaBaseAppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener
        , DialogInterface.OnClickListener, ImageCompressionTask.OnPostExecute {

    private static final String TAG = "EDIT_INFO";
    /**
     * Request codes that onActivityResult switches on: camera capture, gallery pick, and the crop
     * that both of those lead into.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;

    private CircularImageView userImageView;
    private EditText email, firstName, lastName, password, newPassword, confirmPassword;
    private Spinner language;
    /**
     * Each *Changed flag is set by its watcher or by the spinner listener, and it decides which
     * fields sendData sends and later writes to userData. hasChanged is set only after the server
     * accepts a change. isRegister and isPassword are read once from intent extras in onCreate.
     */
    private boolean isEmailChanged = false, isFNameChanged = false, isLNameChanged = false, isLanguageChanged = false, hasChanged = false, isRegister = false, isPassword = false;
    private UserData userData;
    private ProgressBar userProgressBar = null, progressPassword = null;
    private Menu menu;
    /**
     * The single working image file, created only in register mode. It is the camera output, the
     * compression target, the crop source and output, and the upload source.
     */
    private File file;
    private String croppedImage = "cropped.jpeg";
    /**
     * Options for the photo dialog. The dialog handler matches the chosen entry by comparing its
     * text, not its index.
     */
    private CharSequence[] items = null;
    /**
     * Kept so that ImageUploadTask's background work can build AuthController and UserData with
     * this activity.
     */
    private final Activity act = this;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit_info);
        setSupportActionBar(toolbar);

        userData = new UserData(this);
        // The title checks "register" before "pass", but the layout setup below checks "pass"
        // first.
        isRegister = getIntent().getBooleanExtra("register", false);
        isPassword = getIntent().getBooleanExtra("pass", false);
        if (isRegister) {
            setTitle(getString(R.string.profile_edit).toUpperCase());
        } else if (isPassword) {
            setTitle(getString(R.string.change_password).toUpperCase());
        } else {
            setTitle(getString(R.string.add_profile).toUpperCase());
        }

        // In register mode the up affordance is hidden, so the android.R.id.home path to
        // hasDataChanged is not shown and the menu item is the visible exit.
        if (getSupportActionBar() != null && !isRegister) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } else if (getSupportActionBar() != null && isRegister) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }

        // Password mode skips setData, so the profile watchers and spinner listener are never
        // attached and every profile flag stays false.
        if (isPassword) {
            initComponentsPassword();
        } else {
            initComponents();
            setData();
        }
    }

    /**
     * This method sets the local variables
     * with their corresponding views
     */
    public void initComponentsPassword() {
        // The profile views are looked up only so they can be hidden. userImageView and
        // userProgressBar stay unbound in this mode.
        password = (EditText) findViewById(R.id.password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        email = (EditText) findViewById(R.id.email);
        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        language = (Spinner) findViewById(R.id.language);
        progressPassword = (ProgressBar) findViewById(R.id.progressPassword);
        RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
        LinearLayout spinnerLayout = (LinearLayout) findViewById(R.id.spinner_layout);
        password.setVisibility(View.VISIBLE);
        newPassword.setVisibility(View.VISIBLE);
        confirmPassword.setVisibility(View.VISIBLE);
        email.setVisibility(View.GONE);
        firstName.setVisibility(View.GONE);
        lastName.setVisibility(View.GONE);
        language.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        spinnerLayout.setVisibility(View.GONE);
        // These watchers only clear error messages while the user types. They set no flags,
        // because validatePass reads the fields directly.
        password.addTextChangedListener(textWatcherPassword);
        newPassword.addTextChangedListener(textWatcherNewPassword);
        confirmPassword.addTextChangedListener(textWatcherConfirmPassword);
    }


    /**
     * This method sets the local variables
     * with their corresponding views
     */
    public void initComponents() {
        // The password views are bound here only so they can be hidden below.
        password = (EditText) findViewById(R.id.password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        progressPassword = (ProgressBar) findViewById(R.id.progressPassword);
        email = (EditText) findViewById(R.id.email);
        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        language = (Spinner) findViewById(R.id.language);
        userImageView = (CircularImageView) findViewById(R.id.user_image);
        userProgressBar = (ProgressBar) findViewById(R.id.user_progressBar);
        RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
        // file and items exist only in register mode. onClick, the dialog handler and
        // onActivityResult all depend on them, and only register mode attaches the image click
        // listener in setData.
        if (isRegister) {
            file = new File(getExternalFilesDir("crops"), croppedImage);
            items = new CharSequence[]{getString(R.string.take_photo), getString(R.string.choose_photo), getString(R.string.cancel_photo)};
            // The placeholder is shown at once. ImageLoader then loads the stored URL and falls
            // back to the same drawable for an empty URI, a failure, or while loading.
            userImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile));
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions ops = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.profile)
                    .showImageOnFail(R.drawable.profile)
                    .showImageOnLoading(R.drawable.profile)
                    .build();
            imageLoader.displayImage(userData.getImageUrl(), userImageView, ops);
        } else {
            imageLayout.setVisibility(View.GONE);
        }
        password.setVisibility(View.GONE);
        newPassword.setVisibility(View.GONE);
        confirmPassword.setVisibility(View.GONE);
        progressPassword.setVisibility(View.GONE);

    }


    /**
     * This method sets the data of the user
     * that has been saved previously
     */
    public void setData() {
        // Register mode hides email, leaves the name fields empty and starts the spinner at
        // position 0. Otherwise the fields are prefilled from the saved UserData.
        if (isRegister) {
            email.setVisibility(View.GONE);
            language.setSelection(0, false);
            userImageView.setOnClickListener(this);
        } else {
            firstName.setText(userData.getFirstName());
            lastName.setText(userData.getLastName());
            email.setText(userData.getEmail());
            // A saved language starting with "en" selects position 0. Anything else, null
            // included, selects position 1. These positions match the "en"/"es" mapping in
            // sendData.
            if (userData != null && userData.getLanguage() != null && userData.getLanguage().startsWith("en")) {
                language.setSelection(0, false);
            } else {
                language.setSelection(1, false);
            }
        }
        // The watchers are attached only after the setText calls, so prefilling the saved values
        // does not mark any field as changed.
        email.addTextChangedListener(textWatcherEmail);
        firstName.addTextChangedListener(textWatcherName);
        lastName.addTextChangedListener(textWatcherLastName);
        language.setOnItemSelectedListener(this);
    }

    /**
     * This method will be launched whenever the user changes the
     * Spinner item selected
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection event marks the language as changed, even reselecting the same value. It
        // also uses the stored menu, which onCreateOptionsMenu sets.
        switch (parent.getId()) {
            case R.id.language:
                isLanguageChanged = true;
                menu.findItem(R.id.next).setTitle(R.string.save);
                break;
        }

    }

    /**
     * Not used the method onNothingSelected
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * This method will be launched whenever there
     * is a click on a view in the activity
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_image:
                try {
                    // The file is recreated empty on every image tap, so a new camera or gallery
                    // result never mixes with an older image. An IO failure is only logged, and
                    // the dialog still opens.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    Crittercism.logHandledException(e);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.change_photo));
                builder.setItems(items, this);
                builder.show();
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In register mode the item starts as skip, and it stays skip until a watcher or the
        // spinner retitles it to save. The menu is stored so those callbacks can reach it.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        if (isRegister) {
            menu.findItem(R.id.next).setTitle(R.string.skip);
        }
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next:
                // The item's title acts as state: it reads "skip" only in register mode until some
                // field or the language changes. Skipping still reports an uploaded photo.
                if (item.getTitle().toString().equals(getString(R.string.skip))) {
                    hasDataChanged();
                    return true;
                }
                // In password mode an invalid entry leaves the errors shown by validatePass on
                // screen and sends nothing.
                if (isPassword && validatePass()) {
                    changePass();
                }
                // In profile mode with no flag set, validateFields returns true and sendData sends
                // an UploadData with no fields set.
                if (!isPassword && validateFields()) {
                    sendData();
                }
                break;

            case android.R.id.home:
                // The up button also goes through hasDataChanged, so a photo uploaded earlier
                // still reports "reload" to the caller.
                hasDataChanged();
                break;
        }
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (items[item].equals(getString(R.string.take_photo))) {
            // The camera writes straight to file through EXTRA_OUTPUT, which is why the
            // REQUEST_PHOTO branch of onActivityResult never reads the result intent.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, REQUEST_PHOTO);
            } else {
                Log.e(TAG, "This device has no camera!");
                Toast.makeText(this, getResources().getString(R.string.no_camera_error), Toast.LENGTH_LONG).show();
            }
        } else if (items[item].equals(getString(R.string.choose_photo))) {
            // For the gallery, the picked image is read from data.getData() in onActivityResult.
            // The file is used only as the compression target.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)), REQUEST_GALLERY);
        } else if (items[item].equals(getString(R.string.cancel_photo))) {
            // Cancelling leaves behind the empty file that onClick created.
            dialog.dismiss();
        }
    }


    /**
     * Method that will be called in order to send
     * the user's new password to the server and
     * update it
     */
    private void changePass() {
        final UserData users = new UserData(this);
        // The entered texts are captured as final strings on the UI thread, so doInBackground does
        // not touch the views.
        final String oldPass = password.getText().toString();
        final String newPass = newPassword.getText().toString();
        final Activity activity = this;
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressPassword.setVisibility(View.VISIBLE);
            }

            protected Object doInBackground(Object[] arg0) {
                ChangePassword data = new ChangePassword();
                data.setOldPassword(oldPass);
                data.setNewPassword(newPass);
                data.setAccessToken(users.getAccessToken());
                AuthController controller = new AuthController(activity);
                // The result is cast to ChangePasswordResponse in onPostExecute.
                return controller.ChangePassword(data);
            }

            protected void onPostExecute(Object result) {
                progressPassword.setVisibility(View.GONE);
                ChangePasswordResponse response = (ChangePasswordResponse) result;

                // On success the server issues a new access token, which replaces the stored one
                // before the activity finishes without setting a result.
                if (response.getResponse().isSuccess()) {
                    users.setAccessToken(response.getData().getAccessToken());
                    finish();
                } else {
                    try {
                        // The error text is parsed as JSON and the nested "response" object's
                        // "error" string is shown on the current password field. For example,
                        // {"response":{"error":"Wrong password"}} shows "Wrong password". Any
                        // parse failure falls back to a generic toast.
                        final String error = new JSONObject(response.getResponse().getError()).getJSONObject("response").getString("error");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                password.setError(null);
                                password.setError(error);
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getString(R.string.edit_pass_error), Toast.LENGTH_LONG).show();
                    }
                }
            }

        };
        task.execute();
    }

    /**
     * Method that will be called in order to send
     * the new user's information to the server and
     * update it
     */
    private void sendData() {
        // Only flagged fields are set, so fields the user did not touch stay unset in the request.
        final UploadData data = new UploadData();
        if (isLNameChanged)
            data.setLastName(lastName.getText().toString());
        if (isFNameChanged)
            data.setFirstName(firstName.getText().toString());
        if (isEmailChanged)
            data.setEmail(email.getText().toString());
        if (isLanguageChanged) {
            // Position 0 sends "en" and position 1 sends "es". Any other position leaves the
            // language unset.
            switch (language.getSelectedItemPosition()) {
                case 0:
                    data.setPostsLanguage("en");
                    break;
                case 1:
                    data.setPostsLanguage("es");
                    break;
            }
        }

        final UserData users = new UserData(this);
        final Activity activity = this;
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            protected Object doInBackground(Object[] arg0) {
                AuthController controller = new AuthController(activity);
                // The username and access token come from a fresh UserData, while the field values
                // come from the views read above.
                return controller.updateUserData(users.getAccessToken(), users.getUsername(), data);
            }

            protected void onPostExecute(Object result) {
                BasicResponse response = (BasicResponse) result;
                Log.e(TAG, "Result " + response.getResponse().isSuccess());
                // On success the same flagged values are written to the activity's userData, and
                // hasDataChanged finishes with RESULT_OK. On failure a toast is shown, the
                // activity stays open, and the flags stay set, so the next save resends the same
                // fields.
                if (response.getResponse().isSuccess()) {
                    hasChanged = true;
                    if (isLNameChanged) {
                        userData.setLastName(lastName.getText().toString());
                    }
                    if (isFNameChanged) {
                        userData.setFirstName(firstName.getText().toString());
                    }
                    if (isEmailChanged) {
                        userData.setEmail(email.getText().toString());
                    }
                    if (isLanguageChanged) {
                        switch (language.getSelectedItemPosition()) {
                            case 0:
                                userData.setLanguage("en");
                                break;
                            case 1:
                                userData.setLanguage("es");
                                break;
                        }
                    }
                    hasDataChanged();
                } else {
                    Toast.makeText(activity, getString(R.string.error_upload), Toast.LENGTH_SHORT).show();
                }
                // This runs on both outcomes. After a failure, userData still holds the old
                // values.
                AnalyticsHelper.updateUserInformation(activity, userData);
            }


        };

        task.execute();
    }

    /**
     * This method will be launched in order to have
     * information about the user modifications
     */
    public void hasDataChanged() {
        // The launching intent is reused as the result, carrying reload = "ok". When nothing
        // changed, setResult is not called, so the caller receives the default RESULT_CANCELED.
        if (hasChanged) {
            Intent i = getIntent();
            i.putExtra("reload", "ok");
            setResult(RESULT_OK, i);
        }
        finish();
    }

    /**
     * Method that will be used in order to validate
     * the fields
     *
     * @return boolean
     */
    private boolean validateFields() {
        // Every changed field is checked and all errors are shown together, instead of stopping at
        // the first one.
        boolean areFieldsValid = true;
        if (isEmailChanged) {
            // Any result other than OK fails. Only INVALID shows a message.
            switch (ValidationHelper.isValidEmail(email.getText())) {
                case INVALID:
                    areFieldsValid = false;
                    email.setError(getString(R.string.error_email_invalid));
                    break;
                case OK:
                    break;
                default:
                    areFieldsValid = false;
                    break;
            }

        }

        if (isLNameChanged) {
            // A cleared last name resets its flag, so sendData drops it instead of rejecting it.
            // For example, emptying the field means no last name is sent and the stored one stays
            // the same.
            if (lastName.getText().length() == 0) {
                isLNameChanged = false;
            } else {
                // INVALID, LONG and SHORT fail with their own messages. Any other result passes.
                switch (ValidationHelper.isValidLastName(lastName.getText())) {
                    case INVALID:
                        areFieldsValid = false;
                        lastName.setError(getString(R.string.error_lname_invalid));
                        break;
                    case LONG:
                        areFieldsValid = false;
                        lastName.setError(getString(R.string.error_lname_long));
                        break;
                    case SHORT:
                        areFieldsValid = false;
                        lastName.setError(getString(R.string.error_lname_short));
                        break;
                    default:
                        break;
                }
            }
        }
        if (isFNameChanged) {
            // The first name follows the same rule as the last name: emptied means not sent,
            // otherwise INVALID, LONG and SHORT fail.
            if (firstName.getText().length() == 0) {
                isFNameChanged = false;
            } else {
                switch (ValidationHelper.isValidFirstName(firstName.getText())) {
                    case INVALID:
                        areFieldsValid = false;
                        firstName.setError(getString(R.string.error_fname_invalid));
                        break;
                    case LONG:
                        areFieldsValid = false;
                        firstName.setError(getString(R.string.error_fname_long));
                        break;
                    case SHORT:
                        areFieldsValid = false;
                        firstName.setError(getString(R.string.error_fname_short));
                        break;
                    default:
                        break;
                }
            }
        }
        return areFieldsValid;
    }

    /**
     * Method that will be used in order to validate
     * the passwords
     *
     * @return boolean
     */
    private boolean validatePass() {
        boolean isValid = false;

        // Old errors are cleared first, so only messages from this check stay visible.
        password.setError(null);
        newPassword.setError(null);
        confirmPassword.setError(null);

        ValidationHelper.Validation passwordResult = ValidationHelper.isValidPassword(password.getText());
        ValidationHelper.Validation newPasswordResult = ValidationHelper.isValidPassword(newPassword.getText());
        ValidationHelper.Validation confirmPasswordResult = ValidationHelper.isValidPassword(confirmPassword.getText());

        // The match is checked before the individual results. For example, new "abc12345" and
        // confirm "abc1234" show only the mismatch message, with no length errors.
        if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            newPassword.setError(getString(R.string.edit_pass_no_match));
            confirmPassword.setError(getString(R.string.edit_pass_no_match));
        } else if ((passwordResult == ValidationHelper.Validation.OK) &&
                (newPasswordResult == ValidationHelper.Validation.OK) &&
                (confirmPasswordResult == ValidationHelper.Validation.OK)) {
            // All three fields must be OK to pass. The current password is checked by the same
            // rule as the new ones.
            isValid = true;
        } else {

            // Each field gets its own message for INVALID, LONG or SHORT. A result outside those
            // three shows no message, but the method still returns false.
            String passwordError = null;
            switch (passwordResult) {
                case INVALID:
                    passwordError = getString(R.string.error_password_invalid);
                    break;
                case LONG:
                    passwordError = getString(R.string.error_password_long);
                    break;
                case SHORT:
                    passwordError = getString(R.string.error_password_short);
                    break;
                default:
                    break;
            }

            if (passwordError != null) {
                password.setError(passwordError);
            }

            String newPasswordError = null;
            switch (newPasswordResult) {
                case INVALID:
                    newPasswordError = getString(R.string.error_password_invalid);
                    break;
                case LONG:
                    newPasswordError = getString(R.string.error_password_long);
                    break;
                case SHORT:
                    newPasswordError = getString(R.string.error_password_short);
                    break;
                default:
                    break;
            }

            if (newPasswordError != null) {
                newPassword.setError(newPasswordError);
            }

            String confirmPasswordError = null;
            switch (confirmPasswordResult) {
                case INVALID:
                    confirmPasswordError = getString(R.string.error_password_invalid);
                    break;
                case LONG:
                    confirmPasswordError = getString(R.string.error_password_long);
                    break;
                case SHORT:
                    confirmPasswordError = getString(R.string.error_password_short);
                    break;
                default:
                    break;
            }

            if (confirmPasswordError != null) {
                confirmPassword.setError(confirmPasswordError);
            }

        }

        return isValid;
    }

    /**
     * TextWatcher for the variable email
     */
    TextWatcher textWatcherEmail = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The error is cleared as soon as an edit begins, not after it ends.
            email.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit sets the flag, even one that brings back the original text. The null checks
            // cover edits made before the menu exists.
            isEmailChanged = true;
            if (menu != null) {
                MenuItem item;
                item = menu.findItem(R.id.next);
                if (item != null) {
                    item.setTitle(R.string.save);
                }
            }
        }
    };

    /**
     * TextWatcherName for the variable first name
     */
    TextWatcher textWatcherName = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            firstName.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same flow as the email watcher, for the first name.
            isFNameChanged = true;
            if (menu != null)
                menu.findItem(R.id.next).setTitle(R.string.save);
        }
    };

    /**
     * TextWatcherLastName for the variable last name
     */
    TextWatcher textWatcherLastName = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastName.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same flow as the email watcher, for the last name.
            isLNameChanged = true;
            if (menu != null)
                menu.findItem(R.id.next).setTitle(R.string.save);
        }
    };

    /**
     * TextWatcherPassword for the variable password
     */
    TextWatcher textWatcherPassword = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            password.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * TextWatcherNewPassword for the variables new password
     */
    TextWatcher textWatcherNewPassword = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            newPassword.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * TextWatcherConfirmPassword for the variables confirm password
     */
    TextWatcher textWatcherConfirmPassword = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            confirmPassword.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including each return from the camera, gallery and crop
        // activities.
        AnalyticsHelper.trackEvent(this, EventFactory.editProfileScreenViewedEvent(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO:
                    // The camera image is compressed in place, since source and target are the
                    // same path. The view stays hidden until the upload ends or the crop is
                    // cancelled.
                    userImageView.setVisibility(View.INVISIBLE);
                    userProgressBar.setVisibility(View.VISIBLE);
                    new ImageCompressionTask(this, this).execute(file.getAbsolutePath(), file.getAbsolutePath());
                    break;
                case REQUEST_GALLERY:
                    // Gallery results without a data URI are ignored. Otherwise the URI string is
                    // the source and file is the target.
                    if (data.getData() != null) {
                        userProgressBar.setVisibility(View.VISIBLE);
                        userImageView.setVisibility(View.INVISIBLE);
                        Uri uri = data.getData();
                        new ImageCompressionTask(this, this).execute(uri.toString(), file.getAbsolutePath());
                    }
                    break;
                case REQUEST_CROP:
                    // The crop was built with file as its output, so file now holds the cropped
                    // image, which is uploaded.
                    Toast.makeText(this, getString(R.string.upload_photo), Toast.LENGTH_LONG).show();
                    new ImageUploadTask().execute(file.getAbsolutePath());
                    break;
            }
        } else if (requestCode == REQUEST_CROP) {
            userImageView.setVisibility(View.VISIBLE);
            userProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void ImageCompress_OnPostExecute(String targetFile) {
        // Called with the compression target path. The crop reads and writes that same file at 300
        // by 300 in PNG, and its result comes back as REQUEST_CROP.
        Uri cropped = Uri.fromFile(new File(targetFile));
        CropImageIntentBuilder cropImageCamera = new CropImageIntentBuilder(300, 300, cropped);
        cropImageCamera.setOutputFormat("PNG");
        cropImageCamera.setSourceImage(cropped);
        startActivityForResult(cropImageCamera.getIntent(this), REQUEST_CROP);
    }

    @Override
    public void activateTwitter(boolean isActive) {

    }

    @Override
    public void activateFacebook(boolean isActive) {

    }

    public View setMessageView() {
        return null;
    }

    /**
     * Decodes the cropped file, re-encodes it in place as JPEG at quality 75, and uploads it
     * through AuthController off the UI thread. targetFile is kept so onPostExecute can display
     * the same file.
     */
    private class ImageUploadTask extends AsyncTask<String, Void, Boolean> {
        private String targetFile = null;

        protected void onPreExecute() {
            super.onPreExecute();
            userImageView.setVisibility(View.INVISIBLE);
            userProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            targetFile = params[0];
            Bitmap bmp = BitmapFactory.decodeFile(targetFile);
            try {
                // The crop's PNG output is overwritten here with JPEG bytes. A
                // FileNotFoundException is an IOException, so it is logged and the upload still
                // runs.
                bmp.compress(Bitmap.CompressFormat.JPEG, 75, new FileOutputStream(targetFile));
            } catch (IOException e) {
                Crittercism.logHandledException(e);
            }

            AuthController controller = new AuthController(act);
            Upload upload = new Upload();
            upload.setFile(targetFile);
            // This local UserData shadows the activity's userData field and supplies the username
            // and access token.
            UserData userData = new UserData(act);
            UploadPictureResponse response = controller.uploadPicture(upload, userData.getUsername(), userData.getAccessToken(), act);

            // A null response counts as failure, the same as an unsuccessful one.
            if (response != null && response.getResponse().isSuccess()) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Uri uri = Uri.parse(targetFile);
                // Setting a resource first makes setImageURI reload, because ImageView skips a URI
                // it is already showing when no resource is set.
                userImageView.setImageResource(R.drawable.profileprofilepictureplaceholder);
                userImageView.setImageURI(uri);
                // Setting this flag means skip or up will still return RESULT_OK with "reload"
                // after a photo upload.
                hasChanged = true;
            } else {
                userImageView.setImageResource(R.drawable.exploreremovecrosspressed);
            }
            // Both outcomes restore the image and hide the progress bar that onPreExecute showed.
            userImageView.setVisibility(View.VISIBLE);
            userProgressBar.setVisibility(View.GONE);
        }
    }

}
