package com.dalnoren.chromecast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoren.chromecast.R;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.CastDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** One test a job of the main screen, then the error paths those jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The office number that startWithDevice's device knows by default. Tests that pass "9999"
     * instead make this same number unknown to the receiver.
     */
    private static final String OFFICE = "1234";

    /**
     * Set by start() and read by tearDown, so every test must call start at least once or tearDown
     * throws NullPointerException.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Every device switched on during this test; tearDown switches them all off again.
     */
    private final List<CastDevice> devices = new ArrayList<CastDevice>();
    /**
     * The device from startWithDevice, kept for tests that switch it off or read what it received.
     */
    private CastDevice device;

    @After
    public void tearDown() {
        // connectionEndsWhenReplacedOrDestroyed has already destroyed its activity, so only a live
        // activity is paused here.
        if (!controller.get().isDestroyed()) {
            controller.pause();
        }
        // switchOff also stops a running receiver session before it removes the route.
        for (CastDevice switchedOn : devices) {
            switchedOn.switchOff();
        }
    }

    /**
     * setup runs create, start, resume and visible. idle then runs what was posted meanwhile, such
     * as route announcements, so discovered devices are in place on return.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private CastDevice switchOn(String name, String appId, String... officeNumbers) {
        CastDevice switchedOn = new CastDevice(name, appId, officeNumbers);
        switchedOn.switchOn();
        devices.add(switchedOn);
        return switchedOn;
    }

    /**
     * The device runs the app's own receiver id and is switched on before the activity exists, so
     * its route is already listed when the activity subscribes.
     */
    private MainActivity startWithDevice(String... officeNumbers) {
        device = switchOn("Living room", appId(), officeNumbers);
        return start();
    }

    private static String appId() {
        return RuntimeEnvironment.getApplication().getString(R.string.app_id);
    }

    /**
     * Runs only the tasks already due. Tasks posted with a delay wait until a test advances the
     * clock with idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView view(MainActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the latest dialog Robolectric has recorded. Null therefore means no dialog was ever
     * shown in this test, and a dialog from an earlier click would come back again.
     */
    private static AlertDialog clickStart(MainActivity activity, String officeNumber) {
        view(activity, R.id.kantoorNummer).setText(officeNumber);
        activity.findViewById(R.id.start_casting_btn).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks the first device of the dialog for this office number, and lets the session run. */
    private static void cast(MainActivity activity, String officeNumber) {
        // Only the position matters here; the view passed is null and the id is 0.
        ListView list = (ListView) clickStart(activity, officeNumber).findViewById(R.id.listview);
        list.performItemClick(null, 0, 0);
        idle();
    }

    private static Tracker tracker(MainActivity activity) {
        return ((FundaChromecastApplication) activity.getApplication())
                .getTracker(FundaChromecastApplication.TrackerName.APP_TRACKER);
    }

    /**
     * Compares only the newest hit, as one list, so a failure shows all five fields at once. value
     * is the string form of the long given to setValue: 1 becomes "1".
     */
    private static void assertLastEvent(MainActivity activity, String category, String action, String label, String value) {
        Map<String, String> hit = tracker(activity).getHits().get(tracker(activity).getHits().size() - 1);
        assertEquals(Arrays.asList("event", category, action, label, value),
                Arrays.asList(hit.get("type"), hit.get("category"), hit.get("action"), hit.get("label"), hit.get("value")));
    }

    /**
     * The idle screen: start label, start button shown and enabled, number field and type choice
     * shown, no connecting view. Tests check it after each way a session can end.
     */
    private static void assertStartState(MainActivity activity) {
        assertEquals(activity.getString(R.string.start_casting), view(activity, R.id.buttonText).getText().toString());
        assertTrue(shown(activity, R.id.start_casting_btn) && activity.findViewById(R.id.start_casting_btn).isEnabled());
        assertTrue(shown(activity, R.id.kantoorNummer) && shown(activity, R.id.fundaRadioBtn));
        assertFalse(shown(activity, R.id.connectingToReceiver));
    }

    @Test
    public void startShowsEmptyNumberFirstTypeHelpLinkAndReportsScreen() {
        MainActivity activity = startWithDevice(OFFICE);

        assertEquals("", view(activity, R.id.kantoorNummer).getText().toString());
        assertTrue(((CompoundButton) view(activity, R.id.fundaRadioBtn)).isChecked());
        assertFalse(((CompoundButton) view(activity, R.id.fibRadioBtn)).isChecked());
        Spanned help = (Spanned) view(activity, R.id.help).getText();
        assertEquals(1, help.getSpans(0, help.length(), UnderlineSpan.class).length);
        // getHits is oldest first, so index 0 is the first hit of the run, and its screen is the
        // name set when that hit was sent.
        Map<String, String> hit = tracker(activity).getHits().get(0);
        assertEquals("screenview Main", hit.get("type") + " " + hit.get("screen"));
        assertStartState(activity);
    }

    @Test
    public void helpLinkOpensHelpScreen() {
        MainActivity activity = start();

        activity.findViewById(R.id.help).performClick();

        // Robolectric records the started intent instead of starting the activity, so HelpActivity
        // is built from the intent by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The test expects the first child under android.R.id.content to be the help text view.
        ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
        assertEquals(help.getString(R.string.help_body), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void checkingOneWebsiteTypeUnchecksTheOther() {
        MainActivity activity = start();
        CompoundButton first = (CompoundButton) view(activity, R.id.fundaRadioBtn);
        CompoundButton second = (CompoundButton) view(activity, R.id.fibRadioBtn);

        second.performClick();
        assertTrue(second.isChecked() && !first.isChecked());
        first.performClick();
        assertTrue(first.isChecked() && !second.isChecked());
    }

    @Test
    public void emptyOfficeNumberShowsHintAndNoDialogUntilTyped() {
        MainActivity activity = startWithDevice(OFFICE);

        // Null here means the click with an empty number showed no dialog at all, not even the
        // select-device one.
        assertNull(clickStart(activity, ""));
        assertTrue(shown(activity, R.id.kantoorNummerMissingTextView));

        // Typing alone hides the hint again; no second click is needed.
        view(activity, R.id.kantoorNummer).setText("1");
        assertFalse(shown(activity, R.id.kantoorNummerMissingTextView));
    }

    @Test
    public void noDeviceForTheReceiverAppWithinThreeSecondsShowsNotice() {
        // A device that runs another app id. The test expects the activity to treat it as no
        // device.
        switchOn("Other", "OTHERAPP", OFFICE);
        MainActivity activity = start();

        // Advances the clock the 3 s named in the test, which runs every delayed task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(shown(activity, R.id.deviceNotFoundAlertViewGroup));
        assertEquals(activity.getString(R.string.device_not_found_alert_header), view(activity, R.id.infoTextHeader).getText());
        assertFalse(activity.findViewById(R.id.start_casting_btn).isEnabled());
        // The button is disabled, but performClick still calls its click listener. The test
        // expects the select-device dialog to show with no device list in it.
        AlertDialog dialog = clickStart(activity, OFFICE);
        assertEquals(activity.getString(R.string.select_device), shadowOf(dialog).getTitle().toString());
        assertNull(dialog.findViewById(R.id.listview));
    }

    @Test
    public void deviceThatGoesAwayShowsNoticeAndLeavesTheList() {
        MainActivity activity = startWithDevice(OFFICE);
        assertEquals(1, activity.mRouteInfos.size());

        // The removal is announced on the main looper, hence the idle before the checks.
        device.switchOff();
        idle();

        assertTrue(shown(activity, R.id.deviceNotFoundAlertViewGroup));
        assertFalse(activity.findViewById(R.id.start_casting_btn).isEnabled());
        assertTrue(activity.mRouteInfos.isEmpty());
    }

    @Test
    public void pickingDeviceSendsStartEventAndConnects() {
        MainActivity activity = startWithDevice(OFFICE);
        AlertDialog dialog = clickStart(activity, OFFICE);
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        // The list shows route names, here the name given to switchOn.
        assertEquals("Living room", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);

        // No idle has run yet, so the start event is already sent at the pick, before any posted
        // answer from the device arrives.
        assertLastEvent(activity, "app", "start", OFFICE, "0");
        assertFalse(dialog.isShowing());
        assertTrue(shown(activity, R.id.connectingToReceiver));
        assertFalse(shown(activity, R.id.start_casting_btn) || shown(activity, R.id.buttonText) || shown(activity, R.id.buttomImage));
    }

    @Test
    public void sessionSendsLoadMessageWithCheckedType() {
        MainActivity activity = startWithDevice(OFFICE);
        activity.findViewById(R.id.fibRadioBtn).performClick();

        cast(activity, OFFICE);

        // The second type button gives the website "fundainbusiness". makelaarId goes out as a
        // JSON number, 1234 and not "1234". The list holds exactly one message.
        assertEquals(Collections.singletonList("{\"msgType\": \"load\", \"params\":{\"makelaarId\":1234,\"website\":\"fundainbusiness\"}}"),
                device.getReceivedMessages());
    }

    @Test
    public void failedConnectionOrLaunchBringsStartButtonBack() {
        MainActivity activity = startWithDevice(OFFICE);
        AlertDialog dialog = clickStart(activity, OFFICE);
        // The device is switched off after the dialog was built, so launch returns null and the
        // launch result carries APPLICATION_NOT_FOUND.
        device.switchOff();
        ((ListView) dialog.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        idle();
        assertStartState(activity);

        // Second failure path: a switched-on device with another app id also fails to launch. The
        // test sets mSelectedDevice directly and calls connectToReceiver without the dialog.
        activity.mSelectedDevice = switchOn("Other", "OTHERAPP", OFFICE);
        // Hidden first, so assertStartState proves the failure brings the button back rather than
        // the button never having gone.
        activity.findViewById(R.id.start_casting_btn).setVisibility(View.GONE);
        activity.connectToReceiver();
        idle();
        assertStartState(activity);
        // The launch failed, so no session ran and nothing reached the receiver.
        assertTrue(activity.mSelectedDevice.getReceivedMessages().isEmpty());
    }

    @Test
    public void knownOfficeAnswerSavesChoicesAndShowsStopButton() {
        MainActivity activity = startWithDevice(OFFICE);
        activity.findViewById(R.id.fibRadioBtn).performClick();

        cast(activity, OFFICE);

        // The success event carries value 1, where start and stop carry 0.
        assertLastEvent(activity, "app", "start success", OFFICE, "1");
        assertEquals(activity.getString(R.string.info_text_connected), view(activity, R.id.infoTextHeader).getText());
        assertEquals(activity.getString(R.string.stop_casting), view(activity, R.id.buttonText).getText());
        assertFalse(shown(activity, R.id.kantoorNummer) || shown(activity, R.id.connectingToReceiver));

        // After the pause, a new activity on a new controller must show the saved number and type.
        // tearDown then pauses only the new activity.
        controller.pause();
        MainActivity next = start();
        assertEquals(OFFICE, view(next, R.id.kantoorNummer).getText().toString());
        assertTrue(((CompoundButton) view(next, R.id.fibRadioBtn)).isChecked());
        assertFalse(((CompoundButton) view(next, R.id.fundaRadioBtn)).isChecked());
    }

    @Test
    public void errorAnswerShowsItsTextWithStartButtonAndSavesNothing() {
        // The device knows only 9999, so casting 1234 gets the error answer, whose text the
        // activity shows and reports.
        MainActivity activity = startWithDevice("9999");

        cast(activity, OFFICE);

        assertEquals("Unknown office number 1234", view(activity, R.id.infoTextHeader).getText());
        assertTrue(shown(activity, R.id.deviceNotFoundAlertViewGroup));
        assertStartState(activity);
        assertLastEvent(activity, "error", "error", "Unknown office number 1234", "0");
        // The same name serves as both preference file and key; null means no number was stored.
        assertNull(activity.getSharedPreferences("valid_kantoor_nummer", 0).getString("valid_kantoor_nummer", null));
    }

    @Test
    public void malformedAnswerIsIgnored() {
        MainActivity activity = startWithDevice(OFFICE);
        cast(activity, OFFICE);
        int hits = tracker(activity).getHits().size();

        activity.funcastChannel.onMessageReceived(device, activity.funcastChannel.getNamespace(), "{\"msgType\": ");

        assertEquals(hits, tracker(activity).getHits().size());
        assertEquals(activity.getString(R.string.stop_casting), view(activity, R.id.buttonText).getText());
    }

    @Test
    public void stopButtonSendsStopEventStopsReceiverAndResets() {
        MainActivity activity = startWithDevice(OFFICE);
        cast(activity, OFFICE);

        activity.findViewById(R.id.start_casting_btn).performClick();

        assertLastEvent(activity, "app", "stop", OFFICE, "0");
        assertStartState(activity);
        assertFalse(device.isApplicationRunning());
        // A count of 0 shows that no sender stays connected after the stop.
        assertEquals(0, device.getConnectionCount());
    }

    @Test
    public void connectionEndsWhenReplacedOrDestroyed() {
        // With the error answer the start button comes back, which allows the second cast below.
        MainActivity activity = startWithDevice("9999");
        cast(activity, OFFICE);

        cast(activity, OFFICE);
        // After a second session only one connection remains, so the first one ended when it was
        // replaced.
        assertEquals(1, device.getConnectionCount());

        // The full path to destroy ends the last connection. tearDown then skips its pause because
        // the activity is destroyed.
        controller.pause().stop().destroy();
        assertEquals(0, device.getConnectionCount());
    }

    @Test
    public void receiverAppStoppingByItselfResets() {
        MainActivity activity = startWithDevice(OFFICE);
        cast(activity, OFFICE);

        // A null id stops whatever session is running, as the receiver would on its own. The
        // disconnect reaches the activity's Cast.Listener on the main looper.
        device.stopApplication(null);
        idle();

        assertStartState(activity);
    }

    @Test
    public void trackerIsTheSameForEachCall() {
        MainActivity activity = start();
        // Same instance both times, because getTracker makes one tracker per name and keeps it.
        assertSame(tracker(activity), tracker(activity));
    }
}
