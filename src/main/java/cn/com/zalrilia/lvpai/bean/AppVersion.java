/*
 * Reads the version-check response into four strings: type, version text, description and download
 * url. There are only getters, so values are fixed once built.
 */
package cn.com.zalrilia.lvpai.bean;

import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.Map;

/**
 * 版本信息 (system/versions): type 0 通知 1 升级 2 强制升级 9 关闭应用
 */
public class AppVersion {

    private String type;
    private String versions;
    private String description;
    private String url;

    public AppVersion(Map<String, Object> map) {
        // A null map leaves every field null instead of throwing, so callers must allow for null
        // from each getter.
        if (map != null) {
            type = StringUtils.toString(map.get("type"));
            versions = StringUtils.toString(map.get("versions"));
            description = StringUtils.toString(map.get("description"));
            url = StringUtils.toString(map.get("url"));
        }
    }

    public String getType() {
        return type;
    }

    public String getVersions() {
        return versions;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
