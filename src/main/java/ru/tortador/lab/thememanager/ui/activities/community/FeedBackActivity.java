/*
 * Runs a feedback screen that starts with a rating bar and then branches. Half a second after the
 * rating changes, the bar is hidden. Ratings of 4 or more turn the submit button into a link to
 * the app's store page. Lower ratings reveal the email field, the feedback field and the submit
 * button. When started with the boolean extra "BugReport" set, it skips the rating and opens that
 * form directly. Submitting the form, or returning from the store page, shows the same success
 * dialog, and its confirm button closes the activity.
 */
package ru.tortador.lab.thememanager.ui.activities.community;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.R;

public class FeedBackActivity extends AppCompatActivity {

    private TextView topText;
    private RatingBar ratingBar;

    private EditText emailInput;
    private EditText feedInput;
    private Button submitButton;

    private ImageView backButton;

    /**
     * Tags the store launch so onActivityResult can tell its return apart; both store intents use
     * this code.
     */
    private int requestCode = 22;
    /**
     * Read once in onCreate from the "BugReport" extra; it stays false when the extra is absent.
     */
    private boolean isBugReport = false;

    /**
     * The fromUser flag is not checked, so any rating change schedules this branch. postDelayed on
     * the bar runs it 500 ms later. For example, 4.5 takes the good path, while 3.5 sets the
     * bad-rating text and opens the form with reason "3.5".
     */
    private RatingBar.OnRatingBarChangeListener ratingListener = (ratingBar, rating, fromUser) -> ratingBar.postDelayed(() -> {
        ratingBar.setVisibility(View.GONE);
        if(rating >= 4.0f){
            showGoodRating();
        }else{
            topText.setText(getString(R.string.rating_feed_bad_msg));
            showFeedbackForm(String.valueOf(rating));
        }
    }, 500);

    private void showGoodRating(){
        topText.setText(getString(R.string.rating_feed_good));

        submitButton.setText(getString(R.string.rating_feed_toGPlay));
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(v -> {
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                // Tries the store app's market: URI first; if no activity can handle it,
                // ActivityNotFoundException falls through to the web page for the same package.
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), requestCode);
            } catch (ActivityNotFoundException anfe) {
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), requestCode);
            }
        });
    }

    private void showFeedbackForm(String reason){
        emailInput.setVisibility(View.VISIBLE);
        feedInput.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);

        // Clicking shows the done dialog; confirming it dismisses the dialog and finishes the
        // activity.
        submitButton.setOnClickListener(v -> {

            SweetAlertDialog dialog = new SweetAlertDialog(FeedBackActivity.this, SweetAlertDialog.SUCCESS_TYPE);
            dialog.setTitleText(getString(R.string.rating_feed_done));
            dialog.setContentText(getString(R.string.rating_feed_doneMsg));
            dialog.setConfirmText(getString(R.string.dialog_ok));
            dialog.setConfirmClickListener((dialog1) -> {
                dialog.dismissWithAnimation();
                finish();
            });
            dialog.show();

            if(!emailInput.getText().toString().isEmpty() && feedInput.getText().toString().isEmpty()) { }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked; resultCode and data are ignored, so any return from
        // the store launch shows the dialog.
        if (requestCode == this.requestCode) {
            SweetAlertDialog dialog = new SweetAlertDialog(FeedBackActivity.this, SweetAlertDialog.SUCCESS_TYPE);
            dialog.setTitleText(getString(R.string.rating_feed_done));
            dialog.setContentText(getString(R.string.rating_feed_doneMsg));
            dialog.setConfirmText(getString(R.string.dialog_ok));
            dialog.setConfirmClickListener((d) -> {
                dialog.dismissWithAnimation();
                finish();
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeback);

        Intent i = getIntent();
        if(i != null){
            isBugReport = i.getBooleanExtra("BugReport", false);
        }

        ratingBar = findViewById(R.id.ratingBar);
        topText = findViewById(R.id.feedTopText);
        emailInput = findViewById(R.id.feed_email);
        feedInput = findViewById(R.id.feed_feed);
        submitButton = findViewById(R.id.feedButton);
        backButton = findViewById(R.id.rate_goBack);

        backButton.setOnClickListener(v -> finish());

        // The form starts hidden; showFeedbackForm reveals all three views again, while
        // showGoodRating reveals only the button.
        emailInput.setVisibility(View.GONE);
        feedInput.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        ratingBar.setOnRatingBarChangeListener(ratingListener);

        // Bug-report mode hides the rating bar and opens the form at once, then replaces the top
        // text with the bug-report message.
        if(isBugReport){
            ratingBar.setVisibility(View.GONE);
            showFeedbackForm("BugReport");
            topText.setText(getString(R.string.emoji_beta_bugrepo_msg));
        }

    }

}
