package com.ellaro.tools;

import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.model.City;
import com.ellaro.model.Province;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Province and city lookup over res/raw/zone.json, the zone data Controller.getUserArea reads too.
 * Names are matched exactly; a name that matches nothing gives null.
 */
public class AddressUtils {

	private static List<Province> sProvinces;

	public List<Province> getProvinceList() {
		if (sProvinces == null) {
			InputStream in = DamiTVAPP.getContext().getResources().openRawResource(R.raw.zone);
			sProvinces = new Gson().fromJson(StringUtils.getString(in),
					new TypeToken<ArrayList<Province>>() {
					}.getType());
		}
		return sProvinces;
	}

	/**
	 * @param index the province's position in getProvinceList
	 */
	public List<City> getCityList(int index) {
		return getProvinceList().get(index).getCity();
	}

	public Province getProvinceForName(String provinceName) {
		for (Province province : getProvinceList()) {
			if (province.getName().equals(provinceName)) {
				return province;
			}
		}
		return null;
	}

	public City getCity(String provinceName, String cityName) {
		Province province = getProvinceForName(provinceName);
		if (province != null) {
			for (City city : province.getCity()) {
				if (city.getName().equals(cityName)) {
					return city;
				}
			}
		}
		return null;
	}
}
