// Stand-in for the sahooz country picker's Country: a country and its calling code, from the list in countries.txt.
package com.sahooz.library;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Country {

    public int code;
    public String name;
    public String locale;
    /** No flag drawables come with this list. */
    public int flag;

    private Country(String name, int code, String locale) {
        this.name = name;
        this.code = code;
        this.locale = locale;
    }

    /** countries.txt holds, under its first line, one country a line: "name,calling code,locale country". */
    static List<Country> getAll() {
        List<Country> countries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Country.class.getResourceAsStream("countries.txt"), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                countries.add(new Country(fields[0], Integer.parseInt(fields[1]), fields[2]));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return countries;
    }

    /** The country of the device's locale, or null where the list lacks it. */
    public static Country getDefaultCountry(Context context) {
        String locale = context.getResources().getConfiguration().locale.getCountry();
        for (Country country : getAll()) {
            if (country.locale.equals(locale)) {
                return country;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name + " +" + code;
    }
}
