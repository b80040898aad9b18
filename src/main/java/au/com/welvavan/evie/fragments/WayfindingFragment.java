/*
 * Lets the user choose a start and a destination space and then opens WayfindingActivity to route
 * between them. onCreateView reads moduleId and stored nodes from the arguments, resolves the
 * wayfinding id from the database and loads the engine. The engine's callback, onFocusChanged,
 * fills the picker lists and queues any missing map images for download. Start can be set from a
 * picker, a QR code or a start name. Destination comes from a picker or from an event lookup that
 * first checks whether the user is at the event. startNode and endNode are shared by all of these
 * paths, with 0 meaning not chosen.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.layout.ContentHost;
import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.LocationHelper;
import au.com.welvavan.evie.Models.ServerUrls;
import au.com.welvavan.evie.Models.download.AssetDownloader;
import au.com.welvavan.evie.SharedUI.WayfindingActivity;
import au.com.welvavan.evie.Views.IconButton;
import au.com.welvavan.evie.Views.MessageDialog;
import au.com.welvavan.evie.Views.QrResultListener;
import au.com.welvavan.evie.Views.SpacePicker;
import au.com.welvavan.wayfinding.engine.SpaceOption;
import au.com.welvavan.wayfinding.engine.WayfindingEngine;
import au.com.welvavan.wayfinding.engine.WayfindingLoadListener;
import au.com.welvavan.wayfinding.engine.WayfindingSpace;

import com.crowdcomms.elements.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WayfindingFragment extends Fragment implements View.OnClickListener, WayfindingLoadListener, QrResultListener
{
    private IconButton startButton;
    private IconButton destButton;
    private IconButton destEventButton;
    private IconButton qrButton;
    private View startBox;
    private View destBox;
    TextView startText;
    TextView destText;
    /**
     * Set from the database on first view creation. QR codes must carry it, and it is passed to
     * WayfindingActivity.
     */
    private String wayfindingId;
    private String startName;
    /**
     * Rebuilt on every successful load. Used by the start picker and as the destination fallback.
     */
    private ArrayList<SpaceOption> allSpaces;
    /**
     * Filled only by onEventsLoaded, and holds only events whose anchor resolved to a known space.
     */
    private ArrayList<SpaceOption> eventSpaces;
    /**
     * Null when no configured focus code matched, which makes the destination picker use
     * allSpaces.
     */
    private ArrayList<SpaceOption> matchedSpaces;
    SpacePicker spacePicker;
    /**
     * Values below 1 count as unset in the continue check.
     */
    int startNode = 0;
    int endNode = 0;
    private int moduleId;
    /**
     * Only moduleId and the two nodes go into the arguments; startName lives only in its field.
     * setArguments cannot be called once the fragment's state is saved, so set this first.
     */
    public void setModuleId(int iModuleId) { moduleId = iModuleId; saveArguments();}
    public void setStartName(String iStartName) { startName = iStartName; }
    private void saveArguments()
    {
        Bundle args = new Bundle();
        args.putInt("moduleId", moduleId);
        args.putInt("startNode", startNode);
        args.putInt("endNode", endNode);
        setArguments(args);
    }
    /**
     * Engine load callback. A false value only hides the loading indicator.
     */
    @Override
    public void onFocusChanged (boolean hasFocus)
    {
        try {
            if (hasFocus) {
                if (!TextUtils.isEmpty(startName)) {
                    // A name that matches no space leaves the start unset.
                    WayfindingSpace curLoc = WayfindingEngine.getInstance().findSpace(startName);
                    if (curLoc != null) {
                        startText.setText(curLoc.name);
                        startNode = curLoc.nodeId;
                    }
                }

                // Runs before the lists are built. If it throws, the catch below hides loading and
                // the lists stay as they were.
                downloadAssets();

                ArrayList<WayfindingSpace> allLocs = WayfindingEngine.getInstance().spaces;
                allSpaces = new ArrayList<>();

                AppDatabase db = AppDatabase.getInstance(getActivity());
                // One space code per line, matched case-insensitively against each space's code.
                // For example, "Hall A\r\nhall b" matches codes "HALL A" and "Hall B". When the
                // value is empty, matchedSpaces keeps its previous value.
                String focusSpaces = db.getValue(160, moduleId, 3);
                if (!TextUtils.isEmpty(focusSpaces)) {
                    String [] spaceList = focusSpaces.split("\\r?\\n");
                    HashSet<String> spaceSet = new HashSet<>();
                    matchedSpaces = new ArrayList<>();
                    for (String s : spaceList) {
                        spaceSet.add(s.toLowerCase());
                    }
                    for (WayfindingSpace loc : allLocs) {
                        if (spaceSet.contains(loc.code.toLowerCase())) {
                            SpaceOption space = new SpaceOption();
                            space.name = loc.name;
                            space.nodeId = loc.nodeId;
                            matchedSpaces.add(space);
                        }
                    }
                    // An empty match list becomes null so showPicker falls back to every space.
                    if (matchedSpaces.size() == 0) {
                        matchedSpaces = null;
                    }
                }
                for (WayfindingSpace loc : allLocs) {
                    SpaceOption space = new SpaceOption();
                    space.name = loc.name;
                    space.nodeId = loc.nodeId;
                    allSpaces.add(space);
                }

            } else {
                onLoadFailed();
            }
        } catch (Exception ex) { onLoadFailed(); }
    }
    private void onLoadFailed() {
        hideLoading();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View result = inflater.inflate(R.layout.wayfinding_selector, null);
        final Context context = getActivity();
        final AppDatabase db = AppDatabase.getInstance(getActivity());

        // icon buttons
        startButton = result.findViewById(R.id.wfs_button_start);
        qrButton = result.findViewById(R.id.wfs_button_qr);
        destButton = result.findViewById(R.id.wfs_button_dest);
        destEventButton = result.findViewById(R.id.wfs_button_dest_event);

        startButton.setText(db.getString(AppConstants.TEXT_SEARCH));
        startButton.setIcon(R.drawable.wayfinding_search);
        qrButton.setIcon(R.drawable.wayfinding_qrscan);
        qrButton.setText(db.getString(AppConstants.TEXT_SCAN_QR));
        destButton.setText(db.getString(AppConstants.TEXT_SEARCH));
        destButton.setIcon(R.drawable.wayfinding_search);
        destEventButton.setIcon(R.drawable.wayfinding_event);

        startButton.setClickable(true);
        startButton.setOnClickListener(this);
        qrButton.setClickable(true);
        qrButton.setOnClickListener(this);
        destButton.setClickable(true);
        destButton.setOnClickListener(this);
        // INVISIBLE keeps the button's space in the layout. The same setting later supplies the
        // anchor list for lookupEventLocation.
        if (TextUtils.isEmpty(db.getValue(11, 1, 6))) {
            destEventButton.setVisibility(View.INVISIBLE);
        } else {
            destEventButton.setClickable(true);
            destEventButton.setOnClickListener(this);
        }
        destEventButton.setText(db.getString(AppConstants.TEXT_EVENT_DESTINATION));

        // Text boxes
        startBox = result.findViewById(R.id.wfs_start_box);
        destBox = result.findViewById(R.id.wfs_dest_box);
        destText = (TextView) result.findViewById(R.id.wfs_dest_text);
        destText.setText(db.getString(AppConstants.TEXT_SELECT_DESTINATION));
        startText = (TextView) result.findViewById(R.id.wfs_start_text);

        // Style the name bar
        TextView name = (TextView) result.findViewById(R.id.wfs_name);

        TextView startHeader = (TextView) result.findViewById(R.id.wfs_start_header);
        startHeader.setTextColor(db.getColor(11));
        startHeader.setText(db.getString(AppConstants.TEXT_START_HEADER));
        TextView destHeader = (TextView) result.findViewById(R.id.wfs_dest_header);
        destHeader.setTextColor(db.getColor(11));
        destHeader.setText(db.getString(AppConstants.TEXT_DESTINATION_HEADER));

        name.setBackgroundColor(db.getColor(8));
        name.setTextColor(db.getColor(9));
        name.setText(db.getValue(160, moduleId, 1));
        int statusOffset = AppUtils.getStatusBarHeight(getActivity());
        // Adds the status bar height to the name bar's top padding only when there is one.
        if (statusOffset > 0) {
            name.setPadding(name.getPaddingLeft(), name.getPaddingTop() + statusOffset, name.getPaddingRight(), name.getPaddingBottom());
        }

        // forward arrow
        ImageView continueArrow = result.findViewById(R.id.wfs_continue_arrow);
        continueArrow.setImageBitmap(BitmapUtils.tint(context, R.drawable.vote_arrow, AppDatabase.getInstance(context).getColor(11)));
        continueArrow.setClickable(true);
        continueArrow.setOnClickListener(this);

        // Only the first creation reads the arguments, and they must exist, so setModuleId has to
        // have been called. Later creations keep the values in the fields.
        if (TextUtils.isEmpty(wayfindingId))
        {
            Bundle args = getArguments();

            moduleId = args.getInt("moduleId");
            startNode = args.getInt("startNode");
            endNode = args.getInt("endNode");
            wayfindingId = db.getValue(160, moduleId, 2);
        }
        // Runs on every view creation, because onDestroyView releases the engine.
        loadWayfindingData();
        return result;
    }
    private void loadWayfindingData()
    {
        setLoading();
        try
        {
            // Results arrive through onFocusChanged. A setup exception hides loading immediately.
            WayfindingEngine.load(getActivity(), this, wayfindingId);
        }
        catch (Exception ex)
        {
            // The wayfinding engine could not be set up
            AppConstants.log(ex.getMessage());
            hideLoading();
        }
    }
    private void downloadAssets() {
        WayfindingEngine wayfinding = WayfindingEngine.getInstance();
        // The host activity must implement ContentHost; this cast and the others in this class
        // fail otherwise.
        ContentHost contentHost = (ContentHost)getActivity();
        contentHost.showProgress(AppDatabase.getInstance(getContext()).getString(AppConstants.TEXT_DOWNLOADING_MAPS));
        AssetDownloader downloader = new WayfindingAssetDownloader(this, getActivity());

        // Each map whose image file is not on the device is queued. Every file uses the same
        // folder URL, built from the server base and wayfindingId, such as "<base>/Assets/<id>/",
        // while the file path is passed separately.
        for (int n = 0; n < wayfinding.maps.size(); n++) {
            String assetPath = wayfinding.maps.get(wayfinding.maps.keyAt(n)).imageFile;
            if (!BitmapUtils.fileExists(assetPath, getActivity())) {
                String url = String.format(Locale.ENGLISH, "%s/Assets/%s/",ServerUrls.getWayfindingUrl(),wayfindingId);
                downloader.queue(url, assetPath);
            }
        }
        // With nothing missing, loading is hidden here; otherwise the downloader takes over.
        if (downloader.getQueueSize() > 0) {
            downloader.start();
        } else {
            hideLoading();
        }
    }
    private void setLoading()
    {
        ContentHost contentHost = (ContentHost)getActivity();
        contentHost.showLoading(AppDatabase.getInstance(getContext()).getString(8), false);
    }
    final void hideLoading()
    {
        ContentHost contentHost = (ContentHost)getActivity();
        contentHost.hideLoading();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The engine is released with the view. The next onCreateView loads it again.
        WayfindingEngine.release();
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.wfs_continue_arrow:
                // Start must be set, and the destination must be set and differ from it. For
                // example, start 5 and end 5 shakes the destination box instead of navigating.
                if (startNode < 1) {
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    startBox.startAnimation(shake);
                } else if (endNode < 1 || endNode == startNode) {
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    destBox.startAnimation(shake);
                } else {
                    startWayfindingActivity();
                }
                break;
            case R.id.wfs_button_start:
                showPicker(true, false);
                break;
            case R.id.wfs_button_dest:
                showPicker(false, false);
                break;
            case R.id.wfs_button_qr:
                openQrScanner();
                break;
            case R.id.wfs_button_dest_event:
                // Users judged not at the event get a prompt instead of an event lookup.
                if (isAtEvent()) {
                    lookupEventLocation();
                } else {
                    showEventPrompt();
                }
                break;
        }
    }
    private void startWayfindingActivity()
    {
        Intent intent = new Intent(getActivity(), WayfindingActivity.class);
        intent.putExtra("startNode", startNode);
        intent.putExtra("endNode", endNode);
        intent.putExtra("wayfindingId", wayfindingId);
        getActivity().startActivity(intent);
    }
    private void showEventPrompt()
    {
        final MessageDialog prompt = new MessageDialog(getActivity());
        prompt.setTitle(AppDatabase.getInstance(getContext()).getString(301));
        prompt.setBodyText(AppDatabase.getInstance(getContext()).getString(AppConstants.TEXT_NOT_AT_EVENT));
        prompt.setSingleButton();
        prompt.setConfirmButton(AppDatabase.getInstance(getContext()).getString(34), new EventPromptButtonListener(this, prompt));
        prompt.show();
    }
    /**
     * The loading indicator is shown before the task starts. An empty anchor setting goes straight
     * to the not-found dialog.
     */
    private void lookupEventLocation() {
        AppDatabase db = AppDatabase.getInstance(getActivity());
        String anchorList = db.getValue(11, 1, 6);
        if (TextUtils.isEmpty(anchorList)) {
            showEventNotFound();
        } else {
            setLoading();
            EventLocationTask loader = new EventLocationTask(this, anchorList);
            loader.execute();
        }
    }
    /**
     * Each event's AnchorSpace is resolved through the engine, and events whose anchor is not a
     * known space are dropped. A JSON error on any entry discards the whole list and shows the
     * not-found dialog.
     */
    protected void onEventsLoaded(JSONArray events) {
        try {
            eventSpaces = new ArrayList<>();
            for (int n = 0; n < events.length(); n++) {
                JSONObject event = events.getJSONObject(n);
                SpaceOption space = new SpaceOption();
                space.name = event.getString("EventName");
                space.nodeId = 0;
                space.anchorSpace = event.getString("AnchorSpace");
                space.isEvent = true;
                WayfindingSpace loc = WayfindingEngine.getInstance().findSpace(space.anchorSpace);
                if (loc != null) {
                    space.nodeId = loc.nodeId;
                    eventSpaces.add(space);
                }
            }
            if (eventSpaces.size()>0) {
                showPicker(false, true);
            } else {
                showEventNotFound();
            }
        } catch (Exception ex) {
            showEventNotFound();
        }
    }
    final void showEventNotFound()
    {
        final MessageDialog prompt = new MessageDialog(getActivity());
        prompt.setTitle(AppDatabase.getInstance(getContext()).getString(301));
        prompt.setBodyText(AppDatabase.getInstance(getContext()).getString(AppConstants.TEXT_EVENT_LOCATION_NOT_FOUND));
        prompt.setSingleButton();
        prompt.setConfirmButton(AppDatabase.getInstance(getContext()).getString(34), new EventNotFoundButtonListener(this, prompt));
        prompt.show();
    }
    /**
     * Checks in order. When the presence setting is off, the answer is true. Next, the current
     * location id is matched case-insensitively against any anchor line. Last, the device's last
     * location must be closer to the event coordinates than the tolerance in metres; 120 m against
     * a tolerance of 200 passes. Any exception, such as unparseable coordinates, gives false.
     */
    private boolean isAtEvent() {
        try {
            AppDatabase db = AppDatabase.getInstance(getActivity());
            if (!db.getBoolean(11, 1, 4)) return true;
            String locationId = db.getCurrentLocationId(getActivity());
            if (!TextUtils.isEmpty(locationId)) {
                locationId = locationId.toLowerCase();
                String anchorList = db.getValue(11, 1, 3);
                if (!TextUtils.isEmpty(anchorList)) {
                    String [] anchors = anchorList.split("\\r?\\n");
                    for (int n = 0; n < anchors.length; n++) {
                        if (anchors[n].toLowerCase().equals(locationId)) return true;
                    }
                }
            }
            double lat = Double.parseDouble(db.getValue(11, 1, 120));
            double lng = Double.parseDouble(db.getValue(11, 1, 121));

            double[] userLoc = new double[2];
            if (LocationHelper.hasLocationPermission(getActivity()) && LocationHelper.getLastLocation(getActivity(), userLoc)) {
                float[] results = new float[1];
                android.location.Location.distanceBetween(userLoc[0], userLoc[1], lat, lng, results);
                int tolerance = db.getInt(11, 1, 5);
                if (results[0] < tolerance) return true;
            }
        } catch (Exception e) {}

        return false;
    }
    /**
     * Start searches every space. Event mode uses eventSpaces, and destination prefers the focus
     * list. The listener records which end was picked.
     */
    private void showPicker(boolean isStart, boolean isEvent) {
        ArrayList<SpaceOption> searchSpaces = null;

        if (isStart) {
            searchSpaces = allSpaces;
        } else if (isEvent) {
            searchSpaces = eventSpaces;
        } else {
            if (matchedSpaces != null) {
                searchSpaces = matchedSpaces;
            } else {
                searchSpaces = allSpaces;
            }
        }
        spacePicker = new SpacePicker(getActivity(), searchSpaces, new SpacePickerListener(this, isStart));
    }
    /**
     * The scan result comes back through onQrResult.
     */
    private void openQrScanner()
    {
        ContentHost contentHost = (ContentHost)getActivity();
        contentHost.startQrScan(this);
    }
    @Override
    public void onQrResult (String result)
    {
        try
        {
            // A valid code has three "~"-separated parts: "sm", this wayfindingId and a space
            // name, such as "sm~<id>~Foyer". split drops trailing empty strings, so "sm~<id>~"
            // gives two parts and is rejected. Any mismatch or unknown space shows the
            // invalid-code toast and leaves the start unchanged.
            String[] parts = result.split("~");
            if (parts.length != 3) throw new Exception();
            if (!parts[0].equals("sm")) throw new Exception();
            if (!parts[1].equals(wayfindingId)) throw new Exception();
            if (TextUtils.isEmpty(parts[2])) throw new Exception();
            WayfindingSpace space = WayfindingEngine.getInstance().findSpace(parts[2]);
            if (space==null) throw new Exception();
            startNode = space.nodeId;
            startText.setText(space.name);
        }
        catch (Exception exception)
        {
            Toast.makeText(getActivity(), AppDatabase.getInstance(getContext()).getString(AppConstants.TEXT_INVALID_QR), Toast.LENGTH_SHORT).show();
        }
    }
}
