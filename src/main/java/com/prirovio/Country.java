package com.prirovio;

/**
 * One server of the list, as LocationsFragment builds it from HelperClass.AllServers. It keeps
 * the values the screen shows.
 */
public class Country {
    private final String countryLong, countryShort, log_type;
    private final int flag_int;

    public Country(String id, String hostname, String countryLong, String countryShort, String img,
                   String message, String operator, String log_type, int flag_int,
                   int operator_int, int message_int) {
        this.countryLong = countryLong;
        this.countryShort = countryShort;
        this.log_type = log_type;
        this.flag_int = flag_int;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getLog_type() {
        return log_type;
    }

    public int getFlag_int() {
        return flag_int;
    }
}
