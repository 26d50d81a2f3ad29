/*
 * Loads a firmware version table from the app asset "update.json" into static state and answers
 * lookups against it. init must run first: it makes its instance the one getInstance returns,
 * parses the "table" array into ModelVersion rows, and maps every other top-level key except
 * "status" to an UpdateVersionInfo. The getBy lookups scan the rows in file order and return the
 * first match, or a new empty ModelVersion when nothing matches. The list and map are static and
 * init only adds to them, so each further call of init appends the table rows again.
 */
package com.landario.jimmy.ble;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.constant.Cs;
import com.library.android_common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JimmyFmVerManager {

    public static String errorVersion = "error";


    /**
     * Rows are kept in file order. Every lookup stops at the first match, so on duplicate values
     * the earlier row wins.
     */
    private static Lst<ModelVersion> sm_verLst = Lst.of();
    /**
     * Stays null until init has run on some instance.
     */
    private static JimmyFmVerManager sm_self;

    /**
     * Keyed by the top-level JSON key, which getUpdateVersionByVersionCode treats as the current
     * version code. The value is built from the first element of that key's array.
     */
    private static ArrayMap<String, UpdateVersionInfo> updateVersionInfoArrayMap = new ArrayMap<>();


    public static JimmyFmVerManager getInstance()
    {
        return sm_self;
    }

    public void init(Context context)
    {
        // The instance is registered before parsing, so getInstance returns it even when the asset
        // fails to load and the table stays empty.
        sm_self = this;

        JSONObject jsObj=null;
        try {
            InputStream is= context.getAssets().open("update.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, Cs.UTF8.code());
            jsObj = new JSONObject(json);
        } catch (IOException ex) {
            ex.printStackTrace();
            LogUtil.e(JimmyFmVerManager.class, " open assets folder error");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(JimmyFmVerManager.class," parsing update.json file error");
        }

        if (jsObj == null) {
            return;
        }

        // optJSONArray returns null when "table" is missing or is not an array.
        JSONArray tableJsArr = jsObj.optJSONArray("table");
        if (tableJsArr == null) {
            LogUtil.e(JimmyFmVerManager.class, " decode Json Array error");
            return;
        }

        for (int i = 0; i < tableJsArr.length(); ++i) {

            // Entries that are not objects are logged and skipped, so the list can hold fewer rows
            // than the array.
            JSONObject obj = tableJsArr.optJSONObject(i);
            if (obj == null) {
                LogUtil.e(JimmyFmVerManager.class, " decode Json table obj error");
                continue;
            }
            sm_verLst.add(new ModelVersion(obj));
        }

        // Example: the keys "status", "table" and "1.0.3" holding [{"ver":"1.0.4",...}] give one
        // map entry, "1.0.3" mapped to an UpdateVersionInfo with new version "1.0.4". Empty arrays
        // and non-array values are skipped.
        Iterator<String> iterator = jsObj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!"status".equals(key) && !"table".equals(key)){
                JSONArray array = jsObj.optJSONArray(key);
                if (array != null && array.length() > 0){
                    UpdateVersionInfo updateVersionInfo = new UpdateVersionInfo(array.optJSONObject(0));
                    updateVersionInfoArrayMap.put(key, updateVersionInfo);
                }

            }
        }



    }

    /**
     * Linear scan over a copy of the list. A null argument matches no row, because equals(null) is
     * false. A miss returns an empty instance rather than null, so callers should check isEmpty.
     */
    public ModelVersion getByScaleBuildDate(String scaleBuildDate)
    {
        ModelVersion result = new ModelVersion();
        for (ModelVersion mv : sm_verLst.toList())
        {
            if (mv.getScale_build().equals(scaleBuildDate))
            {
                result = mv;
                break;
            }
        }
        return result;
    }

    public ModelVersion getByDisplayBuildDate(String displayBuildDate)
    {
        ModelVersion result = new ModelVersion();
        for (ModelVersion mv : sm_verLst.toList())
        {
            if (mv.getDisplay_build().equals(displayBuildDate))
            {
                result = mv;
                break;
            }
                
        }
        return result;
    }

    /**
     * Both build dates must match the same row; matching only one of them is not enough.
     */
    public ModelVersion getByDisplayAndScaleBuildDate(String displayBuildDate, String scaleBuildDate)
    {
        ModelVersion result = new ModelVersion();
        for (ModelVersion mv : sm_verLst.toList())
        {
            if (mv.getDisplay_build().equals(displayBuildDate) && mv.getScale_build().equals(scaleBuildDate))
            {
                result = mv;
                break;
            }
        }
        return result;
    }

    /**
     * Matches on the row's ver field, with the same first-match and empty-result rules as the
     * build-date lookups.
     */
    public ModelVersion getByVersionCode(String versionCode)
    {
        ModelVersion result = new ModelVersion();
        for (ModelVersion mv : sm_verLst.toList())
        {
            if (mv.getVersion().equals(versionCode))
            {
                result = mv;
                break;
            }
        }
        return result;
    }

    /**
     * Unlike the getBy lookups, this returns null both for a null code and for a code with no map
     * entry.
     */
    public UpdateVersionInfo getUpdateVersionByVersionCode(String currentVersionCode){
        if (currentVersionCode == null){
            return null;
        }
        return updateVersionInfoArrayMap.get(currentVersionCode);
    }


    /**
     * Logs every row through ModelVersion.println_d, with filter as the log prefix.
     */
    public void println_d(String filter)
    {
        sm_verLst.forEach(new Lst.IConsumer<ModelVersion>() {
            @Override
            public void runEach(int i, ModelVersion v) {
                v.println_d(filter);
            }
        });
    }

     public static class ModelVersion {
        private String ver = "";
        private String scale_build = "";
        private String display_build = "";
        private String scale_zip = "";
        private String display_zip = "]";

        public ModelVersion() { }

        /**
         * Each field is read from the JSON key of the same name through Opt.ofJson.
         */
        public ModelVersion(JSONObject jsObj)
        {
            ver = Opt.ofJson(jsObj, "ver").getOrStrEmpty();
            scale_build = Opt.ofJson(jsObj, "scale_build").getOrStrEmpty();
            display_build = Opt.ofJson(jsObj, "display_build").getOrStrEmpty();
            scale_zip = Opt.ofJson(jsObj, "scale_zip").getOrStrEmpty();
            display_zip = Opt.ofJson(jsObj, "display_zip").getOrStrEmpty();
        }

        public void println_d(String filter)
        {
            String str;

            str = this.getVersion();
            LogUtil.d(JimmyFmVerManager.class, filter + " Version = " + str);

            str = this.getScale_build();
            LogUtil.d(JimmyFmVerManager.class, filter + " Scale_Build = " + str);

            str = this.getDisplay_build();
            LogUtil.d(JimmyFmVerManager.class, filter + " Display_Build = " + str);

            str = this.getScale_zip();
            LogUtil.d(JimmyFmVerManager.class, filter + " Scale_Zip = " + str);

            str = this.getDisplay_zip();
            LogUtil.d(JimmyFmVerManager.class, filter + " Display_Zip = " + str);
        }

        public String getVersion() {
            return ver;
        }
        public void setVersion(String ver) {
            this.ver = ver;
        }

        public String getScale_build() {
            return scale_build;
        }
        public void setScale_build(String scale_build) {
            this.scale_build = scale_build;
        }

        public String getDisplay_build() {
            return display_build;
        }
        public void setDisplay_build(String display_build) {
            this.display_build = display_build;
        }

        public String getScale_zip() {
            return scale_zip;
        }
        public void setScale_zip(String scale_zip) {
            this.scale_zip = scale_zip;
        }

        public String getDisplay_zip() {
            return display_zip;
        }
        public void setDisplay_zip(String display_zip) {
            this.display_zip = display_zip;
        }



        /**
         * A default-constructed instance, as returned by a lookup that misses, has ver "" and so
         * counts as empty.
         */
        public boolean isEmpty()
        {
            return this.ver.equals("");
        }

    }

    public static class UpdateVersionInfo{
        private String new_ver = "";
        private String ver_info = "";

        public UpdateVersionInfo(){}

        public UpdateVersionInfo(JSONObject jsObj){
            new_ver = Opt.ofJson(jsObj, "ver").getOrStrEmpty();
            ver_info = Opt.ofJson(jsObj, "ver_info").getOrStrEmpty();
        }

        public String getNewVersion() {
            return new_ver;
        }

        public String getVersionInfo() {
            // ver_info is a format string, and new_ver is its only argument. For example, "Update
            // to %s" with "1.2" gives "Update to 1.2". Specifiers that need other types or more
            // arguments make String.format throw.
            return String.format(ver_info, new_ver);
        }

        public void setNewVersion(String new_ver) {
            this.new_ver = new_ver;
        }

        public void setVersionInfo(String ver_info) {
            this.ver_info = ver_info;
        }

        public boolean isEmpty()
        {
            // Empty when no "ver" value was set, as in a default-constructed instance.
            return this.new_ver.equals("");
        }
    }
}
