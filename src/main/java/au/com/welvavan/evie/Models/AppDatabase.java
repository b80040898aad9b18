/*
 * Keeps the app's content in a SQLite database that is filled from a JSON asset. The first read
 * from a new database runs onCreate, which builds nine tables and imports content.json in one
 * transaction. load() empties those tables and imports another stream the same way. Every getter
 * goes through queryString, which returns "" when there is no row or the value is NULL. The typed
 * getters turn "" into 0, false, 0.5 or black. projectId, storagePrefix and baseUrl are copied
 * from the named values when the helper is built and again after each load.
 */
package au.com.welvavan.evie.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.net.Uri;

import au.com.welvavan.evie.Models.content.ItemSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * The app's content store. It is filled on first run from the content file in the assets: items
 * with their fields by number, labels and colours by id, and named values.
 */
public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Read only by onCreate, that is, when content.db does not exist yet.
     */
    public static final String CONTENT_FILE = "content.json";

    /**
     * These are the tables load() empties. Keep the list in step with onCreate: a table left out
     * here keeps its old rows, and the re-import then fails on their primary keys.
     */
    private static final String[] TABLES = {"items", "fields", "labels", "colors", "named_values", "images",
            "switches", "templates", "rows"};

    /**
     * The single helper handed out by getInstance.
     */
    private static AppDatabase instance;

    private final Context context;
    /**
     * Cached from named values by readSettings. Only the constructor and load() refresh these
     * fields.
     */
    public String projectId;
    public String storagePrefix;
    public String baseUrl;

    public static synchronized AppDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The application context is compared by identity. Only a different application context
        // object causes a new helper to be built.
        if (instance == null || instance.context != app) {
            instance = new AppDatabase(app);
        }
        return instance;
    }

    private AppDatabase(Context context) {
        // With version 1 and an empty onUpgrade, the schema is only ever built by onCreate.
        super(context, "content.db", null, 1);
        // The context must be set before readSettings. Its first query opens the database, which
        // on first run calls onCreate, and onCreate reads the asset through this context.
        this.context = context;
        readSettings();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is one row per item, keyed by (template, module). The parent columns hold 0 when
        // the item has no parent.
        db.execSQL("CREATE TABLE items (template INTEGER, module INTEGER, parent_template INTEGER,"
                + " parent_module INTEGER, PRIMARY KEY (template, module))");
        db.execSQL("CREATE TABLE fields (template INTEGER, module INTEGER, field INTEGER, value TEXT,"
                + " PRIMARY KEY (template, module, field))");
        db.execSQL("CREATE TABLE labels (id INTEGER PRIMARY KEY, text TEXT)");
        db.execSQL("CREATE TABLE colors (id INTEGER PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE named_values (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE images (template INTEGER, module INTEGER, field INTEGER, value TEXT,"
                + " PRIMARY KEY (template, module, field))");
        // A (kind, id) row existing means that switch is on; there is no off value.
        db.execSQL("CREATE TABLE switches (kind TEXT, id INTEGER, PRIMARY KEY (kind, id))");
        db.execSQL("CREATE TABLE templates (id INTEGER PRIMARY KEY, child_template INTEGER, header_type INTEGER,"
                + " show_banner INTEGER, notes_mode INTEGER, favourites_mode INTEGER)");
        // This table has no key. position keeps each row's index within its section so the rows
        // can be read back in order.
        db.execSQL("CREATE TABLE rows (template INTEGER, section TEXT, position INTEGER, type INTEGER,"
                + " style INTEGER, value INTEGER)");
        try {
            importContent(db, context.getAssets().open(CONTENT_FILE));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The content file cannot be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the whole content with that of the given content file.
     */
    public void load(InputStream in) throws IOException, JSONException {
        // The deletes are committed before the import starts. If the new content then fails, its
        // transaction rolls back and the tables are left empty.
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
        importContent(db, in);
        readSettings();
    }

    private static void importContent(SQLiteDatabase db, InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // The stream is closed here, so the caller hands over ownership of it.
        in.close();
        JSONObject content = new JSONObject(bytes.toString("UTF-8"));

        // All inserts share one transaction. Any exception skips setTransactionSuccessful, so
        // endTransaction rolls back every insert.
        db.beginTransaction();
        try {
            // A missing "items", "templates", "switches", "labels", "colors" or "values" entry is
            // skipped through the opt calls and the null checks.
            JSONArray items = content.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ContentValues row = new ContentValues();
                row.put("template", item.getInt("template"));
                row.put("module", item.getInt("module"));
                JSONArray parent = item.optJSONArray("parent");
                // "parent" is a [template, module] pair. For example, "parent": [3, 17] stores 3
                // and 17, and a missing parent stores 0 and 0.
                row.put("parent_template", parent == null ? 0 : parent.getInt(0));
                row.put("parent_module", parent == null ? 0 : parent.getInt(1));
                // A duplicate (template, module) throws and undoes the whole import.
                db.insertOrThrow("items", null, row);
                insertFields(db, "fields", item, item.optJSONObject("fields"));
                insertFields(db, "images", item, item.optJSONObject("images"));
            }
            JSONArray templates = content.optJSONArray("templates");
            for (int i = 0; templates != null && i < templates.length(); i++) {
                JSONObject template = templates.getJSONObject(i);
                ContentValues row = new ContentValues();
                row.put("id", template.getInt("id"));
                // optInt gives 0 and optBoolean gives false for a missing key. The banner flag is
                // stored as 1 or 0.
                row.put("child_template", template.optInt("child"));
                row.put("header_type", template.optInt("header"));
                row.put("show_banner", template.optBoolean("banner") ? 1 : 0);
                row.put("notes_mode", template.optInt("notes"));
                row.put("favourites_mode", template.optInt("favourites"));
                db.insertOrThrow("templates", null, row);
                // Both sections go into the rows table, told apart by the section column. Each
                // entry is a [type, style, value] array. For example, "rows": [[5, 0, 9]] stores
                // section "rows", position 0, type 5, style 0 and value 9.
                for (String section : new String[]{"subheader", "rows"}) {
                    JSONArray rows = template.optJSONArray(section);
                    for (int r = 0; rows != null && r < rows.length(); r++) {
                        ContentValues config = new ContentValues();
                        config.put("template", template.getInt("id"));
                        config.put("section", section);
                        config.put("position", r);
                        config.put("type", rows.getJSONArray(r).getInt(0));
                        config.put("style", rows.getJSONArray(r).getInt(1));
                        config.put("value", rows.getJSONArray(r).getInt(2));
                        db.insertOrThrow("rows", null, config);
                    }
                }
            }
            JSONObject switches = content.optJSONObject("switches");
            // Each kind maps to an array of ids. For example, {"feature": [3, 7]} stores the rows
            // (feature, 3) and (feature, 7). An id repeated within one kind throws on the primary
            // key.
            for (Iterator<String> kinds = switches == null ? null : switches.keys(); kinds != null && kinds.hasNext(); ) {
                String kind = kinds.next();
                for (int j = 0; j < switches.getJSONArray(kind).length(); j++) {
                    ContentValues row = new ContentValues();
                    row.put("kind", kind);
                    row.put("id", switches.getJSONArray(kind).getInt(j));
                    db.insertOrThrow("switches", null, row);
                }
            }
            // Each of these is a flat object. Its keys become the id or name, and its values are
            // read with getString, so numeric values are stored as their text.
            insertAll(db, content.optJSONObject("labels"), "labels", "id", "text");
            insertAll(db, content.optJSONObject("colors"), "colors", "id", "value");
            insertAll(db, content.optJSONObject("values"), "named_values", "name", "value");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void insertFields(SQLiteDatabase db, String table, JSONObject item, JSONObject fields)
            throws JSONException {
        // Field keys are numbers written as strings. For example, {"1": "Title"} stores field 1
        // with the value "Title". A key that is not a whole number throws NumberFormatException,
        // and that too rolls back the import.
        for (Iterator<String> keys = fields == null ? null : fields.keys(); keys != null && keys.hasNext(); ) {
            String field = keys.next();
            ContentValues value = new ContentValues();
            value.put("template", item.getInt("template"));
            value.put("module", item.getInt("module"));
            value.put("field", Integer.parseInt(field));
            value.put("value", fields.getString(field));
            db.insertOrThrow(table, null, value);
        }
    }

    private static void insertAll(SQLiteDatabase db, JSONObject values, String table, String key, String column)
            throws JSONException {
        for (Iterator<String> keys = values == null ? null : values.keys(); keys != null && keys.hasNext(); ) {
            String name = keys.next();
            ContentValues row = new ContentValues();
            row.put(key, name);
            row.put(column, values.getString(name));
            db.insertOrThrow(table, null, row);
        }
    }

    /**
     * The user's key for the server's pages.
     */
    public static String getUrlKey(Context context) {
        // Returns "" when "urlKey" is not set.
        return getInstance(context).getValue("urlKey");
    }

    /**
     * The user's credentials as URL parameters, for the server's pages.
     */
    public static String getUrlParameters(Context context) {
        AppDatabase db = getInstance(context);
        // Each value is URL-encoded, so a "&" or "=" inside it can't split or add parameters.
        return "projectId=" + Uri.encode(db.projectId) + "&publicId=" + Uri.encode(db.getValue("publicId"))
                + "&key=" + Uri.encode(getUrlKey(context));
    }

    /**
     * The user's credentials, as every request to the server carries them.
     */
    public static JSONObject createRequestJson(Context context) {
        AppDatabase db = getInstance(context);
        JSONObject request = new JSONObject();
        try {
            request.put("projectId", db.projectId);
            request.put("publicId", db.getValue("publicId"));
            request.put("key", getUrlKey(context));
        } catch (JSONException e) {
            // The error is only logged, and the request is returned with whatever was put before
            // it.
            AppConstants.logError(e.getMessage());
        }
        return request;
    }

    private void readSettings() {
        projectId = getValue("projectId");
        storagePrefix = getValue("storagePrefix");
        baseUrl = getValue("serverUrl");
    }

    private String queryString(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            // Only the first column of the first row is read. "" stands for both "no row" and
            // "NULL", and every getter below relies on that.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * A field of an item, or "" when the item has no such field.
     */
    public String getValue(int templateId, int moduleId, int field) {
        return queryString("SELECT value FROM fields WHERE template = ? AND module = ? AND field = ?",
                String.valueOf(templateId), String.valueOf(moduleId), String.valueOf(field));
    }

    /**
     * A number field of an item, or 0 when it is missing or not a number.
     */
    public int getInt(int templateId, int moduleId, int field) {
        try {
            // The value is trimmed before parsing. For example, " 42 " gives 42, while "4.5" or ""
            // gives 0.
            return Integer.parseInt(getValue(templateId, moduleId, field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A switch field of an item: "1" or "true" is on.
     */
    public boolean getBoolean(int templateId, int moduleId, int field) {
        String value = getValue(templateId, moduleId, field).trim();
        // "TRUE" counts as on, while "yes", "0" or "" count as off.
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    /**
     * The id of the location that the user was last placed at, or "".
     */
    public String getCurrentLocationId(Context context) {
        return getValue("currentLocationId");
    }

    /**
     * The file name of an item's image, or "" when it has none.
     */
    public String getImagePath(int templateId, int moduleId, int index) {
        // The index is matched against the images table's field column.
        return queryString("SELECT value FROM images WHERE template = ? AND module = ? AND field = ?",
                String.valueOf(templateId), String.valueOf(moduleId), String.valueOf(index));
    }

    /**
     * The header images' height to width ratio; 0.5 when the content sets none.
     */
    public float getHeaderRatio() {
        try {
            // parseFloat throws on "", so an unset ratio gives 0.5. A set "0" gives 0.
            return Float.parseFloat(getValue("headerRatio"));
        } catch (NumberFormatException e) {
            return 0.5f;
        }
    }

    public int getItemInt(ItemSource source, int field) {
        return getInt(source.getTemplateId(), source.getModuleId(), field);
    }

    public boolean getItemFlag(ItemSource source, int field) {
        return getBoolean(source.getTemplateId(), source.getModuleId(), field);
    }

    /**
     * Whether a switch of the content is on: a feature of the app, a setting, a template with
     * scan tracking ("tracking") or with comments ("comments").
     */
    public boolean isSwitchOn(String kind, int id) {
        // Any matching row gives a non-empty id, which means the switch is on.
        return !queryString("SELECT id FROM switches WHERE kind = ? AND id = ?", kind, String.valueOf(id)).isEmpty();
    }

    public boolean isFeatureEnabled(int id) {
        return isSwitchOn("feature", id);
    }

    public boolean isSettingEnabled(int id) {
        return isSwitchOn("setting", id);
    }

    /**
     * Whether the option bit is set in the content's "options" value.
     */
    public boolean hasOption(int bit) {
        try {
            // bit is a mask. For example, with options "5", a bit of 4 gives true and a bit of 2
            // gives false. An options value that isn't a whole number gives false.
            return (Long.parseLong(getValue("options").trim()) & bit) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getItemValue(ItemSource source, int field) {
        return getValue(source.getTemplateId(), source.getModuleId(), field);
    }

    /**
     * A named value such as "publicId" or "badgeReference", or "" when it is not set.
     */
    public String getValue(String name) {
        return queryString("SELECT value FROM named_values WHERE name = ?", name);
    }

    /**
     * A label by its id, or "" when there is none.
     */
    public String getString(int id) {
        return queryString("SELECT text FROM labels WHERE id = ?", String.valueOf(id));
    }

    /**
     * A colour by its id; black when it is missing or can't be read.
     */
    public int getColor(int id) {
        try {
            // Values take the forms Color.parseColor accepts, such as "#RRGGBB". A value it
            // rejects with IllegalArgumentException gives black.
            return Color.parseColor(queryString("SELECT value FROM colors WHERE id = ?", String.valueOf(id)));
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
