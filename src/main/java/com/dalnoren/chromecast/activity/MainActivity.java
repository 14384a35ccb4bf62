/*
 * Main screen that collects a kantoorNummer value and a choice between two websites, restores both
 * from shared preferences, and drives the base class's connect flow. A click on the single
 * start/stop button either fills message and opens a device-picker dialog built from mRouteInfos,
 * or sends an analytics stop event and disconnects. Choosing a device selects its route, sets
 * mSelectedDevice, calls connectToReceiver and shows a progress bar. The three hook overrides
 * switch the layout between the start, connected and not-found states. The label they set on
 * buttonText decides what the next click does.
 */
package com.dalnoren.chromecast.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnoren.chromecast.R;
import com.dalnoren.chromecast.util.SegmentedControlButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AbstractChromeCastConnectorActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Serves as both the start and the stop button; which action a click takes is read from the
     * buttonText label, which the hooks set.
     */
    private Button startCastingButton;
    private ViewGroup deviceNotFoundAlertViewGroup;
    private TextView infoTextHeader;
    private TextView infoTextBody;
    private SegmentedControlButton fibRadioBtn;
    private SegmentedControlButton fundaRadioBtn;
    private TextView buttonText;
    private ImageView buttomImage;
    private ProgressBar connectingToReceiver;
    private EditText kantoorNummer;
    private TextView kantoorNummerMissingTextView;
    private TextView help;
    /**
     * Last device dialog shown, kept so that choosing a device can dismiss it.
     */
    private AlertDialog alertBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);

        // Paints the window's root view white, behind the whole layout.
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        startCastingButton = (Button) findViewById(R.id.start_casting_btn);
        fundaRadioBtn =  (SegmentedControlButton) findViewById(R.id.fundaRadioBtn);
        fibRadioBtn =  (SegmentedControlButton) findViewById(R.id.fibRadioBtn);
        buttonText = (TextView) findViewById(R.id.buttonText);
        buttomImage = (ImageView) findViewById(R.id.buttomImage);
        deviceNotFoundAlertViewGroup = (ViewGroup) findViewById(R.id.deviceNotFoundAlertViewGroup);
        kantoorNummer = (EditText) findViewById(R.id.kantoorNummer);
        kantoorNummerMissingTextView = (TextView) findViewById(R.id.kantoorNummerMissingTextView);
        infoTextHeader = (TextView) findViewById(R.id.infoTextHeader);
        infoTextBody = (TextView) findViewById(R.id.infoTextBody);
        connectingToReceiver = (ProgressBar) findViewById(R.id.connectingToReceiver);

        help = (TextView) findViewById(R.id.help);
        // Underlining the whole help text makes it look like a link; a click opens HelpActivity.
        SpannableString content = new SpannableString(getString(R.string.help_text));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        help.setText(content);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        //load the kantoor number from the preferences
        SharedPreferences prefs = getSharedPreferences("valid_kantoor_nummer", MODE_PRIVATE);
        String valid_kantoor_nummer = prefs.getString("valid_kantoor_nummer", null);
        if(valid_kantoor_nummer != null && valid_kantoor_nummer.length() > 0) {
            kantoorNummer.setText(valid_kantoor_nummer);
        }

        //load the website type from the preferences:
        prefs = getSharedPreferences("valid_website_type", MODE_PRIVATE);
        // 0 checks fundaRadioBtn, 1 checks fibRadioBtn, and 0 is the default when nothing was
        // stored; any other stored value leaves both unchecked.
        Integer websiteType = prefs.getInt("valid_website_type", 0);

        fundaRadioBtn.setChecked(websiteType == 0);
        fibRadioBtn.setChecked(websiteType == 1);

        // Each toggle sets the other to the opposite state, so the two behave as a pair of radio
        // buttons.
        fundaRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                fibRadioBtn.setChecked(!b);
            }
        });

        fibRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                fundaRadioBtn.setChecked(!b);
            }
        });

        startCastingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label is compared case-insensitively with the start_casting and stop_casting
                // strings; any other label makes the click do nothing.
                if(buttonText.getText().toString().equalsIgnoreCase(getString(R.string.start_casting))) {
                    // With an empty kantoorNummer field, only the missing-value hint is shown and
                    // no dialog opens.
                    if(kantoorNummer.getText().length() > 0) {
                        message.makelaarId = kantoorNummer.getEditableText().toString();
                        // These are the values sendCustomMessage puts into the load message once
                        // the launch succeeds.
                        message.aanbodVan = fundaRadioBtn.isChecked() ? "funda" : "fundainbusiness";
                        kantoorNummerMissingTextView.setVisibility(View.GONE);
                        displayDialogBox();
                    }
                    else {
                        kantoorNummerMissingTextView.setVisibility(View.VISIBLE);
                    }
                }
                else if (buttonText.getText().toString().equalsIgnoreCase(getString(R.string.stop_casting))){
                    if(message != null) {
                        // The analytics value is 0 when fundaRadioBtn's website string was chosen
                        // and 1 otherwise, matching the stored website type.
                        int aanbodType = message.aanbodVan.equalsIgnoreCase("funda") ? 0 : 1;
                        Tracker t = ((FundaChromecastApplication) getApplication()).getTracker(FundaChromecastApplication.TrackerName.APP_TRACKER);
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("app")
                                .setAction("stop")
                                .setLabel(message.makelaarId)
                                .setValue(aanbodType)
                                .build());
                    }
                    // The start UI is restored at once rather than waiting for any receiver
                    // callback.
                    disconnectFromReceiver();
                    showStartCastingButton();
                }
            }
        });

        kantoorNummer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing hides the missing-value hint; clearing the field again does not bring it
                // back until the next start click.
                if(editable != null && editable.length() > 0) {
                    kantoorNummerMissingTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The screen-view hit is sent before super.onResume, which starts route discovery.
        Tracker t = ((FundaChromecastApplication) getApplication()).getTracker(FundaChromecastApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Main");
        t.send(new HitBuilders.AppViewBuilder().build());
        super.onResume();
    }

    private void displayDialogBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.select_device);


        // Without discovered routes, the dialog is built with only its title and no list.
        if(mRouteInfos != null && mRouteInfos.size() > 0) {
            View view = getLayoutInflater().inflate(R.layout.select_cast_activity, null);
            ListView alertListView = (ListView) view.findViewById(R.id.listview);
            // Names are added in mRouteInfos order, so a clicked position indexes mRouteInfos
            // directly; the lookup happens at click time, against the list as it is then.
            List<String> mRouteNames = new ArrayList<String>();
            for(RouteInfo info: mRouteInfos) {
                mRouteNames.add(info.getName());
            }

            mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRouteNames);
            alertListView.setAdapter(mAdapter);

            builder.setView(view);

            alertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Log.d(TAG, "onItemClick: position=" + position);
                    RouteInfo info = mRouteInfos.get(position);
                    if (info != null) {
                        // The start event is sent only when both message fields are set, with the
                        // same 0 or 1 value as the stop event.
                        if(message != null && message.aanbodVan != null && message.makelaarId != null) {
                            Tracker t = ((FundaChromecastApplication) getApplication()).getTracker(FundaChromecastApplication.TrackerName.APP_TRACKER);
                            Integer aanbodType = message.aanbodVan.equalsIgnoreCase("funda") ? 0 : 1;
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("app")
                                    .setAction("start")
                                    .setLabel(message.makelaarId)
                                    .setValue(aanbodType)
                                    .build());
                        }
                        // mSelectedDevice is also set here directly, so connectToReceiver, which
                        // reads it at once, does not depend on when the router calls
                        // onRouteSelected.
                        mMediaRouter.selectRoute(info);
                        mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
                        connectToReceiver();
                        if(alertBox != null && alertBox.isShowing())
                            alertBox.dismiss();
                        // The progress bar replaces the button until a hook shows the start,
                        // connected or not-found state.
                        connectingToReceiver.setVisibility(View.VISIBLE);
                        startCastingButton.setVisibility(View.GONE);
                        buttomImage.setVisibility(View.GONE);
                        buttonText.setVisibility(View.GONE);
                    } else {
                        Log.e(TAG, "Failed to launch receiver");
                    }
                }
            });
        }

        alertBox = builder.create();

        alertBox.show();
    }

    /**
     * Shows the alert box with messageHeader. With isWrongMakelaarId true, the body is hidden, the
     * header is stretched and centered, and the button is drawn as a start button. With false, the
     * body is shown and the button is disabled with lighter colors and icon until
     * showStartCastingButton enables it again. The base class calls it with false when discovery
     * finds nothing or when the last route is removed.
     */
    @Override
    public void showNoChromeCastDeviceFoundMessage(String messageHeader, boolean isWrongMakelaarId) {
        Log.e(TAG, "show the error message!");
        connectingToReceiver.setVisibility(View.GONE);
        deviceNotFoundAlertViewGroup.setVisibility(View.VISIBLE);
        deviceNotFoundAlertViewGroup.setBackgroundColor(getResources().getColor(R.color.device_not_found_alert_box_color));
        infoTextHeader.setText(messageHeader);

        if(isWrongMakelaarId) {
            infoTextBody.setVisibility(View.GONE);

            startCastingButton.setVisibility(View.VISIBLE);
            buttomImage.setVisibility(View.VISIBLE);
            buttonText.setVisibility(View.VISIBLE);
            infoTextHeader.setText(messageHeader);
            infoTextHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            infoTextHeader.setGravity(Gravity.CENTER);
            startCastingButton.setBackgroundColor(getResources().getColor(R.color.start_casting_button_color_enabled));
            buttonText.setTextColor(getResources().getColor(android.R.color.black));
            buttonText.setText(R.string.start_casting);
            buttomImage.setImageResource(R.drawable.ic_action_cast);
        }
        else {
            infoTextBody.setVisibility(View.VISIBLE);

            startCastingButton.setVisibility(View.VISIBLE);
            buttomImage.setVisibility(View.VISIBLE);
            buttonText.setVisibility(View.VISIBLE);

            startCastingButton.setEnabled(false);
            startCastingButton.setBackgroundColor(getResources().getColor(R.color.start_casting_button_color_disabled));
            buttonText.setTextColor(getResources().getColor(R.color.start_casting_button_text_color_disabled));
            buttonText.setText(R.string.start_casting);
            buttomImage.setImageResource(R.drawable.ic_action_cast_light);
        }
    }

    /**
     * Resets the screen to the start state: inputs shown, alert hidden, and the button enabled
     * with the start_casting label that the click handler keys on.
     */
    @Override
    public void showStartCastingButton() {
        connectingToReceiver.setVisibility(View.GONE);
        kantoorNummer.setVisibility(View.VISIBLE);
        fundaRadioBtn.setVisibility(View.VISIBLE);
        fibRadioBtn.setVisibility(View.VISIBLE);
        startCastingButton.setVisibility(View.VISIBLE);
        buttomImage.setVisibility(View.VISIBLE);
        buttonText.setVisibility(View.VISIBLE);
        deviceNotFoundAlertViewGroup.setVisibility(View.GONE);
        buttonText.setTextColor(Color.BLACK);
        buttonText.setText(R.string.start_casting);
        buttomImage.setImageResource(R.drawable.ic_action_cast);
        startCastingButton.setEnabled(true);
        startCastingButton.setBackgroundResource(R.color.start_casting_button_color_enabled);
    }

    /**
     * Reuses the alert box as a connected banner and hides the inputs; the stop_casting label
     * switches the click handler to its disconnect branch.
     */
    @Override
    public void showStopSlideShowButton() {
        connectingToReceiver.setVisibility(View.GONE);
        deviceNotFoundAlertViewGroup.setVisibility(View.VISIBLE);
        kantoorNummer.setVisibility(View.GONE);
        fundaRadioBtn.setVisibility(View.GONE);
        fibRadioBtn.setVisibility(View.GONE);
        startCastingButton.setVisibility(View.VISIBLE);
        buttomImage.setVisibility(View.VISIBLE);
        buttonText.setVisibility(View.VISIBLE);
        infoTextHeader.setText(R.string.info_text_connected);
        infoTextHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        infoTextHeader.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so the 50 is not scaled with screen density.
        infoTextHeader.setPadding(50, 50, 50, 50);
        infoTextBody.setVisibility(View.GONE);
        deviceNotFoundAlertViewGroup.setBackgroundResource(R.color.connected_to_chromecast_info_color);
        buttonText.setTextColor(getResources().getColor(R.color.stop_casting_text_color));
        buttonText.setText(R.string.stop_casting);
        startCastingButton.setEnabled(true);
        buttomImage.setImageResource(R.drawable.ic_action_cast_red);

        startCastingButton.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Returns the activity's shared Message instance itself, so changes made through it reach the
     * next load message.
     */
    public Message getSelectedMessage() {
        return this.message;
    }

    /**
     * Uses the same 0 and 1 encoding as the stored website type and the analytics values.
     */
    public Integer getCurSelectedWebsiteType() {
        return fundaRadioBtn.isChecked() ? 0 : 1;
    }
}
