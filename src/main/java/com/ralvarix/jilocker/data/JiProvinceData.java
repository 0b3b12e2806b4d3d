package com.ralvarix.jilocker.data;

/**
 * One province row of the region database (T_Province).
 */
public class JiProvinceData {

    private String proName;
    /**
     * Numeric code, the parent id of its cities.
     */
    private String proSort;

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProSort() {
        return proSort;
    }

    public void setProSort(String proSort) {
        this.proSort = proSort;
    }
}
