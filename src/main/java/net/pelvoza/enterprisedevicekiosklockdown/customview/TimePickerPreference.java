/*
 * Provides a preference that opens a custom dialog for picking a time of day and a set of
 * weekdays, then writes or deletes sleep, reboot, app-restart or wake-up schedules through
 * ScheduleManager. The text of the preference key before its first underscore picks the schedule
 * type, and the weekday that matches the key is preselected when the dialog view is built.
 * onCreateDialogView inflates the layout and binds the view fields, and onBindDialogView then
 * syncs the picker and attaches the click handlers, so that order is required. insertSchedule and
 * removeSchedule read the shared time picker and calendar, persist the HH:mm text as the value and
 * summary, and pass change listeners a string of the key plus an action.
 */
package net.pelvoza.enterprisedevicekiosklockdown.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.schedule.ScheduleManager;
import app.settings.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.pelvoza.enterprisedevicekiosklockdown.R;

/**
 * Day selection lives in seven boolean flags and the matching day views; the flags decide which
 * per-day keys the schedule and delete handlers act on.
 */
class TimePickerPreference extends DialogPreference implements View.OnClickListener {
    private final Context context;
    private final Calendar calendar;
    /**
     * Set from getKey() when field initializers run, which is after the DialogPreference
     * constructor has read the key from the attributes. Every path that splits this key on '_'
     * needs an underscore in it; with none, indexOf returns -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public String key = getKey();
    /**
     * A true flag means the day is not selected. highlightDay and the day-view click handler set a
     * flag to false, and the schedule and delete handlers act only on days whose flag is false.
     */
    boolean sundayOff = true;
    boolean mondayOff = true;
    boolean tuesdayOff = true;
    boolean wednesdayOff = true;
    boolean thursdayOff = true;
    boolean fridayOff = true;
    boolean saturdayOff = true;
    /**
     * These view fields stay null until onCreateDialogView binds them. onBindDialogView,
     * insertSchedule and removeSchedule dereference them, so none of these may run before the
     * dialog view exists.
     */
    private TimePicker timePicker = null;
    private LinearLayout timeLayout = null;
    private LinearLayout dayLayout = null;
    private TextView timeText = null;
    private TextView scheduleText = null;
    private TextView sundayView = null;
    private TextView mondayView = null;
    private TextView tuesdayView = null;
    private TextView wednesdayView = null;
    private TextView thursdayView = null;
    private TextView fridayView = null;
    private TextView saturdayView = null;
    private TextView deleteText = null;
    private ImageView cancelIcon = null;

    /**
     * Chains through the two-argument constructor, so the dialog title and the button labels are
     * emptied here as well.
     */
    public TimePickerPreference(Context context) {
        this(context, null);
        Log.e("schedulekey", String.valueOf(key));
    }

    public TimePickerPreference(Context context, AttributeSet attrs) {
        // Looks up the framework's dialogPreferenceStyle attribute id by name and passes it as the
        // default style; getIdentifier returns 0 when the name is not found, which means no
        // default style.
        this(context, attrs, Resources.getSystem().getIdentifier("dialogPreferenceStyle",
                "attr", "android"));
        setDialogTitle("");
    }

    /**
     * All constructors end here; the context is kept for string lookups, drawables and the layout
     * inflater.
     */
    public TimePickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The built-in dialog buttons get empty labels; saving, deleting and closing are done by
        // the layout's own schedule, delete and cancel views.
        setPositiveButtonText("");
        setNegativeButtonText("");
        // Holds the last chosen time. onBindDialogView loads the picker from it, so a reopened
        // dialog starts at the previous pick, or at the construction time if nothing has been
        // picked yet.
        calendar = Calendar.getInstance();
    }

    /**
     * Treats null, the literal text "null" and the empty string as absent. For example, a null
     * summary turned into text by concatenation becomes "null" and so returns false.
     */
    public static boolean isPresent(Object obj) {
        return obj != null && !obj.equals("null") && !obj.equals("");
    }

    /**
     * Maps a preference key to its weekday by comparing it with the plain, reboot and sleep key
     * strings of each day, marks that day selected and gives its view the selected background.
     */
    private void highlightDay(String key) {
        View view = null;
        if (key.equals(context.getString(R.string.sunday_key)) ||
                key.equals(context.getString(R.string.reboot_sunday_key)) ||
                key.equals(context.getString(R.string.sleep_sunday_key))) {
            sundayOff = false;
            view = sundayView;
        } else if (key.equals(context.getString(R.string.monday_key)) ||
                key.equals(context.getString(R.string.reboot_monday_key))
                ||
                key.equals(context.getString(R.string.sleep_monday_key))) {
            mondayOff = false;
            view = mondayView;
        } else if (key.equals(context.getString(R.string.thursday_key)) ||
                key.equals(context.getString(R.string.reboot_thursday_key))
                ||
                key.equals(context.getString(R.string.sleep_thursday_key))) {
            thursdayOff = false;
            view = thursdayView;
        } else if (key.equals(context.getString(R.string.wednesday_key)) ||
                key.equals(context.getString(R.string.reboot_wednesday_key))
                ||
                key.equals(context.getString(R.string.sleep_wednesday_key))) {
            wednesdayOff = false;
            view = wednesdayView;
        } else if (key.equals(context.getString(R.string.tuesday_key)) ||
                key.equals(context.getString(R.string.reboot_tuesday_key))
                ||
                key.equals(context.getString(R.string.sleep_tuesday_key))) {
            tuesdayOff = false;
            view = tuesdayView;
        } else if (key.equals(context.getString(R.string.friday_key)) ||
                key.equals(context.getString(R.string.reboot_friday_key))
                ||
                key.equals(context.getString(R.string.sleep_friday_key))) {
            fridayOff = false;
            view = fridayView;
        } else if (key.equals(context.getString(R.string.saturday_key)) ||
                key.equals(context.getString(R.string.reboot_saturday_key))
                ||
                key.equals(context.getString(R.string.sleep_saturday_key))) {
            saturdayOff = false;
            view = saturdayView;
        }
        // A key that matches no day leaves view null, and returning here avoids calling
        // setBackground on null.
        if (view == null) {
            return;
        }
        view.setBackground(context.getDrawable(R.drawable.scheduled_select_bg1));
    }

    /**
     * Deletes the schedule stored under key, chosen by the text before the first underscore:
     * sleep, reboot or restart, with the wake-up removal for any other prefix.
     */
    public void removeSchedule(String key) {
        Log.e("Key is", key);
        // Copies the picker's hour and minute into the shared calendar with seconds cleared; the
        // removal call itself takes only the key.
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);


        // Sets the day to tomorrow when the picked time is not later than now, compared on the
        // 12-hour HOUR field, and to today otherwise. Example: at 10:30, picking 10:15 gives equal
        // hours and 15 <= 30, so tomorrow; picking 11:00 gives today.
        if ((calendar.get(Calendar.HOUR) == Calendar.getInstance().get(Calendar.HOUR) &&
                calendar.get(Calendar.MINUTE) <= Calendar.getInstance().get(Calendar.MINUTE)) ||
                (calendar.get(Calendar.HOUR) < Calendar.getInstance().get(Calendar.HOUR))) {
            // Calendar is lenient by default, so day 31 plus one rolls over into the next month
            // instead of failing.
            calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
        // A key beginning with "reboot_" gives the prefix "reboot"; the comparisons below ignore
        // case.
        String newfilename = key.substring(0, key.indexOf('_'));
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        if (newfilename.equalsIgnoreCase("sleep")) {
            ScheduleManager.getInstance().removeSleep(key);
        } else if (newfilename.equalsIgnoreCase("reboot")) {
            ScheduleManager.getInstance().removeReboot(key);
        } else if (newfilename.equalsIgnoreCase("restart")) {
            ScheduleManager.getInstance().removeAppRestart(key);
        } else
            ScheduleManager.getInstance().removeWakeUp(key);


        // Clearing the summary and the stored text means the next onCreateDialogView finds an
        // empty summary and hides the delete view.
        setSummary("");
        long value = calendar.getTimeInMillis();
        persistString("");
        notifyChanged();
        // Listeners receive "<key>:remove" here and "<key>:insert" from insertSchedule and
        // onDialogClosed.
        callChangeListener(key + ":remove");
    }

    /**
     * Saves the picker's time under key, picking the ScheduleManager call from the key prefix the
     * same way removeSchedule does, then makes the HH:mm text both the summary and the persisted
     * value.
     */
    public void insertSchedule(String key) {
        Log.e("Key is", key);
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);


        if ((calendar.get(Calendar.HOUR) == Calendar.getInstance().get(Calendar.HOUR) &&
                calendar.get(Calendar.MINUTE) <= Calendar.getInstance().get(Calendar.MINUTE)) ||
                (calendar.get(Calendar.HOUR) < Calendar.getInstance().get(Calendar.HOUR))) {
            calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // HH gives a zero-padded 24-hour value in English digits, e.g. 19:05; the day chosen above
        // is not part of this string.
        String time = dateFormat.format(calendar.getTime());
        String newfilename = key.substring(0, key.indexOf('_'));
        Log.i("newfilename", "onDialogClosed: " + newfilename);
        if (newfilename.equalsIgnoreCase("sleep")) {
            ScheduleManager.getInstance().setSleepSchedule(key, time);
        } else if (newfilename.equalsIgnoreCase("reboot")) {
            ScheduleManager.getInstance().setRebootSchedule(key, time);
        } else if (newfilename.equalsIgnoreCase("restart")) {
            ScheduleManager.getInstance().setAppRestartSchedule(key, time);
        } else
            ScheduleManager.getInstance().setWakeUpSchedule(key, time);
        setSummary(time);
        long value = calendar.getTimeInMillis();
        persistString(time);
        notifyChanged();
        callChangeListener(key + ":insert");
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // For the restart type the weekday row is hidden, and the schedule and delete handlers
        // test that visibility to act on the single restart key.
        String newfilename = key.substring(0, key.indexOf('_'));
        if (newfilename.equalsIgnoreCase("restart")) {
            dayLayout.setVisibility(View.GONE);
        } else {
            dayLayout.setVisibility(View.VISIBLE);
        }
        calendar.get(Calendar.AM_PM);
        // Shows the calendar's 24-hour time padded to two digits, so 7:05 becomes "07 : 05",
        // whatever mode the picker uses.
        timeText.setText(String.format("%02d",calendar.get(Calendar.HOUR_OF_DAY)) + " : " + String.format("%02d",calendar.get(Calendar.MINUTE)));

        // The picker is shown only after the time row is tapped.
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker.setVisibility(View.VISIBLE);
            }
        });
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing without a button click makes DialogPreference report a negative
                // result, so onDialogClosed saves nothing.
                getDialog().dismiss();
            }
        });
        scheduleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds one action key per selected day from the preference's type and saves the
                // same picker time under each, so choosing Monday and Friday writes two schedules.
                // Days are visited Sunday, Monday, Thursday, Wednesday, Tuesday and Friday, then
                // the restart check, then Saturday.
                String newfilename = key.substring(0, key.indexOf('_'));
                String ActionKey;

                if (sundayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        ActionKey = context.getString(R.string.sleep_sunday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        ActionKey = context.getString(R.string.reboot_sunday_key);

                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        // For the restart type every selected day maps to the same restart key, so
                        // that key is saved once per selected day, each time with the same time.
                        ActionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        ActionKey = context.getString(R.string.sunday_key);

                    insertSchedule(ActionKey);
                }
                if (mondayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        ActionKey = context.getString(R.string.sleep_monday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        ActionKey = context.getString(R.string.reboot_monday_key);
                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        ActionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        ActionKey = context.getString(R.string.monday_key);

                    insertSchedule(ActionKey);
                }
                if (thursdayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        ActionKey = context.getString(R.string.sleep_thursday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        ActionKey = context.getString(R.string.reboot_thursday_key);

                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        ActionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        ActionKey = context.getString(R.string.thursday_key);


                    insertSchedule(ActionKey);
                }
                if (wednesdayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        ActionKey = context.getString(R.string.sleep_wednesday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        ActionKey = context.getString(R.string.reboot_wednesday_key);

                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        ActionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        ActionKey = context.getString(R.string.wednesday_key);

                    insertSchedule(ActionKey);
                }
                if (tuesdayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        ActionKey = context.getString(R.string.sleep_tuesday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        ActionKey = context.getString(R.string.reboot_tuesday_key);
                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        ActionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        ActionKey = context.getString(R.string.tuesday_key);

                    insertSchedule(ActionKey);
                }
                if (fridayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        ActionKey = context.getString(R.string.sleep_friday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        ActionKey = context.getString(R.string.reboot_friday_key);

                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        ActionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        ActionKey = context.getString(R.string.friday_key);

                    insertSchedule(ActionKey);
                }
                // With the day row hidden, the restart key is saved whatever the day flags say.
                if (dayLayout.getVisibility() == View.GONE) {
                    insertSchedule(context.getString(R.string.restart_time_key_schedule_app));
                }
                if (saturdayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        ActionKey = context.getString(R.string.sleep_saturday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        ActionKey = context.getString(R.string.reboot_saturday_key);

                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        ActionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        ActionKey = context.getString(R.string.saturday_key);

                    insertSchedule(ActionKey);
                    // The dialog closes in both branches, after Saturday's save when Saturday is
                    // selected.
                    getDialog().dismiss();
                } else {
                    getDialog().dismiss();
                }
            }
        });
        // Each day view routes to this class's onClick, which toggles that day's flag by view id.
        sundayView.setOnClickListener(this);
        mondayView.setOnClickListener(this);
        tuesdayView.setOnClickListener(this);
        wednesdayView.setOnClickListener(this);
        thursdayView.setOnClickListener(this);
        fridayView.setOnClickListener(this);
        saturdayView.setOnClickListener(this);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the schedule handler with removeSchedule, in the same day order, so each
                // selected day's schedule of this type is deleted and the summary ends up empty.
                String newfilename = key.substring(0, key.indexOf('_'));
                String actionKey;

                if (sundayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        actionKey = context.getString(R.string.sleep_sunday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        actionKey = context.getString(R.string.reboot_sunday_key);

                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        actionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        actionKey = context.getString(R.string.sunday_key);

                    removeSchedule(actionKey);
                }
                if (mondayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        actionKey = context.getString(R.string.sleep_monday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        actionKey = context.getString(R.string.reboot_monday_key);
                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        actionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        actionKey = context.getString(R.string.monday_key);

                    removeSchedule(actionKey);
                }
                if (thursdayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        actionKey = context.getString(R.string.sleep_thursday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        actionKey = context.getString(R.string.reboot_thursday_key);

                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        actionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        actionKey = context.getString(R.string.thursday_key);


                    removeSchedule(actionKey);
                }
                if (wednesdayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        actionKey = context.getString(R.string.sleep_wednesday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        actionKey = context.getString(R.string.reboot_wednesday_key);

                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        actionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        actionKey = context.getString(R.string.wednesday_key);

                    removeSchedule(actionKey);
                }
                if (tuesdayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        actionKey = context.getString(R.string.sleep_tuesday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        actionKey = context.getString(R.string.reboot_tuesday_key);
                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        actionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        actionKey = context.getString(R.string.tuesday_key);

                    removeSchedule(actionKey);
                }
                if (fridayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        actionKey = context.getString(R.string.sleep_friday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        actionKey = context.getString(R.string.reboot_friday_key);

                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        actionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        actionKey = context.getString(R.string.friday_key);

                    removeSchedule(actionKey);
                }
                // When the day row is hidden, the restart key is removed whatever the day flags
                // say.
                if (dayLayout.getVisibility() == View.GONE) {
                    removeSchedule(context.getString(R.string.restart_time_key_schedule_app));
                }
                if (saturdayOff == false) {
                    if (newfilename.equalsIgnoreCase("sleep")) {
                        actionKey = context.getString(R.string.sleep_saturday_key);
                    } else if (newfilename.equalsIgnoreCase("reboot")) {
                        actionKey = context.getString(R.string.reboot_saturday_key);

                    } else if (newfilename.equalsIgnoreCase("restart")) {
                        actionKey = context.getString(R.string.restart_time_key_schedule_app);

                    } else
                        actionKey = context.getString(R.string.saturday_key);

                    removeSchedule(actionKey);
                    // The dialog closes in both branches, after Saturday's removal when Saturday
                    // is selected.
                    getDialog().dismiss();
                } else {
                    getDialog().dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Drawable dra = null;
        View v = null;
        switch (view.getId()) {
            case R.id.tv_fr_day:
                if (fridayOff == true) {
                    fridayOff = false;
                    v = fridayView;
                    dra = context.getDrawable(R.drawable.scheduled_select_bg1);
                } else {
                    fridayOff = true;
                    v = fridayView;
                    dra = context.getDrawable(R.drawable.scheduled_bg1);
                }
                break;
            case R.id.tv_sr_day:
                if (saturdayOff == true) {
                    saturdayOff = false;
                    v = saturdayView;
                    dra = context.getDrawable(R.drawable.scheduled_select_bg1);
                } else {
                    saturdayOff = true;
                    v = saturdayView;
                    dra = context.getDrawable(R.drawable.scheduled_bg1);
                }
                break;
            case R.id.tv_mo_day:
                if (mondayOff == true) {
                    mondayOff = false;
                    v = mondayView;
                    dra = context.getDrawable(R.drawable.scheduled_select_bg1);
                } else {
                    mondayOff = true;
                    v = mondayView;
                    dra = context.getDrawable(R.drawable.scheduled_bg1);
                }
                break;
            case R.id.tv_su_day:
                if (sundayOff == true) {
                    sundayOff = false;
                    v = sundayView;
                    dra = context.getDrawable(R.drawable.scheduled_select_bg1);
                } else {
                    sundayOff = true;
                    v = sundayView;
                    dra = context.getDrawable(R.drawable.scheduled_bg1);
                }
                break;
            case R.id.tv_th_day:
                if (thursdayOff == true) {
                    thursdayOff = false;
                    v = thursdayView;
                    dra = context.getDrawable(R.drawable.scheduled_select_bg1);
                } else {
                    thursdayOff = true;
                    v = thursdayView;
                    dra = context.getDrawable(R.drawable.scheduled_bg1);
                }
                break;
            case R.id.tv_tu_day:
                if (tuesdayOff == true) {
                    tuesdayOff = false;
                    v = tuesdayView;
                    dra = context.getDrawable(R.drawable.scheduled_select_bg1);
                } else {
                    tuesdayOff = true;
                    v = tuesdayView;
                    dra = context.getDrawable(R.drawable.scheduled_bg1);
                }
                break;
            case R.id.tv_wd_day:
                if (wednesdayOff == true) {
                    wednesdayOff = false;
                    v = wednesdayView;
                    dra = context.getDrawable(R.drawable.scheduled_select_bg1);
                } else {
                    wednesdayOff = true;
                    v = wednesdayView;
                    dra = context.getDrawable(R.drawable.scheduled_bg1);
                }
                break;
            default:
                // Unknown ids return here, before setBackground, because v would still be null.
                return;
        }

        v.setBackground(dra);
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater lay = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = lay.inflate(R.layout.activity_timepikerdilog, null);
        sundayOff = true;
        mondayOff = true;
        tuesdayOff = true;
        wednesdayOff = true;
        thursdayOff = true;
        fridayOff = true;
        saturdayOff = true;

        timeLayout = rootView.findViewById(R.id.time_layout);
        timeText = rootView.findViewById(R.id.tv_time);
        timePicker = rootView.findViewById(R.id.time_piker);
        // Follows the system 12- or 24-hour setting for display only; the saved text is always
        // HH:mm.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        cancelIcon = rootView.findViewById(R.id.iv_cancle);
        scheduleText = rootView.findViewById(R.id.tv_schedule_txt);
        sundayView = rootView.findViewById(R.id.tv_su_day);
        mondayView = rootView.findViewById(R.id.tv_mo_day);
        tuesdayView = rootView.findViewById(R.id.tv_tu_day);
        wednesdayView = rootView.findViewById(R.id.tv_wd_day);
        thursdayView = rootView.findViewById(R.id.tv_th_day);
        fridayView = rootView.findViewById(R.id.tv_fr_day);
        saturdayView = rootView.findViewById(R.id.tv_sr_day);
        dayLayout = rootView.findViewById(R.id.layout_day);
        deleteText = rootView.findViewById(R.id.tv_schedule_delete_txt);

        // Must come after the day views are bound above, because highlightDay sets a background on
        // the matching view.
        highlightDay(key);
        // Concatenation turns a null summary into "null", which isPresent rejects, so the delete
        // view shows only when a time is already set.
        String time = this.getSummary() + "";
        if (isPresent(time)) {
            deleteText.setVisibility(View.VISIBLE);
        } else {
            deleteText.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);


            // Same rule as in insertSchedule: a picked time not later than now on the 12-hour HOUR
            // field moves the day to tomorrow.
            if ((calendar.get(Calendar.HOUR) == Calendar.getInstance().get(Calendar.HOUR) &&
                    calendar.get(Calendar.MINUTE) <= Calendar.getInstance().get(Calendar.MINUTE)) ||
                    (calendar.get(Calendar.HOUR) < Calendar.getInstance().get(Calendar.HOUR))) {
                calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1);
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            String time = dateFormat.format(calendar.getTime());

            String newfilename = key.substring(0, key.indexOf('_'));
            Log.i("newfilename", "onDialogClosed: " + newfilename);
            if (newfilename.equalsIgnoreCase("sleep")) {
                ScheduleManager.getInstance().setSleepSchedule(key, time);
            } else if (newfilename.equalsIgnoreCase("reboot")) {
                ScheduleManager.getInstance().setRebootSchedule(key, time);
            } else if (newfilename.equalsIgnoreCase("restart")) {
                ScheduleManager.getInstance().setAppRestartSchedule(key, time);
            } else
                ScheduleManager.getInstance().setWakeUpSchedule(key, time);

            setSummary(time);
            long value = calendar.getTimeInMillis();
            persistString(time);
            notifyChanged();

            // The listener gets "<key>:insert", the form insert and remove send.
            callChangeListener(key + ":insert");
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);

        // Writes the XML default value only when there is no saved value to restore and
        // persistence is enabled, so a saved time is kept.
        String time = restoreValue ? null : (String) defaultValue;
        if (time != null && super.shouldPersist()) {
            persistString(time);
        }
        // Reads the saved text for this key through DeviceUtil with "0" as the fallback; any value
        // other than "0" becomes the summary, which also makes the delete view appear the next
        // time the dialog is built.
        String normal = DeviceUtil.getSettingString(context, this.key, "0");
        if (!normal.equalsIgnoreCase("0")) {
            this.setSummary(normal);
        }

    }
}
