/*
 * Plain holder for one city's name and code, filled from the region database row by row.
 */
package com.ralvarix.jilocker.data;

/**
 * One city row of the region database (T_City).
 */
public class JiCityData {

    private String cityName;
    /**
     * Numeric code, the parent id of its districts.
     */
    private String citySort;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * The code is kept as a String, so compare it with equals, not ==.
     */
    public String getCitySort() {
        return citySort;
    }

    public void setCitySort(String citySort) {
        this.citySort = citySort;
    }
}
