/*
 * Lets the user edit a store's detailed address, its region and a map pin position, then returns
 * them to the caller as an activity result. setEvent reads a StoreBean from the "store" extra. If
 * the bean has coordinates, the camera and pin move there; otherwise the AMap location client
 * starts, and its listener places the pin on the first successful fix. After each handled location
 * callback, a delayed camera listener makes the pin follow the map center as the user pans. The
 * region is picked in StoreLocationActivity, and the title bar's right button checks both fields
 * and packs everything into the result Intent.
 */
package com.meltara.app.morning.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.StoreBean;
import com.meltara.app.morning.util.L;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.LeftRightItem;
import com.meltara.app.morning.view.ListViewItem;

public class StoreAddressActivity extends BaseActivity {

    private LeftRightItem storeAddress;

    private ListViewItem storeLocation;

    private MapView mapView;

    private AMap aMap;

    /**
     * Start as the StoreBean's region strings and, after a pick, hold "code,name" pairs; they are
     * sent to the region picker and returned unchanged to the caller.
     */
    private String province = "";
    private String city = "";
    private String area = "";

    private String lat = "";
    private String lon = "";

    private AMapLocationClient aMapLocationClient;

    private Marker geoMarker;

    /**
     * Set true only after a successful fix, so later updates from the continuous client (every
     * 2000 ms) no longer move the camera or the pin.
     */
    private boolean hasLocated = false;

    public StoreAddressActivity() {
        super(R.layout.activity_store_address);
    }

    @Override
    protected void init() {
        storeAddress = (LeftRightItem) findViewById(R.id.store_address);
        // initGaodeMap assigns mapView, aMap, geoMarker and aMapLocationClient, which initView,
        // setEvent, rightClick and onDestroy all dereference.
        initGaodeMap();
        mTitleBar.setRightText("完成");
        mTitleBar.setTitleText("门店地址");
    }

    @Override
    protected void initView() {
        // The MapView must get onCreate with the saved state; the onResume, onPause,
        // onSaveInstanceState and onDestroy forwards below complete its lifecycle.
        mapView.onCreate(savedInstanceState);
        storeAddress.setValueGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        storeLocation = (ListViewItem) getView(R.id.store_location);
    }

    @Override
    protected void setEvent() {
        // The caller must pass a StoreBean under "store", and its storeArea must be non-null
        // because its length is read below.
        StoreBean store = getIntent().getExtras().getParcelable("store");
        storeAddress.setValueText(store.storeArea);
        // Puts the caret at the end of the prefilled text; for example, a 12-character address
        // leaves it at index 12.
        storeAddress.getValueTv().setSelection(store.storeArea.length());
        storeLocation.setValueText(store.address);
        province = store.province;
        city = store.city;
        area = store.area;
        // Stored coordinates take priority over a fresh fix. With both present, the camera
        // animates over 1000 ms to zoom 15, tilt 0, bearing 30 and the pin is placed there; if
        // either is null, a location request starts instead.
        if (store.storeLat != null && store.storeLng != null) {
            LatLng latLng = new LatLng(store.storeLat, store.storeLng);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(latLng, 15, 0, 30));
            aMap.animateCamera(cameraUpdate, 1000, null);
            geoMarker.setPosition(latLng);
        } else {
            aMapLocationClient.startLocation();
        }
    }

    @Override
    protected void setListener() {
        storeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current region strings to StoreLocationActivity; onActivityResult
                // reads the answer without checking the request code.
                Bundle bundle = new Bundle();
                bundle.putString("province", province);
                bundle.putString("city", city);
                bundle.putString("area", area);
                gotoActivityForResult(StoreLocationActivity.class, bundle, 10);
            }
        });
    }

    public void onClick(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the previous region and its label untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            String provinceName = bundle.getString("provinceName");
            String cityName = bundle.getString("cityName");
            String areaName = bundle.getString("areaName");
            // When the province and city names match, the name is not repeated: province "A", city
            // "A", area "B" shows "AB", while distinct names "A", "C", "B" show "ACB".
            String district = provinceName.equals(cityName) ? cityName + areaName : provinceName + cityName + areaName;
            storeLocation.setValueText(district);
            // Stored as "code,name", the same shape that rightClick hands back to the caller.
            province = bundle.getString("provinceCode") + "," + provinceName;
            city = bundle.getString("cityCode") + "," + cityName;
            area = bundle.getString("areaCode") + "," + areaName;
        }
    }

    @Override
    public void rightClick(View v) {
        // The detailed address is checked first; because of &&, the region is checked only when
        // the address passes.
        if (!isTvEmpty(storeAddress.getValueTv(), "请填写详细地址") && !isTvEmpty(storeLocation.getValueTv(), "请选择所在地区")) {
            Intent intent = new Intent();
            intent.putExtra("city", city);
            intent.putExtra("province", province);
            intent.putExtra("area", area);
            intent.putExtra("storeArea", storeAddress.getValueText());
            // Coordinates are added only when the marker reports a position; otherwise the result
            // has no storeLat or storeLng extras.
            if (geoMarker.getPosition() != null) {
                intent.putExtra("storeLat", geoMarker.getPosition().latitude);
                intent.putExtra("storeLng", geoMarker.getPosition().longitude);
            }
            intent.putExtra("address", storeLocation.getValueText());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        // Stops the continuous updates started in setEvent and releases the client.
        aMapLocationClient.stopLocation();
        aMapLocationClient.onDestroy();

    }

    private void initGaodeMap() {
        // initOption must run first because it creates aMapLocationClient, which gets the listener
        // a few lines below.
        initOption();
        mapView = (MapView) findViewById(R.id.mapView);
        aMap = mapView.getMap();
        aMapLocationClient.setLocationListener(aMapLocationListener);
        // The pin is anchored at its center with the hue-0 default icon, and its info window is
        // shown at once, before any position is set.
        geoMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .defaultMarker(0.0f))
                .title("图钉位置表示您的店铺地址"));
        geoMarker.showInfoWindow();
    }

    private void initOption() {
        // The client is built on the application context rather than the activity.
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mLocationOption.setNeedAddress(true);//返回逆地理地址信息
        mLocationOption.setOnceLocation(false);//持续定位
        mLocationOption.setWifiActiveScan(true);//开启wifi扫描
        mLocationOption.setMockEnable(false);//不使用模拟位置
        mLocationOption.setInterval(2000);//定位间隔2秒
        aMapLocationClient.setLocationOption(mLocationOption);
    }

    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Null callbacks and every callback after the first success are ignored; an error code
            // of 0 is the success case.
            if (amapLocation != null && !hasLocated) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功，移动地图并放置图钉
                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(latLng, 15, 0, 30));
                    aMap.animateCamera(cameraUpdate, 1000, null);
                    geoMarker.setPosition(latLng);
                    hasLocated = true;
                    MyUtil.showToast(mContext, "如果图钉不是真实位置请纠正", Toast.LENGTH_LONG);
                } else {
                    //显示错误信息，ErrCode是错误码，errInfo是错误信息
                    MyUtil.showToast(mContext, "获取定位信息失败", Toast.LENGTH_LONG);
                    L.i("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
                // This runs after each handled callback, success or failure. The 1500 ms delay is
                // longer than the 1000 ms camera animation, so the listener sees only later camera
                // moves. From then on, every move and move end puts the pin on the map center.
                mTitleBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition cameraPosition) {
                                geoMarker.setPosition(cameraPosition.target);
                            }

                            @Override
                            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                                geoMarker.setPosition(cameraPosition.target);
                            }
                        });
                    }
                }, 1500);
            }
        }
    };
}
