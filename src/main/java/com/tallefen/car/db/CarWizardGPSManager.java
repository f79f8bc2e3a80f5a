/*
 * Parses a server JSON reply that carries a track of GPS points. When state is "1", the
 * "locations" string is split into LocationInfo records, and the points' latitude and longitude
 * bounds are collected in a ShowMap, which is published through the static ShowMap.setShowMap
 * along with the optional track fields. When state is "0" and message is "sessionout", a
 * MyEvent(3) is posted on the default EventBus. The parsed points are returned as a Vector, or
 * null when the reply is empty, malformed or not a success.
 */
package com.tallefen.car.db;

import android.text.TextUtils;

import com.tallefen.car.model.LocationInfo;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.Distance;

import de.greenrobot.event.EventBus;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CarWizardGPSManager {

	private static final String TAG = "CarWizardGPSManager";
	
	/**
	 * 根据Json解析数据
	 */
	public static Vector<Object> parseFromJson(String json) {
		// An empty or null string, or text that is not a JSON object, gives null.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				return parseFromJson(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static Vector<Object> parseFromJson(JSONObject object) {
		Vector<Object> locationListResult = null;
		try {
			// A missing "state" key throws JSONException, which is caught below, so the method
			// returns null.
			if (object.getString("state").equals("1")) {
				JSONObject data = object.getJSONObject("data");
				
				locationListResult = new Vector<Object>();
				ShowMap  mShowMap = new ShowMap();

				if (data.has("locations")) {
					String locationStr = data.getString("locations");
					if (locationStr != null && !locationStr.trim().equals("")) {
						// Records are separated by '|'; for example
						// "1-30.5-120.1-3-120.2|2-30.6-120.3-4-120.4" gives two records.
						String[] locations = locationStr.trim().split("\\|");
						if (locations.length >= 1) {
							for (int i = 0; i < locations.length; i++) {
								String[] location = locations[i].trim().split("-");
								// Only records that split into exactly five '-' separated parts
								// are kept. A field written with a minus sign adds a part, so that
								// record is skipped.
								if (location.length == 5) {
									LocationInfo info = new LocationInfo();
									// Number parse failures throw NumberFormatException, which the
									// JSONException handler does not catch, so they reach the
									// caller.
									info.setId(Long.valueOf(location[0]));
									info.setLat(Double.valueOf(location[1]));
									info.setLon(Double.valueOf(location[2]));
									info.setLt(Integer.parseInt(location[3]));
									info.setBaiduLon(Double.parseDouble(location[4]));

									locationListResult.add(info);
									if(i==0)//第一次来时，初始一下
									{
										//最小纬度
										mShowMap.setMinLat(info.getLat());
										//最大纬度
										mShowMap.setMaxLat(info.getLat());
										//最小经度
										mShowMap.setMinLon(info.getLon());
										//最大经度
										mShowMap.setMaxLon(info.getLon());
									}
										//最小纬度
										if(mShowMap.getMinLat()>info.getLat())
										{
											mShowMap.setMinLat(info.getLat());
										}
									//最大纬度
									if(mShowMap.getMaxLat()<info.getLat())
									{
										mShowMap.setMaxLat(info.getLat());
									}
									//最小经度
									if(mShowMap.getMinLon()>info.getLon())
									{
										mShowMap.setMinLon(info.getLon());
									}
									//最大经度
									if(mShowMap.getMaxLon()<info.getLon())
									{
										mShowMap.setMaxLon(info.getLon());
									}
								}
							}
							//中间纬度
							mShowMap.setCentLat((mShowMap.getMinLat()+mShowMap.getMaxLat())/2);
							//中间经度
							mShowMap.setCentLon((mShowMap.getMinLon()+mShowMap.getMaxLon())/2);

							//长（X轴）
							mShowMap.setDistanceX(Distance.GetLongDistance(mShowMap.getMinLon(), mShowMap.getMinLat(), mShowMap.getMinLon(), mShowMap.getMaxLat()));
							//宽（Y轴）
							mShowMap.setDistanceY(Distance.GetLongDistance(mShowMap.getMinLon(), mShowMap.getMinLat(), mShowMap.getMaxLon(), mShowMap.getMinLat()));
						}

					}
				}

				// Each of these optional keys is copied only when present, so missing keys leave
				// the ShowMap fields at their defaults.
				if (data.has("hasTrack")) {
					String HasTrack = data.getString("hasTrack");
					mShowMap.setHasTrack(HasTrack);
				}

				//最后一次有轨迹的时间
				if (data.has("lastTrackDate")) {
					String LastTrackDate = data.getString("lastTrackDate");
					mShowMap.setLastTrackDate(LastTrackDate);
				}

				if(data.has("startTime")){
					String startTime = data.getString("startTime");
					mShowMap.setStartTime(startTime);
				}

				if(data.has("endTime")){
					String endTime = data.getString("endTime");
					mShowMap.setEndTime(endTime);
				}

				// The ShowMap is published even when no locations were parsed.
				ShowMap.setShowMap(mShowMap);
			}
			else if (object.getString("state").equals("0")) {
				// A missing "message" key throws JSONException, which is caught, so the method
				// returns null without posting.
				if(object.getString("message").equals("sessionout"))
				{
					//发送退出通知
					EventBus.getDefault().post(new MyEvent(3));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return locationListResult;
	}

}
