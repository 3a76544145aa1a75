/*
 * Shows and edits the server settings kept in Database (port, anonymous flag, user name and
 * password), and runs the ad-consent and ad-loading flow. onCreate builds the Database, fills the
 * views through refresh_element and starts getConsentStatus, which leads either to
 * displayConsentForm or straight to initializeAds. initializeAds is the only place mInterstitialAd
 * is set, so until consent is resolved the field is null. Each edit handler writes through the
 * database, calls refresh_element to redraw from stored values, then shows an interstitial if one
 * has loaded.
 */
package com.teldelio.wififtpserver;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingsActivity extends AppCompatActivity {
    Database database;
    private AdView mAdView;
    /**
     * Null until initializeAds runs; each show call is wrapped in a catch so a tap before then
     * calls isLoaded on null and the resulting exception is swallowed.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Kept as a field because the form's own listener calls form.show() once loading finishes,
     * after displayConsentForm has returned.
     */
    private ConsentForm form ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        database=new Database(this);
        // Runs before any ad setup so the settings views are filled even if consent never
        // resolves.
        refresh_element();
        getConsentStatus();

        Button button= findViewById(R.id.pdp);
        // The privacy button is offered only to EEA or unknown-location requests; INVISIBLE still
        // keeps its space in the layout.
        if(ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown())
        {
            button.setVisibility(View.VISIBLE);
        }
        else
        {
            button.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Opens a one-line dialog prefilled with the stored port; the value is checked and saved only
     * when Save is pressed.
     */
    public void portchange(View view)
    {final EditText input  =new EditText(this);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30,20,20,20);

        input.setLayoutParams(params);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setLines(1);
        input.setMaxLines(1);
        input.setText(database.get_element("port"));
        layout.addView(input,params);




        builder.setTitle("Change Port");
        builder.setView(layout);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Non-numeric input is treated as an out-of-range port
                int port;
                try {
                    port = Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException e) {
                    port = -1;
                }
                if(port>65535)
                {
                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(SettingsActivity.this);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Maximum allowed port number is 65535");
                    alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_error));
                    alertDialog.show();
                }
                else if(port<1024)
                {
                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(SettingsActivity.this);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Minimum allowed port number is 1024");
                    alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_error));
                    alertDialog.show();
                }
                else
                {database.update_element("port",input.getText().toString());
                    refresh_element();}

                // Reached whether the port was saved or rejected, so an error dialog and an
                // interstitial can both appear.
                try {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
                catch (Exception e)
                {

                }

            }
        });
        builder.show();
    }
    /**
     * Redraws every settings view from the database; the edit handlers call it after each save so
     * the screen matches stored values.
     */
    public void refresh_element()
    {

        TextView text=findViewById(R.id.port_number);
        text.setText(database.get_element("port"));

        CheckBox anonymous = findViewById(R.id.anonymous_check);
        FrameLayout user = findViewById(R.id.user_area);
        FrameLayout password = findViewById(R.id.password_area);
        // Expects the stored anonymous value to be an integer string, with 1 meaning anonymous
        // access is on.
        if (Integer.valueOf(database.get_element("anonymous")) == 1) {
            anonymous.setChecked(true);
            // Gray backgrounds mark the user and password areas as not in use while anonymous is
            // on.
            user.setBackground(getResources().getDrawable(R.color.gray));
            password.setBackground(getResources().getDrawable(R.color.gray));


        } else {
            // A resource id of 0 clears the background, undoing the gray from the anonymous
            // branch.
            user.setBackgroundResource(0);
            password.setBackgroundResource(0);
            anonymous.setChecked(false);
        }

        TextView user_txt = findViewById(R.id.user_txt);
        TextView pass_txt = findViewById(R.id.pass_txt);

        user_txt.setText(database.get_element("user"));
        pass_txt.setText(database.get_element("pass"));
    }
    /**
     * Flips the stored flag between "1" and "0"; any stored value other than 1 counts as off and
     * becomes "1".
     */
    public void anonymous(View view)
    {




        if(Integer.valueOf(database.get_element("anonymous")) ==1)
            database.update_element("anonymous","0");
        else
            database.update_element("anonymous","1");
        refresh_element();

        try {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
        catch (Exception e)
        {

        }
    }

    public void change_user(View view) {


        // With anonymous on, tapping the user area does nothing, matching its gray background.
        if(Integer.valueOf(database.get_element("anonymous"))== 0) {

            final EditText input = new EditText(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 20, 20, 20);

            input.setLayoutParams(params);
            input.setGravity(Gravity.TOP | Gravity.LEFT);
            input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setLines(1);
            input.setMaxLines(1);
            input.setText(database.get_element("user"));
            layout.addView(input, params);


            builder.setTitle("Change Username");
            builder.setView(layout);
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Only the exact empty string is rejected; a name of spaces passes and is
                    // saved.
                    if (input.getText().toString().equals("")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
                        alertDialog.setTitle("Error");
                        alertDialog.setMessage("Invalid Username");
                        alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_error));
                        alertDialog.show();
                    } else {
                        database.update_element("user", input.getText().toString());
                        refresh_element();
                    }

                    try {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Unlike change_user, this dialog opens whatever the anonymous flag is.
     */
    public void change_pass(View view)
    {final EditText input  =new EditText(this);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30,20,20,20);

        input.setLayoutParams(params);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setLines(1);
        input.setMaxLines(1);
        input.setText(database.get_element("pass"));
        layout.addView(input,params);

        builder.setTitle("Change Password");
        builder.setView(layout);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same rule as the username: only an empty string is refused.
                if(input.getText().toString().equals("")) {
                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(SettingsActivity.this);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Invalid password");
                    alertDialog.setIcon(getResources().getDrawable(R.drawable.ic_error));
                    alertDialog.show();
                }
                else
                {database.update_element("pass",input.getText().toString());
                    refresh_element();}

                try
                {

                    if(mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                }
                catch (Exception e)
                {

                }

            }
        });
        builder.show();
    }
    /**
     * Starts MainActivity without finishing this one, so this screen stays on the back stack.
     */
    public void back(View view) {

startActivity(new Intent(SettingsActivity.this,MainActivity.class));


    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then MainActivity is started in its place.
        super.onBackPressed();

        startActivity(new Intent(SettingsActivity.this,MainActivity.class));
    }


    /**
     * Asks the consent SDK for the stored status; the answer arrives in the listener, not as a
     * return value.
     */
    private void getConsentStatus() {
        String[] publisherIds = {"pub-0000000000000000"};
      ConsentInformation.getInstance(this).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Inside the EEA or where location is unknown: UNKNOWN opens the form, the other
                // two statuses load ads with the matching personalization.
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                    switch (consentStatus) {
                        // If the consent status is unknown, we'll display a consent form.
                        case UNKNOWN:
                        displayConsentForm();
                            break;
                        // Otherwise, we'll initialize the Google Mobile Ads SDK.
                        case PERSONALIZED:
                            initializeAds(true);
                            break;
                        case NON_PERSONALIZED:
                            initializeAds(false);
                            break;
                    }
                } else {
                    // If the user isn't in the EEA, there's no need to show a consent form.
                    initializeAds(true);
                }
            }
            // Nothing is loaded on failure, so mInterstitialAd stays null and the banner stays
            // empty.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }
    /**
     * Builds and loads the consent form offering personalized and non-personalized options;
     * showing happens later in onConsentFormLoaded.
     */
    private void displayConsentForm() {
        URL privacyUrl = null;
        // If the URL fails to parse, privacyUrl stays null and is passed to the builder that way.
        try {
            privacyUrl = new URL("https://privacy.example/home");
        } catch (MalformedURLException e) {
        }

         // Assignment must finish before onConsentFormLoaded runs, since that callback reads the
         // form field.
         form = new ConsentForm.Builder(SettingsActivity.this,privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Consent form loaded successfully.
                form.show();
            }
            @Override
            public void onConsentFormOpened() {
                // Consent form was displayed.
            }
            @Override
            public void onConsentFormClosed(
                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Anything other than PERSONALIZED, including NON_PERSONALIZED or UNKNOWN, leads
                // to non-personalized ads.
                if(consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                    initializeAds(true);
                }
                else
                {
                    initializeAds(false);
                }
                // Consent form was closed.
            }
            @Override
            public void onConsentFormError(String errorDescription) {

                // Consent form error.

            }
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();

        // Loading is asynchronous; the form is shown only from onConsentFormLoaded.
        form.load();
    }


    /**
     * With personalized false, the AdMob "npa" = "1" extra is added to ask for
     * non-personalized ads. Each call replaces the interstitial, so reopening the form through pdp
     * swaps in a new one.
     */
    private void initializeAds(boolean personalized) {
        AdRequest adRequest;
        if(personalized)
        {
            adRequest = new AdRequest.Builder().build();
        }
        else
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        // The app id and ad unit id come from string resources.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad));
        mInterstitialAd.loadAd(adRequest);
        // After each close the same request is loaded again, so the next edit can show a fresh ad;
        // adRequest is captured here, which is why it is assigned exactly once above.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(adRequest);
            }
        });


          // The banner reuses the request built above, so it follows the same personalization
          // choice as the interstitial.
          mAdView = findViewById(R.id.adView2);
        mAdView.loadAd(adRequest);
    }

    /**
     * Handler for the privacy button shown to EEA or unknown-location users; lets them reopen the
     * form and change their choice.
     */
    public void pdp(View view) {
        displayConsentForm();
    }
}
