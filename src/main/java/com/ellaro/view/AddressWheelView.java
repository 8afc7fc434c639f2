/*
 * Province and city picker built from two wheels of the kankan wheel library; the third wheel in
 * the shared layout is hidden. initData loads the provinces from AddressUtils into the first wheel
 * and fills the second wheel with the cities of the first province. setDefaultArea can then move
 * both wheels to given IDs. When either wheel stops scrolling, the shared scrollListener updates
 * the chosen province and city and reports their IDs and names to the registered
 * WhellViewScrollListener. setUserData restyles the picker and runs initData before
 * setDefaultArea, because setDefaultArea reads provinceList.
 */
package com.ellaro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ellaro.R;
import com.ellaro.model.City;
import com.ellaro.model.Province;
import com.ellaro.tools.AddressUtils;
import com.ellaro.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class AddressWheelView extends LinearLayout {

    private ArrayWheelAdapter<Province> mProvinceAdapter;
    private ArrayWheelAdapter<City> mCityAdapter;

    /**
     * Created in initData and read by updateCity, so nothing that reaches updateCity may run
     * before initData.
     */
    private AddressUtils addressUtils;
    private List<Province> provinceList;
    /**
     * Set only by setDefaultArea; the scroll listener falls back to it while no province has been
     * picked by scrolling.
     */
    private Province currentProvince;
    /**
     * Both counters end one above the matched position, because the loops in setDefaultArea
     * increment before comparing.
     */
    private int provinceIndex;
    private int cityIndex;
    /**
     * Set by setUserData; every city adapter built afterwards then uses black text instead of
     * white.
     */
    private boolean isUserData;

    private Context mContext;

    private WheelView mProvinceWhellView, mCityWhellView;

    public AddressWheelView(Context context) {
        this(context, null);
    }

    public AddressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = getContext();
        createView();
    }

    public void setScrollListener(WhellViewScrollListener l) {
        mScrollListener = l;
    }

    private void createView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wheel_date_picker, this, true);

        mProvinceWhellView = (WheelView) findViewById(R.id.wheelview1);
        mProvinceWhellView.setWheelForeground(R.drawable.ic_wheelview);
        mProvinceWhellView.setDrawShadows(false);
        mProvinceWhellView.setCyclic(false);
        // Both wheels share one listener, which tells them apart by reference.
        mProvinceWhellView.addScrollingListener(scrollListener);

        mCityWhellView = (WheelView) findViewById(R.id.wheelview2);
        mCityWhellView.setDrawShadows(false);
        mCityWhellView.setWheelForeground(R.drawable.ic_wheelview);
        mCityWhellView.setCyclic(false);
        mCityWhellView.addScrollingListener(scrollListener);

        WheelView areaView = (WheelView) findViewById(R.id.wheelview3);
        areaView.setVisibility(View.GONE);

        mProvinceWhellView.setVisibleItems(7);
        mCityWhellView.setVisibleItems(7);
    }

    /**
     * Each call builds a new province adapter and selects the first province. updateCity(0) then
     * refills the city wheel and resets city to that province's first city.
     */
    public void initData() {
        addressUtils = new AddressUtils();
        provinceList = addressUtils.getProvinceList();
        Province[] provinceArray = provinceList
                .toArray(new Province[provinceList.size()]);
        mProvinceAdapter = new ArrayWheelAdapter<Province>(mContext, provinceArray);
        mProvinceAdapter.setTextColor(getContext().getResources().getColor(R.color.white));
        mProvinceWhellView.setViewAdapter(mProvinceAdapter);
        mProvinceWhellView.setCurrentItem(0);
        updateCity(0);
    }

    public void setDefaultArea(String provinceID, String cityID) {

        // Leaves the wheels where they are when either ID converts to 0 through StringUtils.toInt.
        if (StringUtils.toInt(provinceID) == 0 || StringUtils.toInt(cityID) == 0) {
            return;
        }

        provinceIndex = 0;
        // Counts one step per province up to and including the match. For a match at the third
        // province, provinceIndex ends at 3, so index is 2. With no match the loop runs out and
        // the last province is selected.
        for (Province p : provinceList) {
            provinceIndex ++ ;
            if (provinceID.equals(p.getProvinceID())) {
                break;
            }
        }

        int index = provinceIndex - 1;

        mProvinceWhellView.setCurrentItem(index);
        currentProvince = provinceList.get(index);
        // Cities come from the province object here, while updateCity asks AddressUtils for them
        // by position.
        ArrayList<City> cityList = currentProvince.getCity();

        cityIndex = 0;
        for (City c : cityList) {
            cityIndex ++;
            if (cityID.equals(c.getCityID())) {
                break;
            }
        }

        int cityItem = cityIndex - 1;

        City[] cityArray = cityList.toArray(new City[cityList.size()]);
        mCityAdapter = new ArrayWheelAdapter<City>(mContext, cityArray);
        // The text color is chosen the same way as in updateCity.
        mCityAdapter.setTextColor(isUserData ? getContext().getResources().getColor(R.color.black)
                : getContext().getResources().getColor(R.color.white));
        mCityWhellView.setViewAdapter(mCityAdapter);
        mCityWhellView.setCurrentItem(cityItem);

    }

    public void setUserData(String provinceID, String cityID) {
        isUserData = true;
        setBackgroundColor(Color.WHITE);
        // initData must come first, since setDefaultArea reads provinceList and replaces the city
        // adapter that initData created.
        initData();
        setDefaultArea(provinceID, cityID);
        findViewById(R.id.wheelview3).setVisibility(View.GONE);
        mProvinceWhellView.setWheelForeground(R.drawable.wheel_val2);
        mCityWhellView.setWheelForeground(R.drawable.wheel_val2);
        // initData colored the province text white, so it is switched to black here.
        mProvinceAdapter.setTextColor(getContext().getResources().getColor(R.color.black));
        mCityAdapter.setTextColor(getContext().getResources().getColor(R.color.black));
        mProvinceWhellView.setVisibleItems(5);
        mCityWhellView.setVisibleItems(5);

    }

    /**
     * Java runs field initializers before the constructor body, so this already exists when
     * createView registers it.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (wheel == mProvinceWhellView) {
                int povinceItemIndex = mProvinceWhellView.getCurrentItem();
                // Picking a province refills the city wheel through updateCity, which resets city
                // to its first entry, so the report carries that city.
                province = mProvinceAdapter.getItem(povinceItemIndex);
                updateCity(povinceItemIndex);
            } else if (wheel == mCityWhellView) {
                int cityItemIndex = mCityWhellView.getCurrentItem();
                city = mCityAdapter.getItem(cityItemIndex);
            }

            // province stays null until the province wheel is scrolled, so a city scroll after
            // setDefaultArea reports currentProvince.
            if (province == null) {
                province = currentProvince;
            }

            if (province != null) {
                String cityID, cityName;
                String provinceID = province.getProvinceID();
                String provinceName = province.getName();
                // With no city chosen, the ID and name go out as empty strings.
                cityID = city == null ? "" : city.getCityID();
                cityName = city == null ? "" : city.getName();
                if (mScrollListener != null) {
                    mScrollListener.onScrollResult(provinceID, provinceName, cityID,
                            cityName);
                }
            }
        }
    };

    /**
     * Loads the cities at the given province position from AddressUtils, installs a new adapter
     * and selects its first entry.
     */
    private void updateCity(int index) {
        List<City> cityList = addressUtils.getCityList(index);
        City[] cityArray = cityList.toArray(new City[cityList.size()]);
        mCityAdapter = new ArrayWheelAdapter<City>(mContext, cityArray);

        mCityAdapter.setTextColor(isUserData ? getContext().getResources().getColor(R.color.black)
                : getContext().getResources().getColor(R.color.white));
        mCityWhellView.setViewAdapter(mCityAdapter);
        mCityWhellView.setCurrentItem(0);

        city = mCityAdapter.getItem(0);
    }

    /**
     * Last picks made by scrolling or by updateCity; scrollListener reads them.
     */
    private Province province = null;
    private City city = null;
    private WhellViewScrollListener mScrollListener;

    /**
     * Called after each scroll that ends once a province is known.
     */
    public interface WhellViewScrollListener {
        void onScrollResult(String provinceID, String provinceName, String cityID,
                            String cityName);
    }

}
