/*
 * Lets the user pick a position on a Baidu map and hands it back to the calling screen. The map
 * opens centred on the application's stored latitude and longitude at zoom 15, and a fixed pin
 * image sits on top of it. On confirm, the screen point under the pin's centre is turned into map
 * coordinates and sent to a reverse geocoder. The geocoder listener returns longitude, latitude
 * and a shortened address through setResult, then closes the activity. initBaiduMap must run after
 * setContentView, because it finds the map view and creates the geocoder that onClick and
 * onDestroy rely on.
 */
package hk.m4s.healthRecords.channel.sos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;

public class SOSPositionActivity extends Activity {
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private MyApplication app;
    private ImageView ivPos;
    /**
     * Created in initBaiduMap; onClick uses it for lookups and onDestroy releases it.
     */
    private GeoCoder mSearch = null; // 搜索模块

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the shared instance is not set yet, the Application object is taken and initialised
        // with this activity before its stored coordinates are read.
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }

        setContentView(R.layout.activity_sos_position);

        ivPos = (ImageView) findViewById(R.id.sos_map_pos);
        initBaiduMap();

    }

    /**
     * 销毁时的动作
     */
    @Override
    public void onDestroy() {
        // Releases map and geocoder resources; mMapView is cleared only after its own onDestroy
        // has run.
        mBaiduMap.setMyLocationEnabled(false);
        mSearch.destroy();
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 暂停时
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * 还原时
     */
    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 百度地图初始化
    private void initBaiduMap() {

        mMapView = (MapView) findViewById(R.id.bmapsView);
        mMapView.showZoomControls(true);
        mMapView.showScaleControl(true);

        mBaiduMap = mMapView.getMap();

        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setBuildingsEnabled(true);
        // Animates the camera to the stored location at zoom 15, the same view the my-position
        // button restores.
        MapStatusUpdate u = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().zoom(15.0F).target(new LatLng(
                        app.latitude, app.longitude)).build());
        mBaiduMap.animateMapStatus(u);

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A reverse geocode ends here, either with a result or with an error that leads to
                // the toast.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    Intent intent = new Intent();
                    // LatLng fields are doubles, so the caller reads these extras as doubles.
                    intent.putExtra("longitude", result.getLocation().longitude);
                    intent.putExtra("latitude", result.getLocation().latitude);
                    String addr = result.getAddress();
                    String city = result.getAddressDetail().city;
                    // The address is cut to start at the city name, dropping any prefix. With addr
                    // "Province A City B Road C" and city "City B", indexOf gives 11 and addr
                    // becomes "City B Road C". If the city is null or not found, the full address
                    // is kept.
                    int cityIndex = city == null ? -1 : addr.indexOf(city);
                    if (cityIndex >= 0) {
                        addr = addr.substring(cityIndex);
                    }
                    intent.putExtra("addr", addr);

                    // The caller receives RESULT_OK with the coordinates and address, and the
                    // activity closes right away.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Const.showToast(SOSPositionActivity.this, "没有找到检索结果");
                }
            }
        });

    }

    /**
     * 点击事件
     *
     */
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.map_mypos:
                // 定义地图状态
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().zoom(15.0F).target(
                                new LatLng(app.latitude, app.longitude)).build());
                mBaiduMap.animateMapStatus(u);
                break;
            case R.id.sos_map_ok:
                // The pin's centre is its position within its parent plus half its size. A pin at
                // x=300, y=500 that is 40 wide and 60 high gives the point (320, 530), which the
                // projection turns into a LatLng.
                Projection projecton = mBaiduMap.getProjection();
                // The lookup is asynchronous; its result arrives in onGetReverseGeoCodeResult.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(projecton
                        .fromScreenLocation(new Point((int) ivPos.getX() + ivPos.getWidth() / 2,
                                (int) ivPos.getY() + ivPos.getHeight() / 2))));
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


}
