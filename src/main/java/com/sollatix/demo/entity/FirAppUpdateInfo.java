/*
 * Read-only holder for a version-check answer: it has no setters and no constructor with
 * arguments, so its fields are filled from outside the class, and callers only read them.
 */
package com.sollatix.demo.entity;

/**
 * Latest-version answer of the fir.im app hosting API.
 */
public class FirAppUpdateInfo {

    private String name;
    private String version;
    private String versionShort;
    private String changelog;
    private String installUrl;
    /**
     * The JSON keys are kept as field names, and getUpdateUrl and getUpdatedAt give them
     * camel-case getters.
     */
    private String update_url;
    private long updated_at;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionShort() {
        return versionShort;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getUpdateUrl() {
        return update_url;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public String toString() {
        // Leaves out changelog, update_url and updated_at, so a logged instance does not show
        // them.
        return "FirAppUpdateInfo{name='" + name + "', version='" + version + "', versionShort='" + versionShort
                + "', installUrl='" + installUrl + "'}";
    }
}
