/*
 * Builds a province-and-city picker from the raw JSON resource unidic: object "100" supplies
 * provinces and object "101" cities, each as code-to-name pairs, and a city belongs to a province
 * when the first two characters of its code equal the province code. init reads the file, fills
 * provinceList, selects rows from an optional initial city code, then fills cityList for the
 * selected province. cityAdapter wraps cityList itself, so each refill by getCityMapOfProvince
 * changes what that adapter shows. Changing the province refills the city wheel, and confirm
 * reports the StrStrMap entries at both wheels' current rows.
 */
package com.elberel.teacher.funchat.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ListWheelAdapter;

import org.json.JSONObject;

/**
 * 省市选择帮助类
 */
public class SelectLocationViewHelper {

    private Context context;
    private ViewGroup vRoot;
    private OnLocationSelectListener onLocationSelectListener;
    private WheelView province;
    private WheelView city;

    private String fileJson = null;
    /**
     * Seven blank entries that whiteAdapter shows on the city wheel while cityList is refilled.
     */
    private List<StrStrMap> emptyDateList = new ArrayList<StrStrMap>();
    private List<StrStrMap> provinceList = new ArrayList<StrStrMap>();
    private List<StrStrMap> cityList = new ArrayList<StrStrMap>();
    private DateArrayAdapter provinceAdapter;
    private DateArrayAdapter cityAdapter;
    private DateArrayAdapter whiteAdapter;
    /**
     * Full city code used for preselection; its first two characters are the province code.
     */
    private String initCity;

    public SelectLocationViewHelper(Context context, OnLocationSelectListener onLocationSelectListener) {
        this.context = context;
        this.onLocationSelectListener = onLocationSelectListener;
        vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_location, null);
        init();
    }

    public SelectLocationViewHelper(Context context, OnLocationSelectListener onLocationSelectListener, String initCity) {
        this.context = context;
        this.onLocationSelectListener = onLocationSelectListener;
        this.initCity = initCity;
        vRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.helper_select_location, null);
        init();
    }

    private void init() {

        readRawFile();

        province = ((WheelView) vRoot.findViewById(R.id.province));
        city = (WheelView) vRoot.findViewById(R.id.city);
        getProvinceMap();
        provinceAdapter = new DateArrayAdapter(context, provinceList);
        province.setViewAdapter(provinceAdapter);
        // Example: initCity "1201" selects the province keyed "12", or row 0 when no province has
        // that key.
        if (initCity != null && initCity.length() >= 2) {
            province.setCurrentItem(getIndexFromList(provinceList, initCity.substring(0, 2)));
        } else {
            province.setCurrentItem(0);
        }

        if (initCity != null && initCity.length() >= 2) {
            // With an empty province list the prefix itself is used; otherwise the key of the
            // selected row, which equals the prefix when it was found.
            getCityMapOfProvince(provinceList.isEmpty() ? initCity.substring(0, 2) : provinceList.get(province.getCurrentItem()).key);
        } else {
            getCityMapOfProvince(provinceList.get(0).key);
        }
        Log.v("citysize", initCity + "     " + cityList.size());
        cityAdapter = new DateArrayAdapter(context, cityList);
        city.setViewAdapter(cityAdapter);
        // With no initial city, or a code absent from cityList, no key matches and row 0 is
        // selected.
        city.setCurrentItem(getIndexFromList(cityList, initCity));

        emptyDateList.add(new StrStrMap("", ""));
        emptyDateList.add(new StrStrMap("", ""));
        emptyDateList.add(new StrStrMap("", ""));
        emptyDateList.add(new StrStrMap("", ""));
        emptyDateList.add(new StrStrMap("", ""));
        emptyDateList.add(new StrStrMap("", ""));
        emptyDateList.add(new StrStrMap("", ""));

        whiteAdapter = new DateArrayAdapter(context, emptyDateList);


        province.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // The city wheel shows the blank adapter at row 3 while cityList is cleared and
                // refilled for the new province.
                city.setViewAdapter(whiteAdapter);
                city.setCurrentItem(3);

                getCityMapOfProvince((provinceList.get(newValue)).key);

                // Reattaching cityAdapter, whose list was just refilled in place, shows the new
                // province's cities from row 0.
                city.setViewAdapter(cityAdapter);
                city.setCurrentItem(0);

            }
        });

        vRoot.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLocationSelectListener != null) {

                    // Passes the entries themselves, so the listener gets both code and name.
                    onLocationSelectListener.onLocationSelected(provinceAdapter.getItemObject(province.getCurrentItem()), cityAdapter.getItemObject(city.getCurrentItem()));
                }
            }
        });

        vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Returns the first row whose key equals strstr, or 0 when none does, so an unknown code falls
     * back to the first row.
     */
    private int getIndexFromList(List<StrStrMap> mlist, String strstr) {
        for (int i = 0; i < mlist.size(); i++) {
            if ((mlist.get(i)).key.equals(strstr)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Loads the whole resource into fileJson as one string in the platform default charset; a read
     * failure is swallowed and fileJson stays null, after which the parsers below catch their own
     * failure and the lists stay empty.
     */
    private void readRawFile() {  //读文件
        InputStream in = null;
        try {
            Resources res = context.getResources();
            in = res.openRawResource(R.raw.unidic);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            fileJson = new String(buffer);
        } catch (IOException e) {
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Appends every pair of object "100" without clearing, in the JSON library's key order, which
     * is not sorted; each extra call adds the provinces again.
     */
    public void getProvinceMap() {
        try {
            JSONObject jsonObj = new JSONObject(fileJson);
            String type100 = jsonObj.getString("100");
            JSONObject jsontype100 = new JSONObject(type100);
            Iterator<String> it = jsontype100.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsontype100.getString(key);
                provinceList.add(new StrStrMap(key, value));
            }
        } catch (Exception e) {
        }
    }


    /**
     * Clears cityList first, so it holds only the cities of the latest call, and reparses the
     * whole file each time. Example: descode "12" keeps keys "1201" and "1202" but not "1301". A
     * key shorter than two characters throws, the catch ends the loop, and the list keeps only the
     * matches found so far.
     */
    public void getCityMapOfProvince(String descode) {

        try {
            cityList.clear();
            JSONObject jsonObj = new JSONObject(fileJson);
            String type101 = jsonObj.getString("101");
            JSONObject jsontype101 = new JSONObject(type101);
            Iterator<String> it = jsontype101.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (key.subSequence(0, 2).equals(descode)) {
                    String value = jsontype101.getString(key);
                    cityList.add(new StrStrMap(key, value));
                }
            }
        } catch (Exception e) {
        }
    }

    public ViewGroup getView() {
        return vRoot;
    }

    /**
     * List adapter over StrStrMap entries that shows each entry's Value.
     */
    private class DateArrayAdapter extends ListWheelAdapter<StrStrMap> {

        public DateArrayAdapter(Context context, List<StrStrMap> mlist) {
            super(context, mlist);
            setTextSize(22);
            setTextColor(context.getResources().getColor(R.color.userinfo_edit_notice_text_color));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        }

        @Override
        public CharSequence getItemText(int index) {
            return getItemObject(index).Value;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {

            // A recycled TextView is blanked before the superclass fills it with the new row's
            // text.
            if (cachedView != null) {

                if (cachedView instanceof TextView) {

                    TextView txtview = (TextView) cachedView;

                    txtview.setText("");

                }

            }
            return super.getItem(index, cachedView, parent);
        }

    }

    /**
     * key holds the code from the JSON and Value the display name.
     */
    public class StrStrMap {
        public String key, Value;

        StrStrMap(String key, String Value) {
            this.key = key;
            this.Value = Value;
        }
    }

    public interface OnLocationSelectListener {
        void onLocationSelected(StrStrMap provinceMap, StrStrMap cityMap);
    }
}
