/*
 * Collects a star rating or a bug report and writes it with device details to a Firebase node
 * keyed by the current GMT time. A rating of 4 or more leads to a store-page prompt; a lower
 * rating or a bug report reveals an email and message form. sendFeedback creates the shared
 * dbReference and must run before either button handler writes to it. Returning from the store
 * with the matching request code shows a thank-you dialog that closes the activity.
 */
package ru.tortador.lab.thememanager.activities.community;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.R;

public class FeedBackActivity extends AppCompatActivity {

    /**
     * Used only to match the store launch in onActivityResult; the result code is ignored.
     */
    private int marketRequestCode = 22;

    private DatabaseReference dbReference;

    private RatingBar ratingBar;
    private TextView topText;
    private EditText emailField;
    private EditText feedbackField;
    private Button sendButton;

    private ImageView goBackButton;

    private boolean isBugReport = false;

    /**
     * The 500 ms delay lets the chosen stars show before the bar is hidden. Each rating change
     * writes a new feedback node.
     */
    private RatingBar.OnRatingBarChangeListener ratingListener = (ratingBar, rating, fromUser) -> ratingBar.postDelayed(() -> {
        ratingBar.setVisibility(View.GONE);
        sendFeedback("" + rating);
        if (rating >= 4f){
            showPlayStorePrompt();

        } else{
            topText.setText(getString(R.string.rating_feed_bad_msg));
            showEmailForm();
        }

        }, 500);

    private void showEmailForm() {
        emailField.setVisibility(View.VISIBLE);
        feedbackField.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);

        // The dialog opens before the writes, and the email and message go under the node made by
        // the last sendFeedback call.
        sendButton.setOnClickListener(v -> {
            SweetAlertDialog builder = new SweetAlertDialog(FeedBackActivity.this, SweetAlertDialog.SUCCESS_TYPE);
            builder.setTitleText(getString(R.string.rating_feed_done));
            builder.setContentText(getString(R.string.rating_feed_doneMsg));
            builder.setConfirmText(getString(R.string.dialog_ok));
            builder.setConfirmClickListener(v1 -> {
                builder.dismissWithAnimation();
                FeedBackActivity.this.finish();
            });
            builder.show();

            dbReference.child("Email").setValue("" + emailField.getText().toString());
            dbReference.child("Msg").setValue("" + feedbackField.getText().toString());

        });
    }

    private void sendFeedback(String reason){
        // Second precision: two submissions within the same second share one node, and the later
        // values overwrite the earlier ones.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss",  Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = "" + dateFormat.format(new Date());

        dbReference = FirebaseDatabase.getInstance().getReference().child("feedback").child("" + time);

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String AndroidSDK = "" + Build.VERSION.SDK_INT;
        String AndroidVer = Build.VERSION.RELEASE;
        String AppLang = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);

        dbReference.child("Phone Details").child("Manufacturer").setValue(manufacturer);
        dbReference.child("Phone Details").child("Model").setValue(model);
        dbReference.child("Phone Details").child("SDK Ver").setValue(AndroidSDK);
        dbReference.child("Phone Details").child("Android Ver").setValue(AndroidVer);
        // The app version is a hard-coded string, not read from the package.
        dbReference.child("Phone Details").child("App Ver").setValue("43");
        dbReference.child("Phone Details").child("Language").setValue(AppLang);

        dbReference.child("Rating").setValue(reason);
    }

    private void showPlayStorePrompt(){
        topText.setText(getString(R.string.rating_feed_good));

        sendButton.setText(getString(R.string.rating_feed_toGPlay));
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(v -> {
            dbReference.child("GPlayOpen").setValue("Yes");

            String appID = FeedBackActivity.this.getPackageName();
            Intent intent;
            try {
                // Starting the market scheme throws ActivityNotFoundException when no app handles
                // it, and the web store page is opened instead.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID));
                FeedBackActivity.this.startActivityForResult(intent, marketRequestCode);
            } catch (ActivityNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appID));
                FeedBackActivity.this.startActivityForResult(intent, marketRequestCode);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != marketRequestCode) {
            return;
        } else {
            SweetAlertDialog builder = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
            builder.setTitleText(getString(R.string.rating_feed_done));
            builder.setContentText(getString(R.string.rating_feed_doneMsg));
            builder.setConfirmText(getString(R.string.dialog_ok));
            builder.setConfirmClickListener(v -> {
                builder.dismissWithAnimation();
                FeedBackActivity.this.finish();
            });
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeback);

        Intent intent = getIntent();
        // A bug report skips the rating bar entirely, records "BugReport" as the rating and opens
        // the form straight away.
        if(intent != null) {
            isBugReport = intent.getBooleanExtra("BugReport", false);
        }

        ratingBar = findViewById(R.id.ratingBar);
        topText = findViewById(R.id.feedTopText);
        emailField = findViewById(R.id.feed_email);
        feedbackField = findViewById(R.id.feed_feed);
        sendButton = findViewById(R.id.feedButton);
        goBackButton = findViewById(R.id.rate_goBack);
        goBackButton.setOnClickListener(v -> finish());

        // The form starts hidden and is revealed only by a low rating or a bug report; the send
        // button also serves the store prompt.
        emailField.setVisibility(View.GONE);
        feedbackField.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);

        ratingBar.setOnRatingBarChangeListener(ratingListener);

        if(isBugReport){
            ratingBar.setVisibility(View.GONE);
            sendFeedback("BugReport");
            showEmailForm();
            topText.setText(getString(R.string.emoji_beta_bugrepo_msg));
        }
    }

}
