/*
 * Holds the shared string keys, action-type names, crop parameter names and request or message
 * codes, plus the storage paths for temporary and edited photos. getEditPhotoCacheFolder builds
 * its folder lazily and makes sure the directory exists before returning it.
 */
package cn.com.zalrilia.lvpai.global;

import android.os.Environment;

import java.io.File;

public class Config {
    public static final String CURRENT_INDEX = "CURRENT_INDEX";
    public static final String CURRENT_SELECTED = "CURRENT_SELECTED";
    public static final String LAST_SIZE = "LAST_SIZE";
    public static final String MAX_SIZE = "MAX_SIZE";
    public static final String COLUMN_COUNT = "COLUMN_COUNT";
    public static final String SELECTED_IMAGE_PATHS = "SELECTED_IMAGE_PATHS";
    public static final String SELECTED_IMAGE_PATH = "SELECTED_IMAGE_PATH";
    public static final String IMAGE_URI_STRINGLIST = "IMAGE_URI_STRINGLIST";
    public static final String IS_SAVED = "IS_SAVED";

    /**
     * Unlike the keys above, these action-type fields are not final, so any code can reassign them
     * at runtime.
     */
    public static String ACTION_TYPE_SINGLE_CHOOSE = "SINGLE_CHOOSE";
    public static String ACTION_TYPE_MULTI_ADD = "MULTI_ADD";
    public static String ACTION_TYPE_MULTI_EDIT = "MULTI_EDIT";
    public static String ACTION_TYPE_MULTI_EDIT_ADD = "MULTI_EDIT_ADD";

    public static String PARAMS_ISSQUARE = "PARAMS_ISSQUARE";
    //裁减宽高比
    public static String PARAMS_ASPECTX = "PARAMS_ASPECTX";
    public static String PARAMS_ASPECTY = "PARAMS_ASPECTY";

    public static final int REQ_SELECT_IMAGE = 0x110;
    public static final int MSG_SCANNED_IMAGE = 0x111;
    public static final int REQ_PREVIEW_WITHEDIT = 0x112;

    /**
     * Evaluated once when the class loads; the trailing slash lets a file name be appended
     * directly.
     */
    public static String TEMP_PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + "/";

    private static File editPhotoCacheFolder;

    public static File getEditPhotoCacheFolder() {

        if (editPhotoCacheFolder == null) {

            editPhotoCacheFolder = new File(Environment.getExternalStorageDirectory() + "/haoyelvpai/edittemp/");
        }

        // Existence is checked on every call, not only the first, so a folder removed after the
        // first call is recreated by mkdirs.
        if (!editPhotoCacheFolder.exists()) {
            editPhotoCacheFolder.mkdirs();
        }
        return editPhotoCacheFolder;
    }

}
