/*
 * Base fragment that turns a page template and a module into a screen. onCreateView takes the
 * template and module from configure or from the arguments bundle, loads the visit record, shows
 * any dialog items and builds the frame in buildView, then marks the page visited. buildView
 * stacks a header image, a subheader, an optional extra widget and a sponsor banner in one
 * RelativeLayout. It then posts the subclass's buildContent after 210 ms and sends a status
 * request; handleStatus applies a status reply to the action bar views made by buildActionBar. The
 * add* helpers fill a ListBuilder with rows from AppDatabase and ItemStore and are called while
 * content is built. Layout depends on two shared ids: lastSubheaderId places each new subheader or
 * message below the current top view, and bannerViewId places it above the banner.
 */
package au.com.welvavan.evie.Core.layout;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.ItemRef;
import au.com.welvavan.evie.Core.LayoutArguments;
import au.com.welvavan.evie.Core.LayoutBuilder;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.PageConfig;
import au.com.welvavan.evie.Core.RowConfig;
import au.com.welvavan.evie.Core.TileFactory;
import au.com.welvavan.evie.Core.Page.DetailPageFragment;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.BannerPicker;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.BrowserUtils;
import au.com.welvavan.evie.Models.CalendarHelper;
import au.com.welvavan.evie.Models.ClickTracker;
import au.com.welvavan.evie.Models.DateFormatter;
import au.com.welvavan.evie.Models.ImageLoadTask;
import au.com.welvavan.evie.Models.ItemClickListener;
import au.com.welvavan.evie.Models.ItemComparator;
import au.com.welvavan.evie.Models.RangeFormatter;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.ServerUrls;
import au.com.welvavan.evie.Models.TemplateActivity;
import au.com.welvavan.evie.Models.content.FilterOption;
import au.com.welvavan.evie.Models.content.ItemKey;
import au.com.welvavan.evie.Models.content.ItemSource;
import au.com.welvavan.evie.Models.content.ItemStore;
import au.com.welvavan.evie.Models.content.VisitRecord;
import au.com.welvavan.evie.Models.content.VisitRecords;
import au.com.welvavan.evie.Models.interactive.StatusColors;
import au.com.welvavan.evie.Models.personal.Favourites;
import au.com.welvavan.evie.Models.personal.NoteItem;
import au.com.welvavan.evie.Models.personal.NoteStore;
import au.com.welvavan.evie.Models.refresh.RefreshSettings;
import au.com.welvavan.evie.Models.refresh.RefreshSettingsHelper;
import au.com.welvavan.evie.Models.sync.SyncManager;
import au.com.welvavan.evie.Views.BadgeView;
import au.com.welvavan.evie.Views.ConfirmDialog;
import au.com.welvavan.evie.Views.HeaderView;
import au.com.welvavan.evie.Views.ItemDialog;

import com.crowdcomms.elements.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Base content fragment for all layout activities
 */
public abstract class BaseLayoutFragment extends Fragment implements ItemSource {

    //region Members

    private Context appContext;

    /**
     * View that encompasses the entire content of this fragment
     */
    public View rootView;

    /**
     * Root RelativeLayout created by buildView; the header, subheader, banner, shadow, message and
     * refresh views are added to it, it is passed to buildContent, and showProgressBar uses it
     * through rootView.
     */
    public RelativeLayout contentLayout;

    /**
     * Replaced by every addSubheader or addSubheaderLines call. It is assigned even when
     * addSubheader ends up not attaching it, so buildView can still add headerExtra to it.
     */
    public LinearLayout subheaderLayout;

    /**
     * Set by buildActionBar to the notes slot of the inflated action bar, and set back to null
     * when notes are not enabled for this template.
     */
    protected ViewGroup notesContainer;

    /**
     * Favourites slot of the action bar; null when favourites are off for this template or for the
     * app.
     */
    public ViewGroup favouritesContainer;

    /**
     * Template currently in view
     */
    public PageConfig template;

    /**
     * Template for which this may navigate to
     */
    public PageConfig nextTemplate;

    /**
     * Content module ID that is currently in view
     */
    public int moduleId;

    /**
     * ID of the sponsor banner item, if one exists
     */
    public int bannerId;

    /**
     * Value of the screen's density
     */
    public float density;

    /**
     * Depth of this fragment in the navigation stack
     */
    public int navDepth = 0;

    public int viewIndex = 0;

    protected ViewGroup topContainer;

    /**
     * A non-null value means comments are enabled, so checkInteractiveStatus asks for comment
     * counts and handleStatus updates the badge inside this container.
     */
    protected ViewGroup commentsContainer;

    /**
     * Scan-tracking slot of the action bar. Its first child must be an ImageView, which
     * showTrackedTick replaces with a tinted tick.
     */
    protected ViewGroup trackingContainer;

    /**
     * Visit record for this module and template. onCreateView loads it, markVisited saves its
     * visited flag, and markTracked and markUntracked reload it before changing the scanned flag.
     */
    public VisitRecord visitTracker;

    /**
     * Set to the header image in buildView; stays null when hasNoHeader returns true, which turns
     * off the header hiding and message anchoring that depend on it.
     */
    public HeaderView headerView;

    /**
     * Widget returned by createExtraView; when present it is added at the bottom of the subheader.
     */
    protected View headerExtra;

    /**
     * Created only once by showMessageWithIcon; later calls just make it visible again, and
     * hideMessage sets it to GONE rather than removing it.
     */
    protected RelativeLayout messageLayout;

    /**
     * Thin gradient strip placed directly above the banner; created only when a banner view
     * exists.
     */
    protected View shadowView;

    /**
     * Id of the lowest view stacked at the top so far, starting at 0. Each new subheader or
     * message is laid out BELOW it, and building a subheader moves it to that subheader.
     */
    protected int lastSubheaderId;

    /**
     * Id of the banner image, or 0 when none was added. Messages and the shadow are placed ABOVE
     * it when it is positive; otherwise messages align to the bottom.
     */
    protected int bannerViewId;

    /**
     * Shared listener built in buildView. Every view that uses it must carry an Integer tag,
     * because the tag is unboxed and passed to handleItemClick, which chooses the action from it.
     */
    protected View.OnClickListener clickListener;

    /**
     * Container passed to onCreateView. hideKeyboard takes its window token from here, so navigate
     * needs onCreateView to have run with a non-null container.
     */
    protected ViewGroup inputContainer;

    /**
     * Listener given to configure; handleItemClick passes it to the detail page it opens.
     */
    public ItemSource parentListener;

    /**
     * When false, buildView takes the branch that starts the status check immediately and does not
     * hide the header for animation.
     */
    protected boolean showHeader = true;

    /**
     * Every item of the current layer with no filter applied; showDialogs goes through it for
     * dialog items.
     */
    protected ArrayList<ItemKey> items;

    /**
     * Collection of items currently matching filter settings
     */
    public ArrayList<ItemKey> displayItems;

    /**
     * Collection of all items regardless of filter settings
     */
    public ArrayList<ItemKey> allItems;

    /**
     * Allows the caller to send in extra optional filter arguments
     */
    protected ArrayList<FilterOption> extraItems;

    /**
     * Item types that are currently selected in the combo filter
     */
    public ArrayList<FilterOption> selectedIds = new ArrayList<>();

    /**
     * Contains any arguments sent through from the activity
     */
    protected LayoutArguments layoutArguments;

    /**
     * Spinner dialog opened by showProgress; dismissProgress closes it and clears this reference.
     */
    private ProgressDialog progressDialog;

    /**
     * Spinner placed by showProgressOn; only one is tracked, and hideProgressBar removes it from
     * whatever parent holds it.
     */
    private ProgressBar progressBar;

    /**
     * Created on first use by cacheView. Keys are view ids such as 550, the interactive-session
     * button that the status check looks for.
     */
    private HashMap<Integer, View> viewCache;

    //endregion

    //region ItemSource implementation

    @Override
    public int getModuleId() { return moduleId; }

    /**
     * Returns 0 until a template is set, so ItemSource callers get a defined id before configure
     * or onCreateView.
     */
    @Override
    public int getTemplateId() { return template == null ? 0 : template.id; }

    //endregion

    //region Template methods

    public TemplateActivity getTemplateModel() {
        // Casts the host activity, so the fragment must be hosted by a TemplateActivity or this
        // throws ClassCastException; while detached it returns null.
        return (TemplateActivity) getActivity();
    }

    //endregion

    //region View cache

    protected View getCachedView(int viewId) {
        // Returns null until cacheView has been called at least once, the same result as an id
        // that was never cached.
        if (viewCache == null) return null;

        return viewCache.get(viewId);
    }

    /**
     * Returns the view previously cached under the same id, or null, as HashMap.put does; the new
     * view replaces the old one.
     */
    protected View cacheView(int viewId, View view) {
        if (viewCache == null) viewCache = new HashMap<>();

        return viewCache.put(viewId, view);
    }

    //endregion

    //region Configure methods

    public void openTemplate(int templateId, int moduleId) {
        // Stores the ids in the arguments bundle so that onCreateView can restore template and
        // module when the framework recreates the fragment without configure. setArguments must
        // run before the fragment's state is saved.
        Bundle args = new Bundle();
        args.putInt("templateId", templateId);
        args.putInt("moduleId", moduleId);
        this.setArguments(args);
    }

    /* sets the navigation stack depth */
    public void setNavDepth(int navDepth) {
        // The depth is passed to LayoutBuilder.navigate and showPage; handleItemClick gives a
        // detail page this depth plus one.
        this.navDepth = navDepth;
    }

    //endregion

    //region Lifecycle methods

    @Override
    public void onAttach(Context context) {
        // Keeps the context so that loadHeaderImage can read the header ratio through appContext.
        super.onAttach(context);
        appContext = context;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so it only
     * resets the layout anchors and the selection list; template and module come back from the
     * arguments in onCreateView.
     */
    public BaseLayoutFragment() {
        lastSubheaderId = 0;
        bannerViewId = 0;
        selectedIds = new ArrayList<>();
    }

    /**
     * Builds the view once and keeps it in rootView. Later calls, after a view state change, hand
     * back the same view after detaching it, which skips the rebuild, the dialogs and the visit
     * marking.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // if this is already created (view state changed), just return this view
        if(rootView != null) {
            // A view can have only one parent, and the framework would throw IllegalStateException
            // when re-adding rootView while it is still attached to its old container.
            if(rootView.getParent() != null)
                ((ViewGroup)rootView.getParent()).removeView(rootView);

            // Also removes it from the container being given, in case it is still attached there.
            if(container != null) container.removeView(rootView);

            // Subclass hook that runs only on this reuse path, when the root view already exists.
            onLayoutReady();
            return rootView;
        }

        // A null template means configure was not called, for example after the framework
        // recreated the fragment. The ids must then be present in the arguments bundle, because
        // getArguments would otherwise be null here.
        if(template == null) {
            // get the template and module this fragment was opened with
            Bundle args = getArguments();
            moduleId = args.getInt("moduleId");
            template = LayoutBuilder.getTemplate(getActivity(), args.getInt("templateId"));
        }

        // get the visit tracker for this module in order to determine if it needs to be shown
        if(visitTracker == null) {
            // The record is keyed by this module and template; its visited flag decides below
            // whether markVisited runs and whether show-once dialogs appear.
            visitTracker = VisitRecords.load(getActivity(), new ItemKey(moduleId, template.id));
        }

        // save for later access
        inputContainer = container;

        // refresh list of items to match filter settings
        refreshDisplayItems(false);

        // grab the items of the current layer (WITHOUT filter settings)
        // based on the module id and template id as stored in the PageConfig object
        items = ItemStore.getLayerItems(getActivity(), template.id, moduleId);

        // Runs before markVisited, so on the first visit visited is still false and every dialog
        // item shows, even those with the show-once flag.
        showDialogs();

        // build this layout
        rootView = buildView(inflater);

        // only mark as visited if that hasn't already occurred
        if(!visitTracker.visited) {
            // Persists the visited flag, so on later visits dialogs with the show-once flag stay
            // hidden.
            markVisited();
        }

        return rootView;
    }

    /**
     * Shows a popup for every template 900 item in the layer. Flag 2 is the show-once flag, so a
     * flagged item shows only until the page is visited. Field 216 can point to another item to
     * show in its place.
     */
    protected void showDialogs() {
        for(ItemKey itemKey : items) {
            // Only template 900 items are dialogs; every other item in the layer is skipped.
            if(itemKey.getTemplateId() != 900) {
                continue;
            }

            // Empty hook called for each dialog item before its show-once check.
            noOp();

            // if it has been visited before and has a show-once flag set, then do not show again
            if(!visitTracker.visited || !AppDatabase.getInstance(getActivity()).getItemFlag(itemKey, 2)) {
                // A non-zero field 216 shows that item, keyed with 216, instead of this one. For
                // example, a value of 5 shows the dialog for item 5 of template 216; a value of 0
                // shows the current item.
                int primaryDialogId = AppDatabase.getInstance(getActivity()).getItemInt(itemKey, 216);
                if(primaryDialogId == 0) {
                    ItemDialog dialog = new ItemDialog(getActivity(), getTemplateModel(), itemKey);
                    dialog.show();
                } else {
                    ItemDialog dialog = new ItemDialog(getActivity(), getTemplateModel(), new ItemKey(primaryDialogId, 216));
                    dialog.show();
                }
            }
        }
    }

    /**
     * Sets visited and saves it straight away, so the flag persists even if the page is left
     * before content finishes building.
     */
    public void markVisited() {
        visitTracker.visited = true;
        visitTracker.save(getActivity());
    }

    /**
     * Called by activities when arguments need to be applied within the fragment
     * @param arguments
     */
    public void applyLayoutArguments(Object arguments) {
        // Keeps the arguments and adds the current template and module ids as strings, but only
        // when the caller did not supply them. For example, a template id of 42 becomes "42". A
        // value of any other type is logged and ignored, and the previous arguments stay in place.
        if(arguments instanceof LayoutArguments) {
            layoutArguments = (LayoutArguments)arguments;
            if(!layoutArguments.values.containsKey("currentTemplateId")) {
                layoutArguments.values.put("currentTemplateId", String.valueOf(getTemplateId()));
            }
            if(!layoutArguments.values.containsKey("currentModuleId")) {
                layoutArguments.values.put("currentModuleId", String.valueOf(getModuleId()));
            }
        } else {
            AppConstants.logError("Error: Arguments supplied not type of LayoutArguments");
        }
    }

    /**
     * Sets the fields onCreateView would otherwise read from the bundle and also writes them to
     * the arguments through openTemplate, so recreation restores the ids. parentListener is not
     * stored in the bundle.
     */
    public void configure(PageConfig template, int moduleId, ItemSource parentListener) {
        this.template = template;
        this.moduleId = moduleId;
        this.parentListener = parentListener;
        openTemplate(template.id, moduleId);
    }

    /**
     * Applies current filter settings and updates #displayItems
     */
    public void refreshDisplayItems(boolean forImport) {
        // Runs only when the template has a child template. With no selection it loads all child
        // items; otherwise ItemStore filters them by selectedIds. Without a child template,
        // displayItems keeps its previous value, which can be null.
        if(template != null && template.childTemplateId > 0) {
            if(selectedIds.size() > 0) {
                displayItems = ItemStore.getFilteredItems(getActivity(), template.childTemplateId, template.id, moduleId, selectedIds);
            } else {
                displayItems = ItemStore.getChildItems(getActivity(), template.id, moduleId, template.childTemplateId);
            }
        }
    }

    /**
     * Builds one request that asks only for what this page can show. Scans are checked when
     * tracking is shown and not yet scanned locally, comments when the comments slot exists, and
     * the session when view 550 is cached. No request is sent when none applies, and any exception
     * stops the check without a message.
     */
    protected void checkInteractiveStatus() {
        try {
            // Once the record is marked scanned, scans are no longer queried, which saves a round
            // trip for pages already ticked.
            boolean tracker =  trackingContainer != null && visitTracker != null && !visitTracker.scanned;
            boolean comments = commentsContainer != null;

            View isView = getCachedView(550);
            boolean interactiveSession = isView != null;

            if (tracker || comments || interactiveSession) {
                JSONObject data = AppDatabase.createRequestJson(getActivity());
                data.put("checkScans", tracker);
                data.put("checkComments", comments);
                data.put("checkInteractiveSession", interactiveSession);
                data.put("templateId", template.id);
                data.put("moduleId", moduleId);

                // The task receives this fragment and the status URL and runs on the shared thread
                // pool, so status checks from several pages can run in parallel.
                InteractiveStatusTask statusTask = new InteractiveStatusTask(this, ServerUrls.statusUrl());
                statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
            }
        } catch(Exception e) { }
    }

    /**
     * Applies a status reply. Any response other than 200 is ignored. A JSONException from a
     * missing key ends processing at that point, because the catch returns quietly, so later
     * sections are skipped.
     */
    protected void handleStatus(JSONObject data) {
        try {
            // only proceed on success
            if(data.getInt("response") != 200) return;

            // Visited from the server ticks the tracker and saves scanned; visited false undoes a
            // local scan through the else branch. A reply without the key changes nothing.
            if(trackingContainer != null && data.has("visited") && data.getBoolean("visited")){
                // online status indicates tracking is visited
                markTracked();
                showTrackedTick();
            } else if(data.has("visited") && !data.getBoolean("visited")){
                // but not if the online status indicates otherwise
                if(visitTracker.scanned) {
                    markUntracked();
                    showTrackedTick();
                }
            }

            // Only handled when the comments slot exists and the reply includes a count.
            if(commentsContainer != null && data.has("numComments")) {
                // if the tracker hasn't been set up yet, do that first
                boolean isNew = visitTracker == null;

                // or if we have a previous comment, compare the
                // latest comment time
                if(!isNew) {
                    // The times are compared as strings. For example, a stored "10:05" against a
                    // latest "10:30" gives a negative result, so the badge counts as new; an empty
                    // stored time also counts as new. The reply must contain latestCommentTime, or
                    // getString throws and the badge is skipped.
                    String latestTime = data.getString("latestCommentTime");
                    isNew = visitTracker == null || TextUtils.isEmpty(visitTracker.lastCommentTime) || visitTracker.lastCommentTime.compareTo(latestTime) < 0;
                }

                showCommentBadge(data.getInt("numComments"), isNew);
            }

            // The session view is the one cached under id 550. It is updated only when the reply
            // carries a status and that view has been cached.
            View isView = getCachedView(550);
            if(data.has("interactiveSessionStatus") && isView != null) {
                int intsession = data.getInt("interactiveSessionStatus");
                TextView t;
                // Status n picks string 90 + n; for example, status 3 shows string 93. Values
                // outside 0 to 4 leave the subheader text unchanged, but the indicator colour and
                // header text below are still set.
                switch (intsession) {
                    case 1:
                        t = (TextView)isView.findViewById(R.id.is_button_subheader);
                        t.setText(AppDatabase.getInstance(getActivity()).getString(91));
                        break;
                    case 2:
                        t = (TextView)isView.findViewById(R.id.is_button_subheader);
                        t.setText(AppDatabase.getInstance(getActivity()).getString(92));
                        break;
                    case 3:
                        t = (TextView)isView.findViewById(R.id.is_button_subheader);
                        t.setText(AppDatabase.getInstance(getActivity()).getString(93));
                        break;
                    case 4:
                        t = (TextView)isView.findViewById(R.id.is_button_subheader);
                        t.setText(AppDatabase.getInstance(getActivity()).getString(94));
                        break;
                    case 0:
                        t = (TextView)isView.findViewById(R.id.is_button_subheader);
                        t.setText(AppDatabase.getInstance(getActivity()).getString(90));
                        break;
                }

                // The indicator colour comes from StatusColors for any status value, including
                // ones the switch does not handle.
                isView.findViewById(R.id.is_button_indicator).setBackgroundColor(StatusColors.forStatus(intsession));
                // Statuses 1 and 2 attach the session listener and status 3 the link listener.
                // Other statuses attach no listener here.
                if(intsession == 1 || intsession == 2) {
                    isView.setClickable(true);
                    isView.setOnClickListener(new InteractiveSessionClickListener(this));
                }
                if(intsession ==  3) {
                    isView.setClickable(true);
                    isView.setOnClickListener(new InteractiveSessionLinkListener(this));
                }

                t = (TextView)isView.findViewById(R.id.is_button_header);
                t.setText(AppDatabase.getInstance(getActivity()).getString(89));
            }
        }catch (Exception e) { return; }
    }

    /**
     * Reloads the record through this fragment as the ItemSource before setting scanned, so the
     * other stored fields come from storage rather than from the copy in memory.
     */
    protected void markTracked() {
        visitTracker = VisitRecords.load(getActivity(), this);
        visitTracker.scanned = true;
        visitTracker.save(getActivity());
    }

    protected void markUntracked() {
        visitTracker = VisitRecords.load(getActivity(), this);
        visitTracker.scanned = false;
        visitTracker.save(getActivity());
    }

    /**
     * Needs trackingContainer to be non-null with an ImageView as its first child; the tick is
     * tinted with colour 11, the same colour buildActionBar uses for active icons.
     */
    protected void showTrackedTick() {
        ImageView icon = (ImageView)trackingContainer.getChildAt(0);
        Bitmap bmp = BitmapUtils.tint(getActivity(), R.drawable.icon_tick, AppDatabase.getInstance(getActivity()).getColor(11));
        icon.setImageBitmap(bmp);
    }

    /**
     * The template one level down; refreshItemColors reads its childTemplateId to reach the
     * grandchildren.
     */
    protected void loadNextTemplate() {
        nextTemplate = LayoutBuilder.getTemplate(getActivity(), template.childTemplateId);
    }

    /**
     * Loads the children of each displayed item from the child template
     */
    protected void refreshItemColors() {
        // Gives each displayed item its children from the template two levels down. It stops when
        // there is no next template or that template has no child. It needs displayItems to be
        // non-null.
        loadNextTemplate();
        if(nextTemplate == null || nextTemplate.childTemplateId == 0) return;
        for(ItemKey itemKey : displayItems) {
            itemKey.children = ItemStore.getChildItems(getActivity(), itemKey.getTemplateId(), itemKey.getModuleId(), nextTemplate.childTemplateId);
        }
    }

    /**
     * Chooses the header source by template.headerType. Type 1 uses module media; type 2 uses an
     * uploaded image through Picasso; type 3 uses a landscape image through ImageLoadTask. Unknown
     * types keep the generic placeholder set first. Types 1, 2 and 3 fall back to the module image
     * when they have no path.
     */
    protected void loadHeaderImage(final RelativeLayout parentLayout, final ScalableImageView targetImage, final int marginSize) {
        boolean loadFallback = false;
        targetImage.setImageResource(R.drawable.header_generic_2);
        String headerImage;
        AppDatabase db = AppDatabase.getInstance(getActivity());

        switch(template.headerType) {
            case 1:
                // no image set for this template, use the module media
                loadFallback = true;
                break;
            case 2:
                // show an uploaded image for this specific module
                headerImage = db.getImagePath(template.id, moduleId, 1);
                // An uploaded path must be longer than three characters; a shorter or null path
                // falls back to module media.
                if(headerImage != null && headerImage.length() > 3) {
                    targetImage.aspectRatio = AppDatabase.getInstance(appContext).getHeaderRatio();
                    Picasso.get()
                        .load(ServerUrls.imageUrl + headerImage)
                        .placeholder(R.drawable.header_generic_2)
                        .into(targetImage);
                    targetImage.setContentDescription("Header Image for " + db.getItemValue(this, 1));
                } else {
                    loadFallback = true;
                }
                break;
            case 3:
                headerImage = db.getImagePath(template.id, moduleId, 1);
                if(headerImage != null && headerImage.length() > 0) {
                    // landscape image, use 16:9 aspect fit view
                    targetImage.aspectRatio = 0.5625f;

                    targetImage.setContentDescription("Photo of " + db.getItemValue(this, 1));

                    ImageLoadTask loader = new ImageLoadTask(getActivity(), ServerUrls.imageUrl, headerImage, targetImage, false);
                    loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    loadFallback = true;
                }
                break;
            default:
                // unknown header types load nothing
                break;
        }

        // silent failover to module media
        if(loadFallback) {
            // The fallback resets the ratio from the database. If the module has no image path
            // longer than three characters, the placeholder stays.
            targetImage.aspectRatio = db.getHeaderRatio();
            headerImage = ItemStore.getModuleImage(getActivity(), template.id, moduleId);
            if(headerImage != null && headerImage.length() > 3) {
                Picasso.get()
                    .load(ServerUrls.imageUrl + headerImage)
                    .placeholder(R.drawable.header_generic_2)
                    .into(targetImage);
            }
        }
    }

    /**
     * Builds the subheader strip below lastSubheaderId. With configured rows it is attached only
     * when at least one row produced text. Without rows it shows the module's field 1 as a title.
     * lastSubheaderId moves to the strip only when it is attached.
     */
    protected void addSubheader() {
        int padding = AppUtils.dpToPx(16, getActivity());
        int halfPadding = AppUtils.dpToPx(8, getActivity());
        subheaderLayout = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // if we only have a header and no other subheader, we can align it at the top,
        // otherwise it will sit underneath the header
        layoutParams.addRule(RelativeLayout.BELOW, lastSubheaderId);
        subheaderLayout.setLayoutParams(layoutParams);
        subheaderLayout.setOrientation(LinearLayout.VERTICAL);
        subheaderLayout.setPadding(padding, halfPadding, padding, halfPadding);
        subheaderLayout.setBackgroundColor(AppDatabase.getInstance(getActivity()).getColor(8));
        subheaderLayout.setId(R.id.def_subheader);

        // When every configured row comes out empty, the strip is never attached and the anchor
        // keeps pointing at the header.
        if (template.subheaderRows.size() > 0) {
            if (addSubheaderRows(subheaderLayout)) {
                contentLayout.addView(subheaderLayout);
                lastSubheaderId = subheaderLayout.getId();
            }
        } else {
            TextView title = new TextView(getActivity());
            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setTextColor(AppDatabase.getInstance(getActivity()).getColor(9));
            title.setText(AppDatabase.getInstance(getActivity()).getValue(template.id, moduleId, 1));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle));
            subheaderLayout.addView(title);
            contentLayout.addView(subheaderLayout);
            lastSubheaderId = subheaderLayout.getId();
        }
    }

    /**
     * Same strip with a title and no extra lines.
     */
    protected void addTitledSubheader(String title) {
        addSubheaderLines(title, new String[0]);
    }

    /**
     * Builds a subheader from the text given rather than from template rows, using the same
     * padding, colours and id as addSubheader. The strip is always attached and becomes the new
     * anchor.
     */
    protected void addSubheaderLines(String title, String... lines) {
        int padding = AppUtils.dpToPx(16, getActivity());
        int halfPadding = AppUtils.dpToPx(8, getActivity());

        subheaderLayout = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // if we only have a header and no other subheader, we can align it at the top,
        // otherwise it will sit underneath the header
        layoutParams.addRule(RelativeLayout.BELOW, lastSubheaderId);
        subheaderLayout.setLayoutParams(layoutParams);
        subheaderLayout.setOrientation(LinearLayout.VERTICAL);
        subheaderLayout.setPadding(padding, halfPadding, padding, halfPadding);
        subheaderLayout.setBackgroundColor(AppDatabase.getInstance(getActivity()).getColor(8));
        subheaderLayout.setId(R.id.def_subheader);
        {
            // do the title
            TextView titleView = new TextView(getActivity());
            titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView.setTextColor(AppDatabase.getInstance(getActivity()).getColor(9));
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle));
            subheaderLayout.addView(titleView);
        }

        // add as many message lines as are supplied - if needed
        if(lines != null && lines.length > 0) {
            // Each non-empty line becomes one subtitle-size row; for example, ("Hall A", "",
            // "Level 2") adds two rows under the title.
            for(int j = 0; j < lines.length; j++) {

                // ignore empty lines
                if(TextUtils.isEmpty(lines[j])) continue;

                TextView line = new TextView(getActivity());
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                line.setTextColor(AppDatabase.getInstance(getActivity()).getColor(9));
                line.setText(lines[j]);
                line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                subheaderLayout.addView(line);
            }
        }

        contentLayout.addView(subheaderLayout);
        lastSubheaderId = subheaderLayout.getId();
    }

    /**
     * Adds a 32 dp strip holding a 20 dp refresh icon near the right edge. The position comes from
     * contentLayout.getWidth(), so contentLayout must already have been measured. For example,
     * with a 1080 px width and 30 dp equal to 90 px, the left margin is 990 px. Nothing is added
     * unless setting 20 or 21 is enabled.
     */
    public void addRefreshButton(WebView webmap, RefreshSettings refreshSettings) {
        RelativeLayout refreshButtonLayout = new RelativeLayout(getContext());

        RelativeLayout.LayoutParams refreshLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(32, getContext())
        );

        // Under a transparent status bar, the strip is pushed down by the status bar height so the
        // icon is not drawn beneath it.
        if (AppUtils.hasTransparentStatusBar()) {
            refreshLayoutParams.setMargins(0, AppUtils.getStatusBarHeight(getActivity()), 0, 0);
        } else {
            refreshLayoutParams.setMargins(0, 0, 0, 0);
        }
        refreshButtonLayout.setBackgroundColor(Color.TRANSPARENT);

        AppDatabase db = AppDatabase.getInstance(getContext());

        // The strip built above is discarded when neither setting is enabled, so no view is added.
        boolean showButton = db.isSettingEnabled(20) || db.isSettingEnabled(21);
        if (!showButton) {
            return;
        }

        // RefreshSettingsHelper is given the map, the button and the settings; the fragment keeps
        // no reference to the helper.
        ImageView refreshButton = new ImageView(getActivity());
        refreshButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh));

        RelativeLayout.LayoutParams refreshButtonLayoutParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(20, getContext()),
                AppUtils.dpToPx(20, getContext())
        );

        // Only the left and top margins are set, so the icon's right edge sits 10 dp from the
        // right: 30 dp offset minus 20 dp of width.
        int end = contentLayout.getWidth() - AppUtils.dpToPx(30, getContext());

        refreshButtonLayoutParams.setMargins(end, AppUtils.dpToPx(10, getContext()), 0, 0);

        refreshButtonLayout.addView(refreshButton, refreshButtonLayoutParams);

        new RefreshSettingsHelper(getContext(), webmap, refreshButton, refreshSettings);

        contentLayout.addView(refreshButtonLayout, refreshLayoutParams);
    }

    /**
     * Builds the frame in a fixed order. The header sets the first anchor, then the subheader,
     * extra widget, banner and shadow are added. The subclass content is posted 210 ms later so
     * the frame exists first. The order of the status check depends on the branch chosen at the
     * end.
     */
    protected View buildView(LayoutInflater inflater) {
        // create handles to things we use frequently
        AppDatabase db = AppDatabase.getInstance(getActivity());

        // build the click listener used all over the place
        initClickListener();

        // calculate a reasonable padding at the current screen resolution
        int padding = AppUtils.dpToPx(10, getActivity());

        // setup the main fragment container layout
        contentLayout = new RelativeLayout(getActivity());
        // The empty tag keeps this layout from being routed by the Integer-tag click listener.
        contentLayout.setTag("");
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setId(R.id.def_main_content);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentParams);

        // add a title/header image for the main list if we have one
        if (!hasNoHeader()) {
            ScalableImageView headerImage = new ScalableImageView(getActivity());
            RelativeLayout.LayoutParams headerImageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            headerImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            headerImage.setLayoutParams(headerImageParams);
            headerImage.setImageResource(R.drawable.header_generic_2);
            headerImage.setId(R.id.def_header);
            // The header becomes the first anchor, so the subheader that follows sits below it.
            lastSubheaderId = headerImage.getId();// ensure this new image is the top element
            contentLayout.addView(headerImage);

            // load the header image for this template
            loadHeaderImage(contentLayout, headerImage, padding);
            headerView = headerImage;
        }

        // allow derived classes to draw a header if required
        addSubheader();

        // allow to derived activities to add a widget to the subheader if they wish
        headerExtra = createExtraView(inflater);
        // The subheader loses its bottom padding so the extra widget sits flush with the content
        // below.
        if (headerExtra != null) {
            subheaderLayout.setPadding(subheaderLayout.getPaddingLeft(), subheaderLayout.getPaddingTop(), subheaderLayout.getPaddingRight(), 0);
            subheaderLayout.addView(headerExtra);
        }

        // add an advertisement banner if we have one
        if (template.showBanner) {
            // BannerPicker chooses the sponsor item for this page; 0 or less means no banner. The
            // banner image is read from template 6, the same type the click tag carries.
            bannerId = BannerPicker.pickBanner(getActivity(), template.id, moduleId);
            if (bannerId > 0) {
                String imagePath = db.getImagePath(6, bannerId, 1);

                if (imagePath != null && imagePath.length() > 0) {
                    ScalableImageView bannerImage = new ScalableImageView(getActivity());
                    RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    bannerImage.setLayoutParams(bannerParams);
                    bannerImage.setImageResource(R.drawable.sponsor_banner_blank);
                    bannerImage.setId(R.id.def_banner);
                    bannerViewId = bannerImage.getId();
                    // Tag 6 sends a banner tap through clickListener to case 6 of handleItemClick,
                    // which uses bannerId.
                    bannerImage.setTag(6);// tag contains the type of the item
                    bannerImage.setOnClickListener(clickListener);
                    contentLayout.addView(bannerImage);

                    // load the default banner image
                    Picasso.get()
                        .load(ServerUrls.imageUrl + imagePath)
                        .placeholder(R.drawable.sponsor_banner_blank)
                        .into(bannerImage);
                }
            }
        }

        // The shadow is padding / 3 tall; for example, 10 dp at density 3 is 30 px, giving a 10 px
        // strip placed ABOVE the banner.
        if (bannerViewId != 0) {
            // now add the shadow in that draws above this
            shadowView = new View(getActivity());
            RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, padding / 3);
            shadowParams.addRule(RelativeLayout.ABOVE, bannerViewId);
            shadowView.setLayoutParams(shadowParams);
            shadowView.setBackgroundResource(R.drawable.above_shadow);

            contentLayout.addView(shadowView);
        }

        // interactive content builders will override this
        if (!showHeader || !isBackEnabled() || getTemplateModel().handlesSliding()) {
            // if we are handling sliding ourselves, also ensure we handle build once and build last
            if (getTemplateModel().handlesSliding()) rootView = contentLayout;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    buildContent(contentLayout);
                }
            }, 210);
            checkInteractiveStatus();
        } else {
            // The header and subheader keep their space in the layout while invisible, so content
            // is laid out in its final position.
            if (headerView != null && AppUtils.animatesHeader()) {
                headerView.getView().setVisibility(View.INVISIBLE);
            }

            if (subheaderLayout != null && AppUtils.animatesHeader()) {
                subheaderLayout.setVisibility(View.INVISIBLE);
            }

            // The status check runs after buildContent in the same delayed task, so action bar
            // slots created while content is built are in place when it decides what to request.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    buildContent(contentLayout);
                    checkInteractiveStatus();
                }
            }, 210);
        }

        return contentLayout;
    }

    /**
     * @param showIcon - icon from R.drawable
     */
    public RelativeLayout addMessageView(ViewGroup parent, String message, int showIcon) {
        // Makes a new message view on every call. It does not touch the messageLayout field, which
        // this local shadows, so hideMessage has no effect on it. It returns null if adding the
        // view throws.
        RelativeLayout messageLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Fills the space from the current top view down to the banner, or to the bottom when
        // there is no banner.
        messageLayoutParams.addRule(RelativeLayout.BELOW, lastSubheaderId);
        if (bannerViewId > 0) {
            messageLayoutParams.addRule(RelativeLayout.ABOVE, bannerViewId);
        } else {
            messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        messageLayout.setLayoutParams(messageLayoutParams);

        ImageView messageIcon = new ImageView(getActivity());
        messageIcon.setImageResource(showIcon);
        messageIcon.setId(R.id.def_message_image);
        int iconSize = AppUtils.dpToPx(100, getActivity());
        int padding = AppUtils.dpToPx(24, getActivity());
        int paddingSmall = AppUtils.dpToPx(16, getActivity());
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageIcon.setLayoutParams(iconLayoutParams);

        messageLayout.addView(messageIcon);

        TextView messageText = new TextView(getActivity());
        messageText.setPadding(padding, paddingSmall, padding, paddingSmall);
        messageText.setText(message);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.BELOW, messageIcon.getId());
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText.setLayoutParams(textLayoutParams);
        messageText.setTextSize(15);
        // Fixed opaque grey text, not a database colour.
        messageText.setTextColor(0xFFD2D2D2);

        messageLayout.addView(messageText);

        // fade it in
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rail);
        messageLayout.startAnimation(animation);

        try {
            if (parent == null) {
                // With no parent given, the message goes into the fragment's own content layout.
                contentLayout.addView(messageLayout);
            } else {
                parent.addView(messageLayout);
            }

            return messageLayout;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A null message makes showMessage use database string 6 with the no_data icon.
     */
    protected void showEmptyMessage(ViewGroup viewGroup) { showMessage(viewGroup, (String)null); }

    /**
     * The message is built only once. Later calls only make the existing layout visible and ignore
     * the new message, icon and parent.
     */
    protected void showMessageWithIcon(ViewGroup viewGroup, String message, int iconId, int iconWidth) {
        if (messageLayout != null) {
            messageLayout.setVisibility(View.VISIBLE);
            return;
        }

        messageLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The message is placed below the subheader only when there is a header that is not fading
        // or is fully opaque; otherwise it fills from the top of its parent.
        if (headerView != null && (!AppUtils.isHeaderFading() || headerView.getView().getAlpha() == 1.0f)) {
            messageLayoutParams.addRule(RelativeLayout.BELOW, lastSubheaderId);
        }

        if (bannerViewId > 0) {
            messageLayoutParams.addRule(RelativeLayout.ABOVE, bannerViewId);
        } else {
            messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        messageLayout.setLayoutParams(messageLayoutParams);

        // iconWidth is in dp; the icon's height wraps its drawable.
        int iconSize = AppUtils.dpToPx(iconWidth, getActivity());

        ImageView messageIcon = new ImageView(getActivity());

        messageIcon.setImageResource(iconId);

        messageIcon.setId(R.id.def_message_image);
        messageIcon.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams)messageIcon.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        messageLayout.addView(messageIcon);

        // Only the default no_data icon reacts to a tap, briefly swapping its image through
        // showNoDataImage.
        if (iconId == R.drawable.no_data) {
            messageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoDataImage((ImageView) v);
                }
            });
        }

        TextView text = new TextView(getActivity());
        text.setText(message);
        text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams)text.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((RelativeLayout.LayoutParams)text.getLayoutParams()).addRule(RelativeLayout.BELOW, messageIcon.getId());
        text.setTextSize(15);
        text.setTextColor(0xFFC4C4C4);
        messageLayout.addView(text);

        // fade it in
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rail);
        messageLayout.startAnimation(animation);

        try {
            if (viewGroup == null) {
                contentLayout.addView(messageLayout);
            } else {
                viewGroup.addView(messageLayout);
            }
        } catch (Exception e) {
            // When the view cannot be added, for example because it already has a parent, the user
            // sees string 6 as a toast instead.
            Toast.makeText(getActivity(), AppDatabase.getInstance(getActivity()).getString(6), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses database string 6 when the message is null and always uses the no_data icon at 100 dp.
     */
    protected void showMessage(ViewGroup viewGroup, String message) {
        if (message == null) {
            message = AppDatabase.getInstance(getActivity()).getString(6);
        }
        showMessageWithIcon(viewGroup, message, R.drawable.no_data, 100);
    }

    /**
     * Shows the alternate image for 300 ms and then restores no_data, giving a tap a brief visual
     * response.
     */
    private void showNoDataImage(final ImageView imageView) {
        imageView.setImageResource(R.drawable.no_dataw);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(R.drawable.no_data);
            }
        }, 300);
    }

    /**
     * Uses GONE rather than removal, so the next showMessageWithIcon shows the same view again.
     */
    protected void hideMessage() {
        if (messageLayout != null) {
            messageLayout.setVisibility(View.GONE);
        }
    }

    public boolean hasItems(Context context, int templateId, int moduleId) {
        // True when the module has at least one child of template 10, the same children addItems
        // lists.
        return ItemStore.getChildItems(context, templateId, moduleId, 10).size() > 0;
    }

    public void addItems(ListBuilder listBuilder, AppDatabase db, LayoutInflater inflater, ItemKey itemKey) {
        // Lists this item's template 10 children through addItemList.
        addItemList(listBuilder, db, inflater, itemKey, ItemStore.getChildItems(getActivity(), itemKey.getTemplateId(), itemKey.getModuleId(), 10));
    }

    public void addItemList(ListBuilder listBuilder, AppDatabase db, LayoutInflater inflater, ItemKey itemKey, ArrayList<ItemKey> subItems) {
        // A null or empty list adds nothing.
        if (subItems == null || subItems.size() == 0) {
            return;
        }

        // Every row shares one listener created for template 10.
        ItemClickListener cl = new ItemClickListener(this, 10);
        for (ItemKey subItem : subItems) {
            // The icon name comes from the child's field 15; for example, a value of "7" gives
            // "bi_7.png". The row text is the child's field 1.
            listBuilder.addIconRow(
                    inflater,
                    db.getValue(subItem.getTemplateId(), subItem.getModuleId(), 1),
                    String.format(Locale.ENGLISH, "bi_%s.png", db.getValue(subItem.getTemplateId(), subItem.getModuleId(), 15)),
                    subItem.getModuleId(), cl, null
            );
        }
    }

    public void addThumbnail(ListBuilder listBuilder, RowConfig row,
                             AppDatabase db, LayoutInflater inflater, ItemKey itemKey) {
        addThumbnailRow(listBuilder, row, db, inflater, itemKey, true);
    }

    /**
     * Only rows with style 101 are handled. row.value serves both as the field read from itemKey
     * and as the thumbnail item's template. For example, with row.value 30 and field 30 holding
     * 12, the thumbnail item is module 12 of template 30.
     */
    public void addThumbnailRow(ListBuilder listBuilder, RowConfig row,
                             AppDatabase db, LayoutInflater inflater, ItemKey itemKey, boolean expandListItems) {

        if (row.style != 101) {
            return;
        }

        ItemKey thumbnailItem = new ItemKey(db.getItemInt(itemKey, row.value), row.value);

        String thumbSubtitle = db.getValue(thumbnailItem.getTemplateId(), thumbnailItem.getModuleId(), 1);

        // The section header, string 131, is added only when the thumbnail item has a title; the
        // row itself is added either way.
        if(thumbSubtitle != null && thumbSubtitle.length() > 0) {
            listBuilder.addHeader(db.getString(131), true);
        }

        ThumbnailClickListener clickHandler = new ThumbnailClickListener(this);
        View rowView = listBuilder.addThumbRow(
                inflater,
                thumbSubtitle,
                db.getValue(thumbnailItem.getTemplateId(), thumbnailItem.getModuleId(), 2),
                clickHandler, thumbnailItem.getModuleId()
        );

        if (rowView == null) {
            return;
        }

        // Expansion is optional so that callers adding several thumbnails can skip it.
        if(expandListItems) listBuilder.expand();

        ImageView imageView = (ImageView) rowView.findViewById(R.id.list_image);
        imageView.setImageResource(R.drawable.blank_thumbnail);
        // Thumbnails load the server file with a "t_" prefix, and the blank placeholder stays when
        // there is no path.
        String thumbPath = db.getImagePath(thumbnailItem.getTemplateId(), thumbnailItem.getModuleId(), 1);
        if (thumbPath != null && thumbPath.length() > 0) {
            Picasso.get()
                .load(ServerUrls.imageUrl + "t_" + thumbPath)
                .into(imageView);
        }
    }

    /**
     * Adds a block of related items and returns the list, or null when nothing applies. Type 101
     * rows read sub-items by field and draw them by style; other row types read all items. Styles
     * not listed add no rows but still return the list, which may be null.
     */
    public ArrayList<ItemKey> addRows(ListBuilder listBuilder,
                                      RowConfig row, LayoutInflater inflater, ItemKey itemKey) {

        // skip this row when the setting disables it
        if(itemKey.getTemplateId() == 26
            && row.value == 28
            && AppDatabase.getInstance(getContext()).isFeatureEnabled(5508) == true) {
            // Row 28 on template 26 is dropped when feature 5508 is on, before any lookup is made.
            return null;
        }

        // new builder, but doesn't handle all types yet
        ItemClickListener cl = new ItemClickListener(this, row.value);
        if (row.type == 101) {
            // filtered/sub items
            ArrayList<ItemKey> subItems = ItemStore.getSubItems(getActivity(), itemKey.getTemplateId(), itemKey.getModuleId(), row.value);

            if (subItems == null || subItems.size() == 0) {
                return null;
            }

            switch (row.style) {
                case 100:
                    // Style 100 draws badges from the overlay map stored in the item's field 32.
                    addBadgedItems(listBuilder, inflater, cl, subItems, AppDatabase.getInstance(getContext()).getItemValue(itemKey, 32));
                    break;

                case 101:
                    addThumbnailItems(listBuilder, inflater, cl, subItems);
                    break;

                case 102:
                case 103:
                    // Styles 102 and 103 both use the schedule layout.
                    addScheduleItems(listBuilder, inflater, cl, subItems);
                    break;
            }

            return subItems;
        } else {
            // all items
            ArrayList<ItemKey> subItems = ItemStore.getAllItems(getActivity(), itemKey.getTemplateId(), itemKey.getModuleId(), row.value);
            // Style 100 merges the row's items with the module's template 24 items. It returns
            // null when the result is empty or when row.value is itself 24. The merged list is
            // sorted by ItemComparator before rows are drawn.
            switch (row.style) {
                case 100:
                    if (null == subItems) {
                        subItems = ItemStore.getAllItems(getActivity(), itemKey.getTemplateId(), itemKey.getModuleId(), 24);
                    } else {
                        ArrayList<ItemKey> schedule = ItemStore.getAllItems(getActivity(), itemKey.getTemplateId(), itemKey.getModuleId(), 24);
                        subItems.addAll(schedule);
                    }

                    if (subItems == null || subItems.size() == 0 || row.value == 24) {
                        return null;
                    }

                    Collections.sort(subItems, new ItemComparator(getActivity()));

                    for (ItemKey subItem : subItems) {
                        String subTitle = "";
                        int childId = 0;
                        ItemKey parentItem = ItemStore.getParent(getActivity(), subItem.getTemplateId(), subItem.getModuleId());
                        if (parentItem != null) {
                            // A template 22 item opens itself; any other item opens its parent's
                            // module id.
                            childId = subItem.getTemplateId() == 22 ?
                                    subItem.getModuleId() :
                                    parentItem.getModuleId();

                            // walk up at most 3 levels to the template 21 ancestor; past the top
                            // there is none, and no day is shown
                            for (int i = 0; i < 3 && parentItem != null && parentItem.getTemplateId() != 21; i++) {
                                parentItem = ItemStore.getParent(getActivity(), parentItem.getTemplateId(), parentItem.getModuleId());
                            }

                            // The subtitle is two lines: the day from the ancestor's field 2, then
                            // the item's time range.
                            subTitle = DateFormatter.formatDay(parentItem == null ? null :
                                    AppDatabase.getInstance(getContext()).getValue(parentItem.getTemplateId(), parentItem.getModuleId(), 2),
                                    false) + "\n";

                            subTitle += DateFormatter.formatTimeRange(
                                    subItem.getTemplateId(),
                                    subItem.getModuleId(),
                                    AppDatabase.getInstance(getContext()));
                        }

                        View view = listBuilder.addThumbRow(
                                inflater,
                                AppDatabase.getInstance(getContext()).getValue(subItem.getTemplateId(), subItem.getModuleId(), 1),
                                subTitle,
                                cl,
                                childId);

                        if (view == null) {
                            continue;
                        }

                        ImageView imageView = (ImageView) view.findViewById(R.id.list_image);
                        imageView.setImageResource(R.drawable.blank_schedule);
                    }

                    break;
                case 101:
                    // Style 101 shows fields 1 and 2 of each item as the title and subtitle with a
                    // blank thumbnail.
                    if (subItems == null || subItems.size() == 0) {
                        return null;
                    }

                    for (ItemKey subItem : subItems) {
                        View view = listBuilder.addThumbRow(
                                inflater,
                                AppDatabase.getInstance(getContext()).getItemValue(subItem, 1),
                                AppDatabase.getInstance(getContext()).getItemValue(subItem, 2),
                                cl,
                                subItem.getModuleId());

                        if (view == null) {
                            continue;
                        }

                        ImageView imageView = (ImageView) view.findViewById(R.id.list_image);
                        imageView.setImageResource(R.drawable.blank_thumbnail);
                    }

                    break;
            }

            // The caller gets the fetched list even when the style drew nothing.
            return subItems;
        }
    }

    /**
     * Reads children of the fragment's own template and module rather than of itemKey. Each tile
     * is tagged with its module id and shares one listener created for row.value.
     */
    public void addTiles(ListBuilder listBuilder, RowConfig row,
                         AppDatabase db, LayoutInflater inflater, ItemKey itemKey) {

        // new builder, but doesn't handle all types yet
        ItemClickListener cl = new ItemClickListener(this, row.value);
        ArrayList<ItemKey> subItems = ItemStore.getChildItems(getActivity(), template.id, moduleId, row.value);
        for (ItemKey subItem : subItems) {
            View view = TileFactory.createTile(getActivity(), inflater, subItem, row.style);

            // TileFactory returns null for items or styles it cannot draw; those items are
            // skipped.
            if (view == null) continue;

            view.setTag(subItem.getModuleId());
            view.setOnClickListener(cl);
            view.setClickable(true);
            view.setBackgroundResource(R.drawable.list_selector);
            listBuilder.addCustomView(view);
        }
    }

    /**
     * Adds contact rows for fields 110 to 116. A value containing ";" is split into one row per
     * trimmed, non-empty part, each with its own listener. For example, "0400; 0411" gives two
     * phone rows. A single value gets one row tagged with the field id, which clickListener passes
     * to handleItemClick.
     */
    public void addDetails(ListBuilder listBuilder, LayoutInflater inflater, AppDatabase db, ItemKey itemKey) {

        String phoneMulti = db.getValue(itemKey.getTemplateId(), itemKey.getModuleId(), 110);
        if (phoneMulti.contains(";")) {
            String[] numbers = phoneMulti.split(";");
            for (String rawNumber : numbers) {
                String number = rawNumber.trim();
                if (TextUtils.isEmpty(number)) {
                    continue;
                }

                listBuilder.addActionRow(inflater, number, number,
                        "bi_7.png", new PhoneClickListener(this));
            }
        } else {
            listBuilder.addActionRow(inflater, phoneMulti, 110,
                    "bi_7.png", clickListener);
        }

        String smsMulti = db.getValue(itemKey.getTemplateId(), itemKey.getModuleId(), 111);
        if (smsMulti.contains(";")) {
            String[] numbers = smsMulti.split(";");
            for (String rawNumber : numbers) {
                String number = rawNumber.trim();
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                listBuilder.addActionRow(inflater, number, number,
                        "bi_6.png", new SmsClickListener(this));
            }
        } else {
            listBuilder.addActionRow(inflater, smsMulti, 111,
                    "bi_6.png", clickListener);
        }

        String emailMulti = db.getValue(itemKey.getTemplateId(), itemKey.getModuleId(), 112);
        if (emailMulti.contains(";")) {
            String[] numbers = emailMulti.split(";");
            for (String rawNumber : numbers) {
                String number = rawNumber.trim();
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                listBuilder.addActionRow(inflater, number, number,
                        "bi_5.png", new EmailClickListener(this));
            }
        } else {
            listBuilder.addActionRow(inflater, emailMulti, 112,
                    "bi_5.png", clickListener);
        }

        String webMulti = db.getValue(itemKey.getTemplateId(), itemKey.getModuleId(), 113);
        if (webMulti.contains(";")) {
            String[] webs = webMulti.split(";");
            for (String rawWeb : webs) {
                String web = rawWeb.trim();
                if (TextUtils.isEmpty(web)) {
                    continue;
                }
                listBuilder.addActionRow(inflater, web, web,
                        "bi_4.png", new WebsiteClickListener(this));
            }
        } else {
            listBuilder.addActionRow(inflater, webMulti, 113,
                    "bi_4.png", clickListener);
        }

        // Field 114 is never split and always gets a single row.
        listBuilder.addActionRow(inflater, db.getValue(itemKey.getTemplateId(), itemKey.getModuleId(), 114),
                114, "bi_1.png", clickListener);

        String facebookMulti = db.getValue(itemKey.getTemplateId(), itemKey.getModuleId(), 115);
        if (facebookMulti.contains(";")) {
            String[] facebooks = facebookMulti.split(";");
            for (String rawFacebook : facebooks) {
                String facebook = rawFacebook.trim();
                if (TextUtils.isEmpty(facebook)) {
                    continue;
                }
                listBuilder.addActionRow(inflater, facebook, facebook,
                        "bi_3.png", new FacebookClickListener(this));
            }
        } else {
            listBuilder.addActionRow(inflater, facebookMulti, 115,
                    "bi_3.png", clickListener);
        }

        // Field 116 is also a single row handled by case 116 of handleItemClick.
        listBuilder.addActionRow(inflater, db.getValue(itemKey.getTemplateId(), itemKey.getModuleId(), 116),
                116, "bi_2.png", clickListener);
    }

    /**
     * Shows the number of comments on the action bar badge, highlighted when there are new ones
     */
    protected void showCommentBadge(int count, boolean isNew) {
        // The highlight colour is used only when the comments are new and the count is above zero;
        // a count of 0 always gets the plain colour. The badge update is posted 800 ms later.
        boolean highlight = isNew && count > 0;
        BadgeView badge = (BadgeView) commentsContainer.findViewById(R.id.action_bar_comments_badge);
        badge.setColors(highlight ? -2930634 : -8487298, getResources().getColor(R.color.actionBarBackground));
        badge.setText(Integer.toString(count));
        new Handler().postDelayed(new BadgeUpdateRunnable(this, badge), 800);
    }

    /**
     * Adds thumbnails with custom badge overlay
     */
    public void addBadgedItems(ListBuilder listBuilder, LayoutInflater inflater, View.OnClickListener clickHandler, ArrayList<ItemKey> subItems, String overlayIndexes) {
        AppDatabase db = AppDatabase.getInstance(getContext());
        HashMap<Integer, Integer> overlays = new HashMap<>();
        try {
            // overlayIndexes is a "|" separated list of "moduleId,iconIndex" pairs; for example,
            // "12,3|15,4" gives module 12 the icon of template 32 item 3. Parsing stops at the
            // first malformed pair but keeps the pairs read before it, and a null string gives no
            // overlays.
            String[] separated = overlayIndexes.split("\\|");
            for(int i=0; i < separated.length; i++) {
                String[] pair = separated[i].split(",");
                overlays.put(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
            }
        }catch(Exception e) { } // silently ignore missing or malformed overlay definitions

        for (ItemKey subItem : subItems) {

            View view;
            String icon = null;

            if(overlays.containsKey(subItem.getModuleId())) {
                // get matching icon
                int iconIndex = overlays.get(subItem.getModuleId());
                icon = db.getValue(32, iconIndex, 1);
            }

            // Items with no overlay, or whose icon value is empty, get a plain thumbnail row.
            if(TextUtils.isEmpty(icon)) {
                // if no match, just draw a regular thumb item
                view = listBuilder.addThumbRow(
                    inflater,
                    db.getValue(subItem.getTemplateId(), subItem.getModuleId(), 1),
                    db.getValue(subItem.getTemplateId(), subItem.getModuleId(), 2),
                    clickHandler,
                    subItem.getModuleId());
            } else {
                // draw one with overlay
                view = listBuilder.addBadgedThumbRow(
                        inflater,
                        db.getValue(subItem.getTemplateId(), subItem.getModuleId(), 1),
                        db.getValue(subItem.getTemplateId(), subItem.getModuleId(), 2),
                        icon,
                        3,
                        clickHandler,
                        subItem.getModuleId());
            }

            if (view == null)
                continue;

            // Every drawn row starts with the blank thumbnail, which Picasso then replaces with
            // the "t_" image when the item has one.
            ImageView imageView = (ImageView) view.findViewById(R.id.list_image);
            imageView.setImageResource(R.drawable.blank_thumbnail);
            String thumbPath = db.getImagePath(subItem.getTemplateId(), subItem.getModuleId(), 1);
            if (thumbPath != null && thumbPath.length() > 0) {
                Picasso.get()
                    .load(ServerUrls.imageUrl + "t_" + thumbPath)
                    .into(imageView);
            }
        }
    }

    /**
     * Adds basic thumbnails
     */
    public void addThumbnailItems(ListBuilder listBuilder, LayoutInflater inflater, View.OnClickListener clickHandler, ArrayList<ItemKey> subItems) {
        // Plain thumbnail rows showing fields 1 and 2, with the same placeholder and "t_" image
        // loading as addBadgedItems.
        AppDatabase db = AppDatabase.getInstance(getContext());
        for (ItemKey subItem : subItems) {
            View view = listBuilder.addThumbRow(
                    inflater,
                    db.getValue(subItem.getTemplateId(), subItem.getModuleId(), 1),
                    db.getValue(subItem.getTemplateId(), subItem.getModuleId(), 2),
                    clickHandler,
                    subItem.getModuleId());

            if (view == null) continue;

            ImageView imageView = (ImageView) view.findViewById(R.id.list_image);
            imageView.setImageResource(R.drawable.blank_thumbnail);
            String thumbPath = db.getImagePath(subItem.getTemplateId(), subItem.getModuleId(), 1);
            if (thumbPath != null && thumbPath.length() > 0) {
                Picasso.get()
                        .load(ServerUrls.imageUrl + "t_" + thumbPath)
                        .into(imageView);
            }
        }
    }

    /**
     * Adds schedule items
     */
    public void addScheduleItems(ListBuilder listBuilder, LayoutInflater inflater, View.OnClickListener clickHandler, ArrayList<ItemKey> subItems) {
        AppDatabase db = AppDatabase.getInstance(getContext());
        for (ItemKey subItem : subItems) {
            // The subtitle is the parent's title plus the time range; an item without a parent
            // gets an empty subtitle.
            ItemKey parentItem = ItemStore.getParent(getActivity(), subItem.getTemplateId(), subItem.getModuleId());
            String subTitle = "";
            if (parentItem != null) {
                subTitle = db.getValue(parentItem.getTemplateId(), parentItem.getModuleId(), 1) + "\n";
                subTitle += DateFormatter.formatTimeRange(subItem.getTemplateId(), subItem.getModuleId(), db);
            }

            View view = listBuilder.addThumbRow(
                    inflater,
                    db.getValue(subItem.getTemplateId(), subItem.getModuleId(), 1),
                    subTitle,
                    clickHandler,
                    subItem.getModuleId());

            if (view == null)
                continue;

            ImageView imageView = (ImageView) view.findViewById(R.id.list_image);
            // Schedule rows use the schedule placeholder rather than the thumbnail one.
            imageView.setImageResource(R.drawable.blank_schedule);
            String thumbPath = db.getImagePath(subItem.getTemplateId(), subItem.getModuleId(), 1);
            if (thumbPath != null && thumbPath.length() > 0) {
                Picasso.get()
                        .load(ServerUrls.imageUrl + "t_" + thumbPath)
                        .into(imageView);
            }
        }
    }

    public View buildActionBar() {
        // Inflates the action bar and keeps only the enabled slots. Each disabled slot is removed
        // and its field set to null, so later code can test the fields for null. Returns null when
        // nothing is enabled.
        AppDatabase db = AppDatabase.getInstance(getActivity());
        boolean noteEnabled = db.isFeatureEnabled(3);
        boolean favoriteEnabled = db.isFeatureEnabled(2);
        boolean commentsEnabled = ItemKey.commentsEnabled(getActivity(), this);

        // no favs/comments/notes at all? bail out
        if ((template.notesMode == 0 || noteEnabled == false) &&
                (template.favouritesMode == 0 || favoriteEnabled == false) &&
                !VisitRecords.isTrackingEnabled(getActivity(), template.id) &&
                !commentsEnabled) {
            return null;
        }

        ViewGroup actionBar = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.action_bar, null);

        notesContainer = (ViewGroup) actionBar.findViewById(R.id.action_bar_notes);
        favouritesContainer = (ViewGroup) actionBar.findViewById(R.id.action_bar_favourites);
        trackingContainer = (ViewGroup) actionBar.findViewById(R.id.action_bar_tracking);
        commentsContainer = (ViewGroup) actionBar.findViewById(R.id.action_bar_comments);

        if (commentsEnabled) {
            commentsContainer.setOnClickListener(new CommentsClickListener(this));

            // Colour 11 tints an icon to mark it as active.
            ImageView commentsIcon = (ImageView) commentsContainer.getChildAt(0);
            Bitmap commentsBmp = BitmapUtils.tint(getActivity(), R.drawable.actionbar_comments, AppDatabase.getInstance(getActivity()).getColor(11));
            commentsIcon.setImageBitmap(commentsBmp);

            TextView commentsText = (TextView) actionBar.findViewById(R.id.action_bar_comments_text);
            commentsText.setText(db.getString(82));
        } else {
            actionBar.removeView(commentsContainer);
            commentsContainer = null;
        }

        // setup the tracking (scans) view if enabled
        if (visitTracker != null && (VisitRecords.isTrackingEnabled(getActivity(), template.childTemplateId) || VisitRecords.isTrackingEnabled(getActivity(), template.id))) {
            if (visitTracker.scanned) {
                ImageView trackerIcon = (ImageView) trackingContainer.getChildAt(0);
                Bitmap trackerBmp = BitmapUtils.tint(getActivity(), R.drawable.icon_tick, AppDatabase.getInstance(getActivity()).getColor(11));
                trackerIcon.setImageBitmap(trackerBmp);
            }

            TextView trackerText = (TextView) actionBar.findViewById(R.id.action_bar_tracking_text);
            trackerText.setText(db.getString(64));
        } else {
            actionBar.removeView(trackingContainer);
            trackingContainer = null;
        }

        // add the bookmark action
        if (template.favouritesMode != 0 && favoriteEnabled) {
            // set the correct bookmark icon if it has been added as a favourite
            if (Favourites.isFavourite(getContext(), this)) {
                ImageView bookmarkIcon = (ImageView) favouritesContainer.getChildAt(0);
                Bitmap bookmarkBmp = BitmapUtils.tint(getActivity(), R.drawable.actionbar_bookmark, AppDatabase.getInstance(getActivity()).getColor(11));
                bookmarkIcon.setImageBitmap(bookmarkBmp);
            }

            TextView bookmarkText = (TextView) actionBar.findViewById(R.id.action_bar_favourites_text);
            bookmarkText.setText(db.getString(12));

            favouritesContainer.setOnClickListener(new FavouritesClickListener(this));
        } else {
            actionBar.removeView(favouritesContainer);
            favouritesContainer = null;
        }

        // add the notes action
        if (template.notesMode != 0 && noteEnabled) {
            NoteStore noteStore = new NoteStore(getContext());
            // The note is looked up with key type 2, and the icon is tinted only when the note has
            // text.
            NoteItem note = noteStore.getNote(NoteStore.keyFor(this, 2), 2);

            if (note != null && !TextUtils.isEmpty(note.text)) {
                ImageView notesIcon = (ImageView) notesContainer.getChildAt(0);
                Bitmap notesBmp = BitmapUtils.tint(getActivity(), R.drawable.actionbar_notes, AppDatabase.getInstance(getActivity()).getColor(11));
                notesIcon.setImageBitmap(notesBmp);
            }

            TextView notesText = (TextView) actionBar.findViewById(R.id.action_bar_notes_text);
            notesText.setText(db.getString(14));

            notesContainer.setOnClickListener(new NotesClickListener(this));
        } else {
            actionBar.removeView(notesContainer);
            notesContainer = null;
        }

        return actionBar;
    }

    /**
     * Toggle bookmark status and alter related view state
     */
    protected boolean updateBookmark(ImageView bookmarkIcon, ItemSource item) {
        // Passes colour 11 for the active state and -1 for the disabled state.
        AppDatabase db = AppDatabase.getInstance(getActivity());
        return updateBookmarkIcon(bookmarkIcon, item, db.getColor(11), -1);
    }

    /**
     * Toggle bookmark status, taking account of 2 colors - one for active and one for disabled
     */
    public boolean updateBookmarkIcon(ImageView bookmarkIcon, ItemSource iconSource, int activeColor, int disabledColor) {
        // Toggles this item's favourite flag and shows one of three states. A favourite is drawn
        // opaque in the active colour. A non-favourite with any favourite template 24 child is
        // drawn in the active colour at alpha 128 of 255. Otherwise it is drawn in the disabled
        // colour. A sync is requested after every toggle, and the new state is returned.
        ArrayList<ItemKey> children = ItemStore.getChildItems(getActivity(), iconSource.getTemplateId(), iconSource.getModuleId(), 24);

        // get the current status of this item
        boolean isFavourite = Favourites.isFavourite(getContext(), iconSource);

        // toggle to new status
        isFavourite = !isFavourite;
        Favourites.setFavourite(getContext(), iconSource, isFavourite);

        // see if any children are favourites
        boolean hasFavouriteChild = false;
        if (children.size() > 0) {
            for (ItemKey child : children) {
                if (Favourites.isFavourite(getActivity(), child)) {
                    hasFavouriteChild = true;
                    break;
                }
            }
        }

        if (isFavourite) {
            bookmarkIcon.setColorFilter(null);
            Bitmap bookmarkBmp = BitmapUtils.tint(getActivity(), R.drawable.icon_bookmark, activeColor);
            bookmarkIcon.setImageBitmap(bookmarkBmp);
            bookmarkIcon.setImageAlpha(255);

            // if it's an item that may be on a calendar, ask if they want to do so
            if ((iconSource.getTemplateId() == 22 || iconSource.getTemplateId() == 101) &&
                    AppDatabase.getInstance(getActivity()).isFeatureEnabled(5)) {
                // show popup
                final ConfirmDialog alert = new ConfirmDialog(getActivity());
                alert.setTitle(getActivity().getString(R.string.event_log));
                alert.setMessageText(getActivity().getString(R.string.add_event_cal));
                alert.setNegativeButton(getContext().getString(R.string.no), null);
                alert.setPositiveButton(getContext().getString(R.string.yes), new AddToCalendarListener(this, alert, iconSource));
                alert.show();
            }
        } else if (hasFavouriteChild) {
            bookmarkIcon.setColorFilter(null);
            Bitmap bookmarkBmp = BitmapUtils.tint(getActivity(), R.drawable.icon_bookmark, activeColor);
            bookmarkIcon.setImageBitmap(bookmarkBmp);
            bookmarkIcon.setImageAlpha(128);
        } else {
            bookmarkIcon.setColorFilter(null);
            bookmarkIcon.setImageResource(R.drawable.actionbar_bookmark);
            Bitmap bookmarkBmp = BitmapUtils.tint(getActivity(), R.drawable.icon_bookmark, disabledColor);
            bookmarkIcon.setImageBitmap(bookmarkBmp);
            bookmarkIcon.setImageAlpha(255);
        }

        // Requested whether the item was added or removed, so the server sees both changes.
        SyncManager.requestSync(getActivity());

        return isFavourite;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission in the result is checked; a calendar write result goes to
        // handleCalendarPermission.
        if (permissions != null && permissions.length > 0) {
            switch(permissions[0]) {
                case Manifest.permission.WRITE_CALENDAR:
                    handleCalendarPermission(grantResults[0]);
                    break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void handleCalendarPermission(int result) {
        // if we have calendar permission to add this event
        if (result == PackageManager.PERMISSION_GRANTED) {
            try {
                CalendarHelper.addEvent(getActivity(), getTemplateId(), getModuleId());
            } catch (SecurityException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.permission_unable_calendar), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.permission_unable_calendar), Toast.LENGTH_SHORT).show();
        }
    }

    public void addActions(ListBuilder listBuilder, LayoutInflater inflater, RowConfig row,
                           AppDatabase db, ItemKey itemKey) {

        // row.style picks the action. 102 needs boolean field 106; 107 needs a positive field 201;
        // 104 and 105 need times; 108 needs field 150 to be non-empty. Rows for 102, 107 and 108
        // carry the style as their tag, which handleItemClick handles.
        switch (row.style) {
            case 102:
                if (db.getBoolean(template.id, moduleId, 106)) {
                    listBuilder.addActionRow(
                            inflater,
                            db.getString(16),
                            row.style,
                            "bi_33.png",
                            clickListener);
                }
                break;
            case 107:
                if (db.getInt(template.id, moduleId, 201) > 0) {
                    listBuilder.addActionRow(
                            inflater,
                            db.getString(15),
                            row.style,
                            "bi_11.png",
                            clickListener);
                }
                break;
            case 104:
            case 105:
                if (DateFormatter.hasTimes(db, itemKey.getTemplateId(), itemKey.getModuleId())) {
                    listBuilder.addActionRow(
                            inflater,
                            db.getString(24),
                            104,
                            "bi_38.png",
                            new ItemActionListener(this, itemKey.getTemplateId(), itemKey.getModuleId(), true));
                }

                // 104 adds only the first time action; 105 falls through into 103, so it adds
                // both.
                if (row.style == 104) {
                    break;
                }

            // Reached directly for 103 or by fall-through from 105; both times rows use
            // ItemActionListener with the item's own ids.
            case 103:
                if (DateFormatter.hasTimes(db, itemKey.getTemplateId(), itemKey.getModuleId())) {
                    listBuilder.addActionRow(inflater, db.getString(25),
                            103,
                            "bi_12.png",
                            new ItemActionListener(this, itemKey.getTemplateId(), itemKey.getModuleId(), false));
                }

                break;

            case 108:
                if (!TextUtils.isEmpty(db.getValue(template.id, moduleId, 150))) {
                    listBuilder.addActionRow(
                            inflater,
                            db.getString(25),
                            row.style,
                            "bi_17.png",
                            clickListener);
                }

                break;
        }
    }

    /**
     * Turns each configured row into one text line and skips rows with style 0. Combinations of
     * type and style not listed leave the text empty, and empty lines are dropped. Returns whether
     * any line was added, which decides whether addSubheader attaches the strip.
     */
    public boolean addSubheaderRows(LinearLayout subheaderLayout) {
        AppDatabase db = AppDatabase.getInstance(getActivity());

        boolean subheaderAdded = false;

        for (RowConfig row : template.subheaderRows) {
            if (row.style == 0) {
                continue;
            }

            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(db.getColor(9));

            switch (row.type) {
                // text taken from a field of the current module
                case 100:
                    switch (row.style) {
                        // title style
                        case 100:
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle));
                            // Type 100 reads field row.value of the current module; the style only
                            // changes the size, typeface or date formatting.
                            textView.setText(db.getValue(template.id, moduleId, row.value));
                            break;

                        // subtitle
                        case 101:
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            textView.setText(db.getValue(template.id, moduleId, row.value));
                            break;

                        // italic subtitle
                        case 102:
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            textView.setTypeface(null, Typeface.ITALIC);
                            textView.setText(db.getValue(template.id, moduleId, row.value));
                            break;

                        case 103:
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            textView.setText(db.getValue(template.id, moduleId, row.value));
                            break;

                        case 201:
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            textView.setText(DateFormatter.formatDate(
                                    db.getValue(template.id, moduleId, row.value),
                                    false)); // single date, short
                            break;

                        case 202:
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            textView.setText(DateFormatter.formatDate(
                                    db.getValue(template.id, moduleId, row.value),
                                    true)); // single date, long
                            break;
                    }

                    break;

                case 102:
                    switch (row.style) {
                        case 101:
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            textView.setText(DateFormatter.formatTimeRange(template.id, moduleId, db));
                            // Screen readers hear "until" instead of the dash; for example,
                            // "9:00-10:00" is read as "9:00until10:00", since no spaces are added.
                            textView.setContentDescription(textView.getText().toString().replace("-", "until"));
                            break;

                        case 104:
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            textView.setText(
                                    RangeFormatter.format(
                                            db.getValue(template.id, moduleId, 102),
                                            db.getValue(template.id, moduleId, 103)));
                            break;
                    }

                    break;

                case 109: // Module heading
                    // Type 109 reads the field from the parent item; with no parent the line stays
                    // empty and is dropped.
                    ItemKey moduleKey = ItemStore.getParent(getActivity(), template.id, moduleId);
                    if (moduleKey != null) {
                        switch (row.style) {
                            case 100:
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle));
                                break;

                            case 101:
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                                break;
                        }

                        textView.setText(db.getValue(moduleKey.getTemplateId(), moduleKey.getModuleId(), row.value));
                    }

                    break;
            }

            if (textView.getText().length() > 0) {
                subheaderLayout.addView(textView);
                subheaderAdded = true;
            }
        }

        return subheaderAdded;
    }

    // Loads the module image as the header
    protected void loadHeaderImageFallback(final RelativeLayout parentLayout, final ScalableImageView targetImage, final int marginSize, String headerImage) {
        // Loads the module image through BitmapUtils instead of Picasso. The headerImage argument
        // is overwritten by the module image path before use.
        AppDatabase db = AppDatabase.getInstance(getActivity());

        targetImage.setImageResource(R.drawable.header_generic_2);
        headerImage = ItemStore.getModuleImage(getActivity(), template.id, moduleId); // fall back to module image
        if (headerImage != null && headerImage.length() > 3) {
            BitmapUtils.loadImage(getActivity(), targetImage, headerImage, true);
        }
    }

    // =========================
    // navigation
    // =========================
    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token comes from the container saved in onCreateView.
        inputMethodManager.hideSoftInputFromWindow(inputContainer.getWindowToken(), 0);
    }

    /**
     * @param templateId
     * @param moduleId
     * @param arg
     */
    public void navigate(int templateId, int moduleId, Object arg) {
        // Hides the keyboard first so it does not stay open on the next page; LayoutBuilder then
        // receives this fragment and navDepth.
        hideKeyboard();
        // hand this off to the layout builder to handle
        LayoutBuilder.navigate(getActivity(), getTemplateModel(), templateId, moduleId, arg, this, navDepth, 0);
    }

    private void initClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is unboxed from Integer, so a tapped view without an Integer tag throws
                // here.
                handleItemClick((Integer) v.getTag());
            }
        };
    }

    // =========================
    // progress (rotating dialog)
    // =========================
    public void showProgress(String msg) {
        // A null message uses string 7. Each call creates a new dialog and keeps only the latest
        // in progressDialog.
        if (msg == null) {
            msg = AppDatabase.getInstance(getActivity()).getString(7);
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // =========================
    // progress (progress bar)
    // =========================
    public void showProgressBar() {
        showProgressOn((ViewGroup)rootView);
    }

    public void showProgressOn(ViewGroup view) {
        // Removes any spinner already shown so that only one is tracked.
        if(progressBar != null) hideProgressBar();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns on centring; the 200 dp top padding then moves
        // the spinner down from the centre.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        Context context = view.getContext();
        progressBar = new ProgressBar(context);
        progressBar.setPadding(0, AppUtils.dpToPx(200, context), 0, 0);
        try {
            view.addView(progressBar, params);
        } catch (Exception e) {
            AppConstants.logError(e.getMessage());
        }
    }

    public void hideProgressBar() {
        if(progressBar != null) {
            try {
                ((ViewGroup)progressBar.getParent()).removeView(progressBar);
                progressBar = null;
            } catch (Exception e) {
                AppConstants.logError(e.getMessage());
            }
        }
    }

    /**
     * Maps the shared listener's tags to actions. 6 is the banner, 102 opens the detail page, 107
     * and 108 navigate, and 110 to 116 open phone, SMS, email, website, Twitter, Facebook and
     * LinkedIn with the current module's field of the same number. Other tags do nothing.
     */
    private void handleItemClick(int itemType) {
        AppDatabase db = AppDatabase.getInstance(getActivity());

        switch(itemType) {
            case 6:
                // The banner's target comes from fields 131 and 132. The click is recorded before
                // the target is checked, so taps on a banner with no target are still counted.
                int contentTemplateId = db.getInt(6, bannerId, 131);
                int contentModuleId = db.getInt(6, bannerId, 132);

                // record the click on the sponsor banner
                ClickTracker.trackClick(getActivity(), 6, bannerId);

                // navigate to location set in sponsor item
                if(contentTemplateId == 0 || contentModuleId == 0) {
                    // if no module set, consume the location click
                    return;
                }
                navigate(contentTemplateId, contentModuleId, null);
                break;
            case 102:
                // The detail page opens with the default template and module 0, one level deeper,
                // and with the current page as its source item.
                DetailPageFragment detailPage = new DetailPageFragment();
                detailPage.configure(LayoutBuilder.defaultTemplate(), 0, parentListener);
                detailPage.setNavDepth(navDepth + 1);
                ItemKey sourceItem = new ItemKey(moduleId, template.id);
                detailPage.setSourceItem(sourceItem);
                getTemplateModel().showPage(detailPage, navDepth, true);
                break;
            case 107:
                // Goes to template 201 with the module stored in field 201, passing the current
                // item as the argument.
                navigate(201, db.getInt(template.id, moduleId, 201), new ItemKey(moduleId, template.id));
                break;
            case 108:
                // With option 8192, it opens template 96 module 1 targeting item 86 of this module
                // through LayoutArguments; without it, it opens module 0 with the current item as
                // the argument.
                if (AppDatabase.getInstance(getContext()).hasOption(8192)) {
                    LayoutArguments navArguments = new LayoutArguments();
                    navArguments.navigation.target = new ItemRef(86, moduleId);
                    navigate(96, 1, navArguments);
                } else {
                    navigate(96, 0, new ItemKey(moduleId, template.id));
                }
                break;
            case 110:
                BrowserUtils.openPhone(getActivity(), db.getValue(template.id, moduleId, 110));
                break;
            case 111:
                BrowserUtils.openSms(getActivity(), db.getValue(template.id, moduleId, 111));
                break;
            case 112:
                BrowserUtils.openEmail(getActivity(), db.getValue(template.id, moduleId, 112));
                break;
            case 113:
                BrowserUtils.openWebsite(getActivity(), db.getValue(template.id, moduleId, 113));
                break;
            case 114:
                BrowserUtils.openTwitter(getActivity(), db.getValue(template.id, moduleId, 114));
                break;
            case 115:
                BrowserUtils.openFacebook(getActivity(), db.getValue(template.id, moduleId, 115));
                break;
            case 116:
                BrowserUtils.openLinkedIn(getActivity(), db.getValue(template.id, moduleId, 116));
                break;
        }
    }

    // hook called for each dialog item before it is shown
    private void noOp() { }

    // **** SUBCLASS OVERRIDE POINTS ****
    // override this to add a widget to the subheader
    protected View createExtraView(LayoutInflater inflater) { return null; }

    // used to switch between touch handling behaviours in fragments that might be switched from a list to grid (or vice versa)
    // return TRUE when the event has been handled
    public boolean handleTouch(MotionEvent event) { return false; }

    /**
     * Derived fragments use this method to construct their UI.
     *
     * @param fragmentView
     */
    public abstract void buildContent(RelativeLayout fragmentView);

    // override this to prevent the adding of the header image
    protected boolean hasNoHeader() { return false; }
    /**
     * Returning false sends buildView down the branch that does not hide the header.
     */
    protected boolean isBackEnabled() { return true; }

    /**
     * @triggers when an already created root view is returned again.
     * Override to implement logic that requires the root view, for example, setting layout weights
     */
    protected void onLayoutReady() { }

    /**
     * Empty here; subclasses override it to run code when the page resumes.
     */
    public void onResumeHook() { }

    public void onPauseHook() { }

    protected void onRefresh(int numTabs) { }

    protected void onSelectionChanged(int numTabs) { }

    //endregion
}
