/*
 * Plays back a track on a Baidu map by moving a single marker through a list of points. addOnMap
 * must run first: it stores the map, the start point and the point list, reads the current zoom,
 * and adds a hidden marker. The public start, restart, stop, end and reset calls all go to
 * MoveHandler. MoveHandler advances the marker one point per message, shares the current index
 * between those calls, and reports each phase to the registered ElectricCarStateListener as a
 * MoveStatus. Stopping keeps the index, so a later startMove resumes from the same point.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.orhanobut.logger.Logger;
import com.tallefen.car.util.JWD;
import com.dalbetia.car.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MovingOverLay {
    private MapView mMapView;
    private Activity activity;
    private MarkerOptions mOverlay = null;
    private Marker marker = null;
    private BitmapDescriptor bdmov = null;
    private ElectricCarStateListener electricCarStateListener;
    private ArrayList<LatLng> movePoints;
    private LatLng startPoint;

    private float zoomLevel;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this object, and every step runs there.
     */
    MoveHandler mHandler = new MoveHandler(this);


    public void addOnMap(Activity ac, MapView mapView, LatLng sp, ArrayList<LatLng> nodes) {
        activity = ac;
        mMapView = mapView;
        startPoint = sp;
        movePoints = nodes;

        // Zoom at the moment the track is attached; END_LOCATION later animates the map back to
        // this level.
        zoomLevel = mMapView.getMap().getMapStatus().zoom;
        mHandler.setZoomLevel(zoomLevel);
        bdmov = BitmapDescriptorFactory.fromResource(R.drawable.icon_fw);
        mOverlay = new MarkerOptions().position(sp)
                .icon(bdmov).perspective(false).zIndex(11);
        marker = (Marker) (mMapView.getMap().addOverlay(mOverlay));
        // The marker starts hidden and appears only when a move begins, through ensureOnMap or a
        // refresh step.
        marker.setVisible(false);
    }

    public void removeOnMap() {
        if (mMapView != null && mOverlay != null && marker != null) {
            // Only hides the marker; the overlay stays on the map, so ensureOnMap can show it
            // again.
            marker.setVisible(false);
        }
    }

    public void ensureOnMap() {
        // Acts only on a hidden marker and puts it back at the start point; a visible marker keeps
        // its position, so stopping and restarting mid-track does not jump back.
        if (mOverlay != null && marker != null && !marker.isVisible()) {
            marker.setPosition(startPoint);
            marker.setVisible(true);
        }
    }


    public void startMove() {
        mHandler.startMove();
    }

    public void reStartMove() {
        mHandler.reStartMove();
    }

    public void stopMove() {
        mHandler.stopMove();
    }

    public void endMove() {
        mHandler.endMove();
    }

    public void resetMove() {
        mHandler.resetMove();
    }


    static class MoveHandler extends Handler {
        /**
         * Milliseconds between marker steps: a 200-point track takes about 200 × 25 = 5000 ms
         * after the first 500 ms delay.
         */
        private static final int REFRESH_SPACE_TIME = 25;
        private static String TAG = "MoveHandler";

        float zoomLevel;
        float zoomLevelStartRun;
        public static int REFRESH_LOCATION = 1;
        public static int END_LOCATION = 2;
        public static int RESET = 3;
        /**
         * Weak, so queued messages do not keep the overlay alive; once it is collected, every
         * method here does nothing.
         */
        private WeakReference<MovingOverLay> mElectricCar;


        private JWD jwdA, jwdB;
        MoveHandler(MovingOverLay device) {
            mElectricCar = new WeakReference<>(device);
            jwdA = new JWD();
            jwdB = new JWD();
        }

        private void notifyStateChg(MoveStatus status) {
            if (mElectricCar.get() != null) {
                //通知
                ElectricCarStateListener stateChange = mElectricCar.get().getElectricCarStateListener();
                // A null listener is skipped, so state changes before setElectricCarStateListener
                // are simply lost.
                if (stateChange != null) {
                    stateChange.onStateChange(status);
                }
            }
        }

        public void startMove() {
            if (mElectricCar.get() != null) {
                MovingOverLay mElectricCar = this.mElectricCar.get();
                mElectricCar.ensureOnMap();
                // Clearing pending refreshes first stops a second startMove from running two step
                // chains at double speed; the first step then waits 500 ms.
                removeMessages(REFRESH_LOCATION);
                sendMessageDelayed(obtainMessage(REFRESH_LOCATION), 500);
                notifyStateChg(MoveStatus.START_RUN);
            }
        }

        public void reStartMove() {
            // Rewinds to the first point; listeners get START_RUN twice, once from startMove and
            // once here.
            index = 0;
            startMove();
            notifyStateChg(MoveStatus.START_RUN);
        }


        public void stopMove() {
            if (mElectricCar.get() != null) {
                MovingOverLay mElectricCar = this.mElectricCar.get();
                mElectricCar.ensureOnMap();
                // Only cancels the next step; index is kept, so startMove continues from the point
                // after the last one shown.
                removeMessages(REFRESH_LOCATION);
                notifyStateChg(MoveStatus.STOP_RUN);
            }
        }

        public void endMove() {
            if (mElectricCar.get() != null) {
                MovingOverLay mElectricCar = this.mElectricCar.get();
                removeMessages(REFRESH_LOCATION);
                // Setting index to the list size makes any later refresh report END_RUN, and
                // END_LOCATION reads index - 1, the last point. Listeners see END_RUN here and
                // again when that message is handled. After this, startMove alone only shows the
                // marker at the start point and ends again, while reStartMove or resetMove
                // rewinds.
                index = mElectricCar.movePoints.size();
                sendMessage(obtainMessage(END_LOCATION));
                notifyStateChg(MoveStatus.END_RUN);
                //都跑完了，在地图上隐藏之
                mElectricCar.removeOnMap();
            }
        }


        public void resetMove() {
            if (mElectricCar.get() != null) {
                MovingOverLay mElectricCar = this.mElectricCar.get();
                mElectricCar.ensureOnMap();
                removeMessages(REFRESH_LOCATION);
                // Sent with no delay but still handled later on the looper, where index returns to
                // 0 and the marker is hidden.
                sendMessage(obtainMessage(RESET));
            }
        }

        /**
         * Index of the next point to show, shared between the public calls and handleMessage.
         */
        volatile int index;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mElectricCar.get() != null) {
                try {
                    MovingOverLay mElectricCar = this.mElectricCar.get();
                    if (REFRESH_LOCATION == msg.what) {
                        // Past the last point no further message is posted, so the step chain
                        // stops by itself after one END_RUN.
                        if (index < mElectricCar.movePoints.size()) {
                            // Zero means no zoom was recorded yet; addOnMap normally sets it, so
                            // this only fills it when it is still 0.
                            if (0 == zoomLevel) {/*记录开始时的地图级别*/
                                zoomLevel = mElectricCar.getZoomLevel();
                            }
                            if (0 == zoomLevelStartRun) {/*开始跑时的地图级别为当前级别的1.2倍（取整）*/
                                zoomLevelStartRun = (int) (mElectricCar.getZoomLevel() * 1.2);
                            }
                            if(zoomLevelStartRun>19){
                                zoomLevelStartRun=19;//19是最大范围
                            }

                            int size =  mElectricCar.movePoints.size();
                            LatLng a = mElectricCar.movePoints.get(index);
                            // Next point, or the same point again at the end of the list, so get
                            // never goes out of range; for a 3-point list at index 2, both a and b
                            // are point 2.
                            LatLng b = mElectricCar.movePoints.get((index+1<size)?index+1:index);
                            mElectricCar.marker.setPosition(mElectricCar.movePoints.get(index));
                            // The JWD pair is only updated while a following point exists.
                            if(index+1<size) {
                                if(jwdA==null){
                                    jwdA = new JWD();
                                }
                                if(jwdB==null){
                                    jwdB =new JWD();
                                }
                                jwdA.setJWD(a.longitude,a.latitude);
                                jwdB.setJWD(b.longitude,b.latitude);
                            }
                            mElectricCar.marker.setVisible(true);
                            index++;
                            //然后继续发送相同的消息。依此往复达到不断移动的效果。每隔REFRESH_SPACE_TIME毫秒刷新一次
                            this.sendMessageDelayed(obtainMessage(REFRESH_LOCATION), REFRESH_SPACE_TIME);
                            notifyStateChg(MoveStatus.RUNNING);
                        } else {
                            notifyStateChg(MoveStatus.END_RUN);
                        }
                    } else if (END_LOCATION == msg.what) {
                        Logger.i("END_LOCATION");
                        // With an empty point list, index - 1 is -1 and get throws; the catch
                        // below swallows it and leaves the map unchanged.
                        mElectricCar.marker.setPosition(mElectricCar.movePoints.get(index - 1));
                        // Recenters on the final marker position and restores the zoom recorded
                        // before the run.
                        MapStatus mMapStatus = new MapStatus.Builder(mElectricCar.mMapView.getMap().getMapStatus())
                                .zoom(zoomLevel)//地图级别设置成刚开始的级别
                                .target(mElectricCar.marker.getPosition())
                                .build();
                        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                        mElectricCar.mMapView.getMap().animateMapStatus(u, REFRESH_SPACE_TIME);
                        mElectricCar.removeOnMap();
                        notifyStateChg(MoveStatus.END_RUN);

                    } else if (RESET == msg.what) {
                        Logger.i("END_LOCATION");
                        index = 0;
                        mElectricCar.marker.setVisible(false);
                        notifyStateChg(MoveStatus.RESET);
                    }

                } catch (Exception e) {
                    // Any failure, such as a null point list or marker when addOnMap was never
                    // called, is printed, and the step is dropped without being rescheduled.
                    e.printStackTrace();
                }
            }

        }

        public float getZoomLevel() {
            return zoomLevel;
        }

        public void setZoomLevel(float zoomLevel) {
            this.zoomLevel = zoomLevel;
        }
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }


    public ElectricCarStateListener getElectricCarStateListener() {
        return electricCarStateListener;
    }

    public void setElectricCarStateListener(ElectricCarStateListener electricCarStateListener) {
        this.electricCarStateListener = electricCarStateListener;
    }

    /**
     * START_RUN, STOP_RUN and RESET come from the public calls, and RUNNING is sent once per point
     * shown. END_RUN comes from endMove, from END_LOCATION, and from stepping past the last point.
     */
    public enum MoveStatus {START_RUN, RUNNING, STOP_RUN, END_RUN, RESET}

    public interface ElectricCarStateListener {
        public void onStateChange(MoveStatus status);
    }

}
