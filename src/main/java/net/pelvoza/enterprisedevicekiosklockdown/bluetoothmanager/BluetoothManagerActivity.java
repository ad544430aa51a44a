/*
 * Runs a Bluetooth settings screen: it switches the adapter on or off, makes the device
 * discoverable, scans for nearby devices, pairs with a selected device, unpairs bonded ones and
 * renames the adapter. On Android 12 and later, onCreate first checks the scan and connect
 * permissions; if one is missing it requests them and stops, and onRequestPermissionsResult either
 * recreates the screen or closes it. A full onCreate wires the views, copies the bonded devices
 * into a static list shared with PairedDevicesAdapter, and builds the BluetoothController last.
 * The controller is given this activity, whose DeviceSelectionListener callbacks update the scan
 * label, the progress views and the paired list. createRenameDialog relies on the static
 * currentActivity set in onCreate.
 */
package net.pelvoza.enterprisedevicekiosklockdown.bluetoothmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.app.ActivityCompat;

import app.settings.DeviceUtil;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

import bluetooth.BluetoothController;
import bluetooth.DeviceSelectionListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothManagerActivity extends AppCompatActivity implements DeviceSelectionListener<BluetoothDevice> {

    private final String logTag = "BluetoothManager";
    private PairedDevicesAdapter pairedAdapter;
    private DeviceListAdapter deviceAdapter;
    /**
     * Holds discovered devices and swaps itself with the empty view and the scan indicator based
     * on its item count.
     */
    private RecyclerViewProgressEmptySupport deviceList;
    Switch visibleSwitch;
    TextView visibleText;
    TextView scanText;
    TextView bluetoothNameText;
    TextView renameText;
    LinearLayout hideShowLayout;
    /**
     * Stays null when onCreate returns early to ask for permissions, which is why onRestart and
     * onStop check it first.
     */
    private BluetoothController pairingManager;
    RecyclerView pairedList;
    private ProgressBar scanProgress;
    /**
     * Non-null only while a pairing started from onDeviceSelected is in progress; onPairingResult
     * uses it to tell whether the result belongs to this screen.
     */
    private ProgressDialog pairingDialog;
    /**
     * Static, so it is shared by every instance of this activity. This same list object is handed
     * to PairedDevicesAdapter, so changes made here appear after a notify or setAdapter.
     */
    private static final ArrayList<BluetoothDevice> pairedDevices = new ArrayList<>();
    private AlertDialog renameDialog;
    EditText nameEdit;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set to the newest instance in onCreate; the rename dialog inflates its layout and builds
     * itself from currentActivity.
     */
    static Activity currentActivity;
    static Context appContext;
    boolean resumed = true;
    ActionBar actionBar;
    ThemeManager themeHelper ;
    Switch bluetoothSwitch;
    TextInputLayout inputLayout;

    /**
     * setDiscoverableTimeout and setScanMode are called by reflection, making the device
     * discoverable for 120 seconds; any failure is caught and only logged.
     */
    public void makeDiscoverable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        try {
            // Set discoverable timeout first
            Method dt = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            dt.setAccessible(true);

            // Then set the scan mode
            Method sm = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            sm.setAccessible(true);

            dt.invoke(adapter, 120);
            sm.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, 120);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the device list to its progress state and relabels the scan link as STOP while
     * discovery runs.
     */
    @Override
    public void onDiscoveryStarted() {

        deviceList.showProgress();
        scanProgress.setVisibility(View.VISIBLE);
        scanText.setText("STOP");
    }

    /**
     * Runs for both a completed and a cancelled scan; hideProgress also re-checks whether the list
     * is empty.
     */
    @Override
    public void onDiscoveryFinished(boolean cancelled) {

        deviceList.hideProgress();
        scanProgress.setVisibility(View.GONE);
        scanText.setText("SCAN");

    }


    /**
     * Ignores results when no pairing dialog is open, so only pairings started from this screen
     * change the list. A successful pairing appends the device to the shared paired list before
     * the dialog is closed.
     */
    @Override
    public void onPairingResult(boolean cancelled, BluetoothDevice device){
        if(pairingDialog != null) {
            if (!cancelled) {
                pairedDevices.add(device);
                pairedAdapter.notifyDataSetChanged();
            }
            pairingDialog.dismiss();
            pairingDialog = null;
            scanProgress.setVisibility(View.GONE);
            scanText.setText("SCAN");
        }
    }

    /**
     * Builds a new dialog on each call and stores it in renameDialog, because the dialog's own
     * buttons dismiss it through that field.
     */
    public void showRenameDialog(){
        renameDialog = createRenameDialog();
        renameDialog.setCanceledOnTouchOutside(false);
        renameDialog.setCancelable(false);
        renameDialog.show();
    }

    /**
     * Already-paired devices only get a toast. Otherwise pair() is called: on true, an
     * indeterminate dialog the user cannot cancel stays up until onPairingResult; on false, an
     * error toast is shown. A null msg means no toast.
     */
    @Override
    public void onDeviceSelected(BluetoothDevice device){
        Log.d(logTag, "Item clicked :" + BluetoothController.deviceToString(device));
        String msg;
        if (pairingManager.isAlreadyPaired(device)) {
            msg = "This device is already paired!";
        } else {
            msg = null;
            boolean result = pairingManager.pair(device);
            String deviceName = BluetoothController.getDeviceName(device);
            if (result) {
                pairingDialog = ProgressDialog.show(BluetoothManagerActivity.this, "", "Pairing with device " + deviceName + "...", true, false);
            } else
                msg = "Error while pairing with device " + deviceName + "!";
        }
        if(msg != null)
        Toast.makeText(BluetoothManagerActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must be reached through showRenameDialog: the Done and close handlers dismiss renameDialog,
     * not the local alertDialog, so the returned dialog has to be stored in that field.
     */
    public AlertDialog createRenameDialog(){
        LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.rename_bluetooth,
                (ViewGroup) currentActivity.findViewById(R.id.root));

        EditText nameEditDialog = layout.findViewById(R.id.etName);

        ImageView cancelImage = layout.findViewById(R.id.imgCloseDialog);
        AppCompatButton doneButton = layout.findViewById(R.id.btnDone);
        // The field starts with the adapter's current name so the user edits it rather than
        // retyping it.
        nameEditDialog.setText(bluetoothAdapter.getName());

        // A stored color of 0 counts as not set. For example, with no "strPrimaryColor" saved,
        // getIntSetting returns 0 and the Done text falls back to the fixed red.
        int primaryColor = DeviceUtil.getIntSetting(getApplicationContext(), "strPrimaryColor", 0);
        if (primaryColor == 0) {
            primaryColor = Color.parseColor("#990D00"); // default applied
        }
        doneButton.setTextColor(primaryColor);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
        alertDialogBuilder.setView(layout);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e1) {

            e1.printStackTrace();
        }
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Done hides the keyboard, closes the dialog, renames the adapter and copies the new name
        // into the name field, the name label and the visibility text, so all three match.
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(null!=imm){
                    imm.hideSoftInputFromWindow(nameEditDialog.getWindowToken(), 0);
                }
                renameDialog.dismiss();
                bluetoothAdapter.setName(nameEditDialog.getText().toString());
                nameEdit.setText(nameEditDialog.getText().toString());
                bluetoothNameText.setText(nameEditDialog.getText().toString());
                visibleText.setText("Make sure the device you want to connect to is in pairing mode. Your phone "+nameEditDialog.getText().toString()+" is currently visible to nearby devices.");

            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                renameDialog.dismiss();}});
        // Asks for the keyboard before the dialog is shown; any failure is only printed.
        try {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameEditDialog, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Builds the whole screen, unless permissions still have to be requested; in that case it
     * returns before any view or the controller is set up.
     */
    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(DeviceUtil.themeResId);
        this.setContentView(R.layout.activity_bluetooth_manager);
        setTitle(R.string.title_activity_bluetooth_manager);
        // Keeping the latest instance here lets createRenameDialog reach the current window.
        currentActivity = this;
        appContext = this;
        actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), actionBar);

        if(!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
          
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // From Android 12 on, these permissions are requested if one of them is missing, and the
        // Bluetooth calls below wait for the answer: the screen is made again once they are given.
        String[] permissions = new String[] {
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
        };
        boolean permissionsGranted = true;
        for (String permission: permissions){
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                permissionsGranted = false;
                break;
            }
        }
        // Below Android 12 the result of the check is ignored and setup goes on.
        if (!permissionsGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // Request code 123 is the one onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, permissions, 123);
            return;
        }

        bluetoothSwitch = findViewById(R.id.swOnOff);
        visibleSwitch = findViewById(R.id.swVisibleOnOff);
        visibleText = findViewById(R.id.tvVisibleText);
        scanText = findViewById(R.id.tvScan);
        bluetoothNameText = findViewById(R.id.tvBluetoothName);
        renameText = findViewById(R.id.tvRename);
        hideShowLayout = findViewById(R.id.llHideShow);

        deviceAdapter = new DeviceListAdapter(this);

        scanProgress = findViewById(R.id.activity_scan_progress);
        // Empty view and scan view must be set before setAdapter. setAdapter calls onChanged at
        // once, and onChanged uses scanView without a null check whenever emptyView is set.
        deviceList = findViewById(R.id.list);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        View emptyView = findViewById(R.id.empty_list);
        deviceList.setEmptyView(emptyView);
        deviceList.setScanView(scanProgress);
        deviceList.setAdapter(deviceAdapter);
        nameEdit = findViewById(R.id.editname);


        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A scan starts as soon as the screen opens, before the controller is built at the end of
        // onCreate.
        bluetoothAdapter.startDiscovery();
        inputLayout = findViewById(R.id.input_layout_activationCode);

        pairedList = findViewById(R.id.rvPaired);
        bluetoothNameText.setText(bluetoothAdapter.getName());
        // The adapter wraps the static list itself, so later edits to pairedDevices change what it
        // shows.
        pairedAdapter = new PairedDevicesAdapter(pairedDevices);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        pairedList.setLayoutManager(mLayoutManager);
        pairedList.setItemAnimator(new DefaultItemAnimator());
        // Set here too, so a device paired on this screen shows even when none was bonded before.
        pairedList.setAdapter(pairedAdapter);

        nameEdit.setText(bluetoothAdapter.getName());
        // When the adapter is off, the discoverable section is hidden and the scan link is made
        // invisible; these are the same views the Bluetooth switch toggles later.
        if(!bluetoothAdapter.isEnabled()){
            bluetoothSwitch.setChecked(false);
            visibleText.setText("Turn on Bluetooth to connect to nearby devices.");
            hideShowLayout.setVisibility(View.GONE);
            scanText.setVisibility(View.INVISIBLE);
        }else {
            visibleText.setText("Make sure the device you want to connect to is in pairing mode. Your phone "+bluetoothAdapter.getName()+" is currently visible to nearby devices.");
            bluetoothSwitch.setChecked(true);
            hideShowLayout.setVisibility(View.VISIBLE);
            scanText.setVisibility(View.VISIBLE);
        }

        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();

            }
        });
        // Three cases. With Bluetooth off, the controller turns it on and scans, and the label
        // stays SCAN. With Bluetooth on and idle, discovery starts and the label becomes STOP.
        // With discovery running, it is cancelled and the label goes back to SCAN.
        scanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newText = "SCAN";
                if(!pairingManager.isBluetoothEnabled()){
                    Snackbar.make(deviceList, "Turning on Bluetooth and looking for devices", Snackbar.LENGTH_SHORT).show();
                    pairingManager.turnOnBluetoothAndScan();
                    scanText.setText("SCAN");
                } else {

                    if (!pairingManager.isDiscovering()) {
                        Snackbar.make(deviceList, "Looking for nearby devices", Snackbar.LENGTH_SHORT).show();
                        pairingManager.startDiscovery();
                        scanProgress.setVisibility(View.VISIBLE);
                        newText =  "STOP";
                        scanText.setText(newText);
                    } else {
                        Snackbar.make(deviceList, "Device discovery cancelled", Snackbar.LENGTH_SHORT).show();
                        pairingManager.cancelDiscovery();
                        scanProgress.setVisibility(View.GONE);
                        scanText.setText(newText);
                    }
                }

            }
        });


        // Only turning the switch on does anything; turning it off leaves the discoverable state
        // as it is.
        visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if(isChecked){
                  makeDiscoverable();
              }
            }
        });
        // This listener is attached after setChecked in the startup branch above, so the initial
        // switch state does not fire it.
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();
                        visibleText.setText("Make sure the device you want to connect to is in pairing mode. Your phone "+bluetoothAdapter.getName()+" is currently visible to nearby devices.");
                        Toast.makeText(getApplicationContext(),"Turned on",Toast.LENGTH_LONG).show();
                        hideShowLayout.setVisibility(View.VISIBLE);
                        scanText.setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(getApplicationContext(), "Already on", Toast.LENGTH_LONG).show();
                    }
                    // These locals hide the fields of the same names; the static list is reached
                    // through the class name.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                    // Get the set(list) of the bonded devices
                    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                    // An empty bonded set leaves the shared list as it was.
                    if(!pairedDevices.isEmpty()) {
                        // Rebuilds the list with each bonded device once. Bonded {A, B}: A finds
                        // the list empty and is added through else; B sees [A], the inner loop
                        // runs once, and B is added because it is absent. The contains check stops
                        // re-adding as the size grows.
                        BluetoothManagerActivity.pairedDevices.clear();
                        // Loop through the paired devices set
                        for (BluetoothDevice bt : pairedDevices)
                            if(BluetoothManagerActivity.pairedDevices != null && !BluetoothManagerActivity.pairedDevices.isEmpty()) {
                                for (int i = 0; i < BluetoothManagerActivity.pairedDevices.size(); i++) {
                                    if (!BluetoothManagerActivity.pairedDevices.contains(bt)) {
                                        BluetoothManagerActivity.pairedDevices.add(bt);
                                    }
                                }
                            }else
                                BluetoothManagerActivity.pairedDevices.add(bt);
                        // Re-attaching the adapter and notifying makes the rows re-bind to the
                        // rebuilt list.
                        pairedList.setAdapter(pairedAdapter);
                        pairedAdapter.notifyDataSetChanged();
                    }
                }
                else{
                    visibleText.setText("Turn on Bluetooth to connect to nearby devices.");
                    bluetoothAdapter.disable();
                    hideShowLayout.setVisibility(View.GONE);
                    scanText.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(),"Turned off",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Get the local Bluetooth adapter
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Get the set(list) of the bonded devices
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // Same rebuild as in the switch listener, run once at startup; setAdapter then binds the
        // list fresh.
        if(!pairedDevices.isEmpty()) {
            BluetoothManagerActivity.pairedDevices.clear();
            // Loop through the paired devices set
            for (BluetoothDevice bt : pairedDevices)
                if(BluetoothManagerActivity.pairedDevices != null && !BluetoothManagerActivity.pairedDevices.isEmpty()) {
                    for (int i = 0; i < BluetoothManagerActivity.pairedDevices.size(); i++) {
                        if (!BluetoothManagerActivity.pairedDevices.contains(bt)) {
                            BluetoothManagerActivity.pairedDevices.add(bt);
                        }
                    }
                }else
                    BluetoothManagerActivity.pairedDevices.add(bt);
            pairedList.setAdapter(pairedAdapter);
        }
        // Built last so the click handlers above, which only run after onCreate returns, find it
        // set. It receives this activity, whose listener callbacks react to discovery and pairing.
        pairingManager = new BluetoothController
                (this, BluetoothAdapter.getDefaultAdapter(), deviceAdapter);
        renameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
    }

    /**
     * The home arrow acts like the back button; every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {

            case android.R.id.home:
                // app icon in action bar clicked; go back
                onBackPressed();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        switch (requestCode) {
            // Given, the screen is made again with Bluetooth; refused, it closes.
            case 123:{
                // A request counts as granted only if each result is granted. An empty
                // grantResults array skips the loop, leaves the flag true and leads to recreate().
                boolean permissionsGranted = true;
                for (int result: grantResults){
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                        break;
                    }
                }
                if (permissionsGranted) {
                    recreate();
                } else {
                    finish();
                }
                break;
            }
            // Other request codes are passed to the superclass.
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Coming back to the screen cancels any scan and clears discovered devices so the list starts
     * fresh; the null checks cover an onCreate that returned early.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (pairingManager != null)
            pairingManager.cancelDiscovery();
        if (deviceAdapter != null){
            deviceAdapter.clearDevices();
        }
    }

    /**
     * Reapplies the theme and window styling each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        setTheme(DeviceUtil.themeResId);
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), actionBar);
    }

    /**
     * Stops discovery while the screen is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (pairingManager != null)
            pairingManager.cancelDiscovery();
    }

    /**
     * Lists bonded devices from the list passed in, which here is the shared static list. Because
     * the class is inner, an unpair click can reach the activity's controller and device adapter.
     */
    public class PairedDevicesAdapter extends RecyclerView.Adapter<PairedDevicesAdapter.PairedDeviceViewHolder> {

        private final List<BluetoothDevice> devices;
        public PairedDevicesAdapter(List<BluetoothDevice> devices) {
            this.devices = devices;
        }

        /**
         * The device field is rewritten on each bind, so the unpair click acts on the row's
         * current device.
         */
        public class PairedDeviceViewHolder extends RecyclerView.ViewHolder {
            BluetoothDevice device;
            public TextView deviceNameText;
            public TextView deviceAddressText;
            public TextView unpairText;
            public ImageView mobileIcon;
            public PairedDeviceViewHolder(View view) {
                super(view);
                deviceNameText = view.findViewById(R.id.tvDeviceName);
                deviceAddressText = view.findViewById(R.id.tvDeviceAdd);
                mobileIcon = view.findViewById(R.id.ivMobile);
                unpairText = view.findViewById(R.id.tvDeviceUnPair);
            }
        }


        @Override
        public PairedDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.paired_list_devices, parent, false);

            return new PairedDevicesAdapter.PairedDeviceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PairedDeviceViewHolder holder, int position) {
            BluetoothDevice device = devices.get(position);
            holder.device = devices.get(position);
            holder.deviceNameText.setText(device.getName());
            holder.deviceAddressText.setText(device.getAddress());
            // Unpairing removes the bond through the controller and drops the device from the
            // list. If the single statically held device icon view exists, it is updated and the
            // discovered list is refreshed; the paired list is refreshed last.
            holder.unpairText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pairingManager.unpair(holder.device);
                    devices.remove(holder.device);
                    ImageView iv = DeviceListAdapter.DeviceViewHolder.deviceIcon;
                    if (iv != null) {
                        iv.setImageResource(deviceAdapter.getDeviceIcon(holder.device));
                        deviceAdapter.notifyDataSetChanged();
                    }
                    notifyDataSetChanged();

                }
            });

        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }
}
