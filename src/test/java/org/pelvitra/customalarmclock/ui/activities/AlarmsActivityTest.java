/*
 * Tests the alarm list screen: its toolbar and hint, adding an alarm through the edit screen,
 * switching a row off and on, and deleting a row after confirmation. Rows are taken from the
 * list's laid-out children, so the list must have been laid out before row is called. Changes are
 * checked both in the database and in what the AlarmManager holds.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.pelvitra.customalarmclock.DeviceTestBase;
import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.utils.TimeUtil;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmsActivityTest extends DeviceTestBase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(AlarmsActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        // getChildAt indexes laid-out children, which here matches list positions because the list
        // is at its top and holds few rows.
        return list.getChildAt(position);
    }

    /** Holds a finger on the view for 600 ms, then lifts it. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Raw touch events are sent instead of calling performLongClick. Holding for 600 ms
        // outlasts the platform's long-press timeout, so the long click fires while the finger is
        // down, and the UP then ends the gesture without a click.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(600);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    @Test
    public void startShowsToolbarAddItemAndCreateHint() {
        AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        assertEquals("Custom Alarm Clock", toolbar.getTitle());
        // A view with the add item's id exists on the toolbar, so the item is shown there and not
        // only in an overflow menu.
        assertEquals("Add", toolbar.getMenu().findItem(R.id.action_add_alarm).getTitle());
        assertNotNull(toolbar.findViewById(R.id.action_add_alarm));
        // With no alarms stored, the hint asks the user to create one.
        assertEquals(app.getString(R.string.hint_create_alarm), text(activity.getWindow().getDecorView(), R.id.tv_hint));
    }

    @Test
    public void addItemOpensNextFreeNameAndSaveListsAlarm() {
        // With one alarm already stored, the new alarm is offered as Alarm 2.
        db.addAlarm(new Alarm().setName("ALARM 1"));
        ActivityController<AlarmsActivity> list = Robolectric.buildActivity(AlarmsActivity.class).setup();
        list.get().findViewById(R.id.action_add_alarm).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AlarmDetailsActivity.class.getName(), intent.getComponent().getClassName());

        AlarmDetailsActivity details = Robolectric.buildActivity(AlarmDetailsActivity.class, intent).setup().get();
        assertEquals("Alarm 2", ((EditText) details.findViewById(R.id.etext_name)).getText().toString());
        ((CheckBox) details.findViewById(R.id.cbx_SU)).setChecked(false);
        details.findViewById(R.id.btn_save).performClick();
        assertTrue(details.isFinishing());

        // The list is paused and resumed so that it shows the newly saved row. idle(100) gives it
        // time to lay that row out.
        list.pause().resume();
        idle(100);
        View row = row(list.get(), 1);
        assertEquals("Alarm 2", text(row, R.id.tv_name));
        assertEquals(TimeUtil.getTimeString(db.getAlarms().get(1)), text(row, R.id.tv_time));
        // Sunday was unchecked, so the days read Monday to Saturday in short form.
        assertEquals("Mo, Tu, We, Th, Fr, Sa", text(row, R.id.tv_days));
        // Once alarms exist, the hint switches to the delete instruction.
        assertEquals(app.getString(R.string.hint_delete_alarm), text(list.get().getWindow().getDecorView(), R.id.tv_hint));
    }

    @Test
    public void rowCheckBoxSwitchesAlarmAndSchedulesAgain() {
        Alarm alarm = db.addAlarm(new Alarm().setName("A"));
        AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        // Opening the list schedules the stored alarm's next time.
        assertEquals(alarm.getNextTime(), scheduled().triggerAtTime);

        CheckBox active = row(activity, 0).findViewById(R.id.cbx_active);
        active.performClick();
        assertFalse(db.getAlarm(alarm.getId()).isActive());
        // The switched-off alarm was the only one, so nothing is left scheduled.
        assertNull(scheduled());

        active.performClick();
        assertTrue(db.getAlarm(alarm.getId()).isActive());
        // Switching the alarm back on schedules its next time again.
        assertEquals(alarm.getNextTime(), scheduled().triggerAtTime);
    }

    @Test
    public void longPressAsksAndOnlyOkDeletesAndSchedulesAgain() {
        Alarm alarm = db.addAlarm(new Alarm().setName("A"));
        AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();

        longPress(row(activity, 0));
        // The long press must not also open the edit screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message names the alarm.
        assertEquals("Delete A?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Cancel leaves the alarm stored.
        assertNotNull(db.getAlarm(alarm.getId()));

        // The second time, performLongClick is enough to bring up the same dialog.
        row(activity, 0).performLongClick();
        idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNull(db.getAlarm(alarm.getId()));
        assertEquals(app.getString(R.string.hint_create_alarm), text(activity.getWindow().getDecorView(), R.id.tv_hint));
        // After OK the row is deleted, the create hint returns and the schedule is empty.
        assertNull(scheduled());
    }
}
