// Stand-in for the sahooz CountryPicker: a dialog listing the countries of countries.txt; a tap closes it and hands the country to OnPick.
package com.sahooz.library;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class CountryPicker extends DialogFragment {

    private OnPick onPick;

    public static CountryPicker newInstance(Bundle args, OnPick onPick) {
        CountryPicker picker = new CountryPicker();
        picker.setArguments(args);
        picker.onPick = onPick;
        return picker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Country> countries = Country.getAll();
        // A bare ListView of each country's text replaces the library's own dialog layout.
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, countries));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            onPick.onPick(countries.get(position));
        });
        return list;
    }
}
