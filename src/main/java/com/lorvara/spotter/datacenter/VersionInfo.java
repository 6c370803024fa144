package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

public class VersionInfo extends JsonModel {

    @JsonKey(key = "ver")
    String version;

    @JsonKey(key = "url")
    String url;

    @JsonKey(key = "desc")
    String description;

    @JsonKey(key = "force")
    int force;

    String extra;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() { return url; }

    public String getDescription() {
        // Never null: a missing or empty description becomes "".
        return StringUtil.isNotEmpty(description) ? description : "";
    }

    public void setDescription(String value) {
        description = value;
    }

    public void setExtra(String value) {
        extra = value;
    }

    public String getExtra() {
        return extra;
    }

    public boolean hasNewerVersion() {
        // For example, "3.4" becomes "3.4.0" and gives 1, so true; "3.3" gives 0, so false; an
        // empty version becomes ".0" and gives 0.
        return compareVersion("3.3.0.0", version + ".0") > 0;
    }

    public boolean isForce() {
        return force == 1;
    }

    /**
     * Returns 0 unless v2 is larger than v1: 1 when the first or second part is larger, 2 for the
     * third, 3 for the fourth; a smaller v2 also gives 0. A part is compared only while both
     * strings have it and all earlier parts are equal.
     */
    public static int compareVersion(String v1, String v2) {
        if(v2.equals(".0")) {
            return 0;
        }

        int length1 = 0, length2 = 0;
        String[] version1Array = {"0"};
        String[] version2Array = {"0"};
        try {
            // A null v1 throws here and is caught, leaving {"0"} with length 1.
            version1Array = v1.split("\\.");
            length1 = version1Array.length;
        } catch (Exception e) {
            length1 = 1;
            e.printStackTrace();
        }
        try {
            version2Array = v2.split("\\.");
            length2 = version2Array.length;
        } catch (Exception e) {
            length2 = 1;
            e.printStackTrace();
        }

        int[] results = new int[]{0, 0, 0, 0};

        if(version1Array[0] != null && version2Array[0] != null) {
            int part1 = FormatUtil.parseInt(version1Array[0]), part2 = FormatUtil.parseInt(version2Array[0]);
            if(part2 > part1) {
                results[1] = 1;
            } else if(part2 == part1 && length1 > 1 && length2 > 1 && version1Array[1] != null && version2Array[1] != null) {
                part1 = FormatUtil.parseInt(version1Array[1]);
                part2 = FormatUtil.parseInt(version2Array[1]);
                if(part2 > part1) {
                    results[1] = 1;
                } else if(part2 == part1 && length1 > 2 && length2 > 2 && version1Array[2] != null && version2Array[2] != null) {
                    part1 = FormatUtil.parseInt(version1Array[2]);
                    part2 = FormatUtil.parseInt(version2Array[2]);
                    if(part2 > part1) {
                        results[2] = 1;
                    } else if(part2 == part1 && length1 > 3 && length2 > 3 && version1Array[3] != null && version2Array[3] != null) {
                        part1 = FormatUtil.parseInt(version1Array[3]);
                        part2 = FormatUtil.parseInt(version2Array[3]);
                        if(part2 > part1) {
                            results[3] = 1;
                        }
                    }
                }
            }
        }

        // results[0] is never set, so the smallest non-zero answer is 1.
        for(int i = 0; i < results.length; i ++) {
            if(results[i] == 1) {
                return i;
            }
        }
        return 0;
    }

}
