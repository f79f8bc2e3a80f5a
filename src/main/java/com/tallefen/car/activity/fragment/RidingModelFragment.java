/*
 * Lets the user pick one of three riding presets for a single gear slot, draws the chosen preset
 * as a five-axis radar chart, and sends the parameters of every gear slot to the connected device
 * over Bluetooth. onCreate reads the device from the host activity's intent and the slot string
 * from the arguments. onCreateView builds the presets from the host activity's gear parameter
 * string, charts the first one, and binds a grid whose adapter highlights the preset that equals
 * the slot's stored config. A tap while connected, or on layout when nothing is highlighted, the
 * default preset, is charted, stamped with this slot and passed to requestDangWeiSetting. That
 * method writes the preset back into the host activity, so the host must be a
 * DangWeiConfigActivity holding a stored config for each slot.
 */
package com.tallefen.car.activity.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.tallefen.car.activity.DangWeiConfigActivity;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.DangWeiConfig;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RidingModelFragment extends Fragment {

    private RadarChart mChart;
    private CGDevice mDevice;
    private List<DangWeiConfig> modelList;

    /**
     * Gear slot this fragment edits, read from the arguments. The code compares it with the
     * literals "1", "2" and "3"; for any other value initDangWei builds no preset list.
     */
    public String dangWei;
    private Typeface tf;
    private GridView gridview;
    public static final String DANG_WEI1 = "1";
    public static final String DANG_WEI2 = "2";
    public static final String DANG_WEI3 = "3";
    private GridViewAdpter gridViewAdpter;
    /**
     * Holder of the currently highlighted cell. It is set by taps, by getView when a preset
     * matches the stored config, and by checkDefaultValue. The layout runnable only applies the
     * default while it is still null.
     */
    private GridViewAdpter.GridItemView selectedGridItemView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host intent must carry the device under this key; its serial is sent with every
        // parameter request.
        mDevice = (CGDevice) getActivity().getIntent().getSerializableExtra("CarWizardMessageObj");
        // getArguments() must be non-null and hold the slot under "DANG_WEI".
        dangWei = getArguments().getString("DANG_WEI");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_riding_model, container, false);
        // Must run first: initRadarChart and the adapter both read modelList, which initDangWei
        // fills.
        initDangWei();
        initRadarChart(view);
        gridview = (GridView) view.findViewById(R.id.gridview);
        gridViewAdpter = new GridViewAdpter(getActivity(), modelList);
        gridview.setAdapter(gridViewAdpter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While disconnected a tap changes neither highlight, chart nor device; it only
                // shows a toast.
                if (BluetoothProxy.getInstance().isConnected()) {
                    // Clears the border and colour of the previously highlighted cell before
                    // marking the tapped one.
                    if (selectedGridItemView != null) {
                        selectedGridItemView.modelImageView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.circle_view_no_border));
                        selectedGridItemView.modelName.setTextColor(getResources().getColor(R.color.secondary_text));
                    }
                    GridViewAdpter.GridItemView listItemView = (GridViewAdpter.GridItemView) view.getTag();
                    // Cells that getView returns from its unbound branch carry no holder, so one
                    // is built here on first tap and kept as the view's tag.
                    if (listItemView == null) {
                        listItemView = gridViewAdpter.new GridItemView();
                        listItemView.modelImageView = (CircleImageView) view.findViewById(R.id.model__imageView);
                        listItemView.modelName = (TextView) view.findViewById(R.id.model_name);
                        view.setTag(listItemView);
                    }
                    listItemView.modelImageView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.circle_view_have_border));
                    listItemView.modelName.setTextColor(getResources().getColor(R.color.cg_blue));
                    selectedGridItemView = listItemView;

                    // getView stores the preset under this second tag key; unbound cells have
                    // none, so tapping them only moves the highlight and sends nothing.
                    Object object = view.getTag(R.id.dangwei_item);
                    if (object != null) {
                        DangWeiConfig curDangWeiItem = (DangWeiConfig) object;
                        setData(curDangWeiItem);
                        if (curDangWeiItem != null) {
                            // Stamps the slot on the shared preset object so requestDangWeiSetting
                            // puts its values in this slot's bytes and stores it in the matching
                            // activity field.
                            curDangWeiItem.setDangWei(dangWei);
                            requestDangWeiSetting(curDangWeiItem);
                        }

                    }
                } else {
                    ToastUtil.showInfoToast(getActivity(), "蓝牙连接中...", ToastUtil.Position.TOP);
                }
            }
        });

        // Runs after the grid lays out its cells. If getView found no preset equal to the stored
        // config, the adapter's model 2 cell is highlighted, charted and sent. If that cell was
        // never bound, the default is null and nothing is sent.
        Common.addOnGlobalLayoutListener(gridview, new Runnable() {
            @Override
            public void run() {
                if (selectedGridItemView == null) {
                    gridViewAdpter.checkDefaultValue();

                    DangWeiConfig dangWeiConfig = gridViewAdpter.getDefaultDangWeiConfig();
                    if (dangWeiConfig != null) {
                        setData(dangWeiConfig);
                        dangWeiConfig.setDangWei(dangWei);

                        requestDangWeiSetting(dangWeiConfig);

                    }
                }
            }
        });

        return view;
    }

    /**
     * Builds a 13-byte payload and sends it. Byte 0 is the activity's gear count; bytes 1-4, 5-8
     * and 9-12 hold xiansubfb, xianliubfb, jiasuyinzi and jiansuyinzi for slots 1, 2 and 3. The
     * slot named by the config gets its values and is saved into the activity; the other two slots
     * are copied from the activity's stored configs, which must be non-null. Example: slot "2"
     * with 80|90|10|60 gives orgs[5..8] = 80, 90, 10, 60.
     */
    public void requestDangWeiSetting(DangWeiConfig dangWeiConfig) {
       // A detached fragment has no activity; then nothing is stored or sent.
       if (getActivity() != null) {
           DangWeiConfigActivity dangWeiConfigActivity = (DangWeiConfigActivity)getActivity();

           byte[] orgs = new byte[13];
           // Going through a String lets Byte.parseByte reject counts outside -128..127 with a
           // NumberFormatException instead of silently truncating them.
           orgs[0] = Byte.parseByte(String.valueOf(dangWeiConfigActivity.getDangWeiCount()));

           // The three slot checks are independent. A config whose slot is not "1", "2" or "3"
           // sends only the stored values and saves nothing.
           if ("1".equals(dangWeiConfig.getDangWei())) {
               // Every value must parse as a byte; numbers above 127, such as a jiansuyinzi of 110
               // plus headroom, would throw. Each value that getDangWeiConfigList produces stays
               // at or below 110.
               orgs[1] = Byte.parseByte(dangWeiConfig.getXiansubfb());
               orgs[2] = Byte.parseByte(dangWeiConfig.getXianliubfb());
               orgs[3] = Byte.parseByte(dangWeiConfig.getJiasuyinzi());
               orgs[4] = Byte.parseByte(dangWeiConfig.getJiansuyinzi());

               dangWeiConfigActivity.setDangWeiConfig1(dangWeiConfig);
           } else {
               DangWeiConfig dangWeiConfig1 = dangWeiConfigActivity.getDangWeiConfig1();
               orgs[1] = Byte.parseByte(dangWeiConfig1.getXiansubfb());
               orgs[2] = Byte.parseByte(dangWeiConfig1.getXianliubfb());
               orgs[3] = Byte.parseByte(dangWeiConfig1.getJiasuyinzi());
               orgs[4] = Byte.parseByte(dangWeiConfig1.getJiansuyinzi());
           }

           if ("2".equals(dangWeiConfig.getDangWei())) {
               orgs[5] = Byte.parseByte(dangWeiConfig.getXiansubfb());
               orgs[6] = Byte.parseByte(dangWeiConfig.getXianliubfb());
               orgs[7] = Byte.parseByte(dangWeiConfig.getJiasuyinzi());
               orgs[8] = Byte.parseByte(dangWeiConfig.getJiansuyinzi());

               dangWeiConfigActivity.setDangWeiConfig2(dangWeiConfig);
           } else {
               DangWeiConfig dangWeiConfig2 = dangWeiConfigActivity.getDangWeiConfig2();
               orgs[5] = Byte.parseByte(dangWeiConfig2.getXiansubfb());
               orgs[6] = Byte.parseByte(dangWeiConfig2.getXianliubfb());
               orgs[7] = Byte.parseByte(dangWeiConfig2.getJiasuyinzi());
               orgs[8] = Byte.parseByte(dangWeiConfig2.getJiansuyinzi());
           }

           if ("3".equals(dangWeiConfig.getDangWei())) {
               orgs[9] = Byte.parseByte(dangWeiConfig.getXiansubfb());
               orgs[10] = Byte.parseByte(dangWeiConfig.getXianliubfb());
               orgs[11] = Byte.parseByte(dangWeiConfig.getJiasuyinzi());
               orgs[12] = Byte.parseByte(dangWeiConfig.getJiansuyinzi());

               dangWeiConfigActivity.setDangWeiConfig3(dangWeiConfig);
           } else {
               DangWeiConfig dangWeiConfig3 = dangWeiConfigActivity.getDangWeiConfig3();
               orgs[9] = Byte.parseByte(dangWeiConfig3.getXiansubfb());
               orgs[10] = Byte.parseByte(dangWeiConfig3.getXianliubfb());
               orgs[11] = Byte.parseByte(dangWeiConfig3.getJiasuyinzi());
               orgs[12] = Byte.parseByte(dangWeiConfig3.getJiansuyinzi());
           }

           Log.d("cyy", "orgs[0]:" + orgs[0] + "|orgs[1]:" + orgs[1] + "|orgs[2]:" + orgs[2] + "|orgs[3]:" + orgs[3]
                   + "|orgs[4]:" + orgs[4] + "|orgs[5]:" + orgs[5] + "|orgs[6]:" + orgs[6] + "|orgs[7]:" + orgs[7]
                   + "|orgs[8]:" + orgs[8] + "|orgs[9]:" + orgs[9] + "|orgs[10]:" + orgs[10] + "|orgs[11]:" + orgs[11]
                   + "||orgs[12]:" + orgs[12]);
           //orgs[0]:档位数
           //orgs[1]:偏省电/系统预设/偏动力-限速百分比
           //orgs[2]:偏省电/系统预设/偏动力-限流百分比
           //orgs[3]:偏省电/系统预设/偏动力-加速因子
           //orgs[4]:偏省电/系统预设/偏动力-减速因子
           //orgs[5] [6] [7] [8]
           //orgs[9] [10] [11] [12]
           BTProtocol.requestDangWeiParams(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn(), orgs);

       }
    }

    /**
     * getGearsParameter() must hold three ':'-separated groups of four '|'-separated integers, for
     * example "80|90|10|60:...:..."; slot n reads group n-1. Missing groups or fields throw
     * ArrayIndexOutOfBoundsException, and non-numeric fields throw NumberFormatException.
     */
    private void initDangWei() {
        if (getActivity() != null) {
            DangWeiConfigActivity dangWeiConfigActivity = (DangWeiConfigActivity)getActivity();
            String [] dwgroup = dangWeiConfigActivity.getGearsParameter().split(":");
            if (dangWei.equals("1")) {
                // The pipe is escaped because String.split takes a regular expression, and a bare
                // '|' would split between every character.
                String [] dwparas = dwgroup[0].split("\\|");
                getDangWeiConfigList(Integer.parseInt(dwparas[0]),Integer.parseInt(dwparas[1])
                ,Integer.parseInt(dwparas[2]),Integer.parseInt(dwparas[3]));
            } else if(dangWei.equals("2")) {
                String [] dwparas = dwgroup[1].split("\\|");
                getDangWeiConfigList(Integer.parseInt(dwparas[0]),Integer.parseInt(dwparas[1])
                        ,Integer.parseInt(dwparas[2]),Integer.parseInt(dwparas[3]));
            } else if(dangWei.equals("3")) {
                String [] dwparas = dwgroup[2].split("\\|");
                getDangWeiConfigList(Integer.parseInt(dwparas[0]),Integer.parseInt(dwparas[1])
                        ,Integer.parseInt(dwparas[2]),Integer.parseInt(dwparas[3]));
            }
        }
    }

    /**
     * Builds three presets from one base. All of them keep the base xiansubfb and xianliubfb.
     * Model 2 keeps the base jiasuyinzi and jiansuyinzi. Model 1 adds 5 to jiasuyinzi, capped at
     * 20, and subtracts 10 from jiansuyinzi, floored at 0. Model 3 subtracts 5 from jiasuyinzi,
     * floored at 0, and adds 10 to jiansuyinzi, capped at 110. Example: base 10 and 60 gives 15
     * and 50 for model 1 and 5 and 70 for model 3.
     */
    private void getDangWeiConfigList(int xiansubfb, int xianliubfb, int jiasuyinzi, int jiansuyinzi) {
        // The list is in model order 1, 2, 3, which getView relies on when it indexes by
        // getModel() - 1.
        modelList = new ArrayList<DangWeiConfig>();
        DangWeiConfig dangWeiConfig1 = new DangWeiConfig();
        dangWeiConfig1.setModel(1);
        dangWeiConfig1.setName("偏省电");
        dangWeiConfig1.setXiansubfb(String.valueOf(xiansubfb));
        dangWeiConfig1.setXianliubfb(String.valueOf(xianliubfb));
        dangWeiConfig1.setJiasuyinzi(String.valueOf(jiasuyinzi + 5 <= 20 ? jiasuyinzi + 5: 20));
        dangWeiConfig1.setJiansuyinzi(String.valueOf(jiansuyinzi - 10 < 0? 0: jiansuyinzi -10));
        modelList.add(dangWeiConfig1);

        DangWeiConfig dangWeiConfig2 = new DangWeiConfig();
        dangWeiConfig2.setModel(2);
        dangWeiConfig2.setName("系统预设");
        dangWeiConfig2.setXiansubfb(String.valueOf(xiansubfb));
        dangWeiConfig2.setXianliubfb(String.valueOf(xianliubfb));
        dangWeiConfig2.setJiasuyinzi(String.valueOf(jiasuyinzi));
        dangWeiConfig2.setJiansuyinzi(String.valueOf(jiansuyinzi));
        modelList.add(dangWeiConfig2);

        DangWeiConfig dangWeiConfig3 = new DangWeiConfig();
        dangWeiConfig3.setModel(3);
        dangWeiConfig3.setName("偏动力");
        dangWeiConfig3.setXiansubfb(String.valueOf(xiansubfb));
        dangWeiConfig3.setXianliubfb(String.valueOf(xianliubfb));
        dangWeiConfig3.setJiasuyinzi(String.valueOf(jiasuyinzi - 5 >= 0 ? jiasuyinzi - 5: 0));
        dangWeiConfig3.setJiansuyinzi(String.valueOf(jiansuyinzi + 10 > 110 ? 110: jiansuyinzi + 10));
        modelList.add(dangWeiConfig3);

    }

    /**
     * Styles the radar web and charts the first preset as the initial picture. getView redraws the
     * chart with the matching preset once the cells are bound.
     */
    private void initRadarChart(View view) {
        mChart = (RadarChart) view.findViewById(R.id.chart);

        // The font asset must exist in the APK, otherwise createFromAsset throws.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        mChart.setDescription("");
        mChart.setWebLineWidth(1.5f);
        mChart.setWebLineWidthInner(0.75f);
        mChart.setWebAlpha(100);
        mChart.setWebColor(getResources().getColor(R.color.secondary_text));
        mChart.setWebColorInner(getResources().getColor(R.color.secondary_text));
        mChart.setSkipWebLineCount(0);

        setData(modelList.get(0));

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setTextSize(14f);
        xAxis.setTextColor(getResources().getColor(R.color.secondary_text));

        YAxis yAxis = mChart.getYAxis();
        yAxis.setTypeface(tf);
        // The y axis and legend are styled but then disabled, so neither is drawn.
        yAxis.setLabelCount(5, false);
        yAxis.setTextSize(9f);
        yAxis.setTextColor(getResources().getColor(R.color.new_orange));
        yAxis.setStartAtZero(true);
        yAxis.setEnabled(false);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setTypeface(tf);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        l.setEnabled(false);
    }

    /**
     * Axis labels, in the same order as the getEntry cases 0 to 4.
     */
    private String[] mParties = new String[] {
            "速度", "续航", "刹车能量回收", "50米加速", "爬坡"
    };

    /**
     * Grid adapter over the same preset list the fragment built. While binding, it remembers the
     * model 2 cell and its preset as the default for the layout runnable.
     */
    public class GridViewAdpter extends BaseAdapter {

        private LayoutInflater listContainer;
        private List<DangWeiConfig> modelList;
        private DangWeiConfig defaultDangWeiConfig;
        private GridItemView defaultItemView;

        public GridViewAdpter(Context context, List<DangWeiConfig> modelList) {
            this.modelList = modelList;
            listContainer = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return modelList.size();
        }

        @Override
        public Object getItem(int position) {
            return modelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only highlights the default cell and records it as selected; the caller charts and sends
         * the preset.
         */
        private void checkDefaultValue() {
            if (defaultItemView != null) {
                defaultItemView.modelImageView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.circle_view_have_border));
                defaultItemView.modelName.setTextColor(getResources().getColor(R.color.cg_blue));
                selectedGridItemView = defaultItemView;
            }
        }

        private DangWeiConfig getDefaultDangWeiConfig() {
            return defaultDangWeiConfig;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemView listItemView = null;
            if (parent.getChildCount() == position) {
                if (convertView == null) {
                    convertView = listContainer.inflate(R.layout.adapter_grid_item, parent, false);
                    listItemView = new GridItemView();
                    listItemView.modelImageView = (CircleImageView) convertView.findViewById(R.id.model__imageView);
                    listItemView.modelName = (TextView) convertView.findViewById(R.id.model_name);
                    convertView.setTag(listItemView);
                } else {
                    listItemView = (GridItemView) convertView.getTag();
                }
                DangWeiConfig item = modelList.get(position);
                convertView.setTag(R.id.dangwei_item, item);
                switch (item.getModel()) {
                    case 1:
                        listItemView.modelImageView.setImageResource(R.drawable.power_save_model);
                        listItemView.modelName.setText(item.getName());
                        break;
                    case 2:
                        listItemView.modelImageView.setImageResource(R.drawable.normal_model);
                        listItemView.modelName.setText(item.getName());

                        // The model 2 cell and its preset are remembered as the default.
                        defaultItemView = listItemView;
                        defaultDangWeiConfig = item;
                        break;
                    case 3:
                        listItemView.modelImageView.setImageResource(R.drawable.exer_model);
                        listItemView.modelName.setText(item.getName());
                        break;
                }

                // The preset that equals the slot's stored config is highlighted and charted.
                // Setting selectedGridItemView here makes the layout runnable skip the default.
                if (checkSelected(item)) {
                    listItemView.modelImageView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.circle_view_have_border));
                    listItemView.modelName.setTextColor(getResources().getColor(R.color.cg_blue));
                    // Model numbers 1 to 3 map to list indices 0 to 2; the check keeps the index
                    // inside the list.
                    if ((item.getModel() - 1) < modelList.size()) {
                        setData(modelList.get(item.getModel() - 1));
                    }
                    selectedGridItemView = listItemView;
                }

            } else {
                convertView = listContainer.inflate(R.layout.adapter_grid_item, parent, false);
            }

            return convertView;
        }

        public class GridItemView {
            CircleImageView modelImageView;
            TextView modelName;
        }
    }

    /**
     * Compares the four values of a preset with the stored config for this fragment's slot. It
     * parses them as integers, so "080" and "80" match. The stored config must be non-null and
     * numeric. Model 2 always matches when the stored config equals the base gear parameters.
     */
    public boolean checkSelected(DangWeiConfig item) {
        DangWeiConfigActivity dangWeiConfigActivity = (DangWeiConfigActivity)getActivity();
        DangWeiConfig dangWeiConfig = null;
        if (dangWei.equals("1")) {
            dangWeiConfig = dangWeiConfigActivity.getDangWeiConfig1();
        } else if(dangWei.equals("2")) {
            dangWeiConfig = dangWeiConfigActivity.getDangWeiConfig2();
        } else if(dangWei.equals("3")) {
            dangWeiConfig = dangWeiConfigActivity.getDangWeiConfig3();
        }

        int item_xiansu = Integer.parseInt(item.getXiansubfb());
        int item_xianliu = Integer.parseInt(item.getXianliubfb());
        int item_jiasu = Integer.parseInt(item.getJiasuyinzi());
        int item_jiansu = Integer.parseInt(item.getJiansuyinzi());

        int xiansu = Integer.parseInt(dangWeiConfig.getXiansubfb());
        int xianliu = Integer.parseInt(dangWeiConfig.getXianliubfb());
        int jiasu = Integer.parseInt(dangWeiConfig.getJiasuyinzi());
        int jiansu = Integer.parseInt(dangWeiConfig.getJiansuyinzi());

        Log.d("cyy", "dangWei:" + dangWei);
        Log.d("cyy", "item_xiansu == xiansu:" + item_xiansu + "|" + xiansu);
        Log.d("cyy", "item_xianliu == xianliu:" + item_xianliu + "|" + xianliu);
        Log.d("cyy", "item_jiasu == jiasu:" + item_jiasu + "|" + jiasu);
        Log.d("cyy", "item_jiansu == jiansu:" + item_jiansu + "|" + jiansu);
        Log.d("cyy", "dangWei:" + dangWei);

        return item_xiansu == xiansu && item_xianliu == xianliu && item_jiasu == jiasu && item_jiansu == jiansu;
    }

    /**
     * Replaces the chart data with one filled data set of five points computed from the config,
     * then invalidates so the chart redraws.
     */
    public void setData(DangWeiConfig dangWeiConfig) {

        // cnt equals the number of labels in mParties, so the modulo in the label loop never
        // wraps.
        int cnt = 5;
        ArrayList<RadarDataSet> sets = new ArrayList<RadarDataSet>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();
        for (int i = 0; i < cnt; i++) {
            yVals2.add(getEntry(i, dangWeiConfig));
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < cnt; i++)
            xVals.add(mParties[i % mParties.length]);
        RadarDataSet set2 = new RadarDataSet(yVals2, "Set 2");
        set2.setColor(getResources().getColor(R.color.cg_blue));
        set2.setDrawFilled(true);
        set2.setLineWidth(2f);
        set2.setDrawHighlightIndicators(false);
        sets.add(set2);
        RadarData data = new RadarData(xVals, sets);
        data.setValueTypeface(tf);
        data.setValueTextSize(8f);
        data.setDrawValues(false);
        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Maps the axis index to its formula; the index also becomes the entry's x position.
     */
    private Entry getEntry(int i, DangWeiConfig dangWeiConfig) {
        Entry entry = null;
        switch (i) {
            case 0:
                entry = new Entry(calculateSuduVal(dangWeiConfig), i);
                break;
            case 1:
                entry = new Entry(calculateXuhangVal(dangWeiConfig), i);
                break;
            case 2:
                entry = new Entry(calculateShacheVal(dangWeiConfig), i);
                break;
            case 3:
                entry = new Entry(calculateJiasuVal(dangWeiConfig), i);
                break;
            case 4:
                entry = new Entry(calculatePapoVal(dangWeiConfig), i);
                break;
        }
        return entry;
    }

    /**
     * Maps jiansuyinzi linearly: 50 gives 0, 110 gives 5.0 and 0 gives about -4.17, so values
     * below 50 plot as negative.
     */
    private float calculateSuduVal(DangWeiConfig dangWeiConfig) {
        int jiansuyinzi = Integer.parseInt(dangWeiConfig.getJiansuyinzi());
        float sudu = ((float) (jiansuyinzi - 50)) / 60.f * 5.f;
        return sudu;
    }

    /**
     * Adds four terms. With xianliubfb 90, jiasuyinzi 10 and jiansuyinzi 60: (0.5 - 10/60 * 0.5) *
     * 5 ≈ 2.083, plus 0.5, plus (0.15 - 40/60 * 0.15) * 5 = 0.25, plus (10/20 * 0.25) * 5 = 0.625,
     * about 3.46 in total. A higher jiansuyinzi or xianliubfb lowers this value, and a higher
     * jiasuyinzi raises it.
     */
    private float calculateXuhangVal(DangWeiConfig dangWeiConfig) {
        Integer.parseInt(dangWeiConfig.getXiansubfb());
        int xianliubfb = Integer.parseInt(dangWeiConfig.getXianliubfb());
        int jiasuyinzi = Integer.parseInt(dangWeiConfig.getJiasuyinzi());
        int jiansuyinzi = Integer.parseInt(dangWeiConfig.getJiansuyinzi());

        float xuhang = (0.5f - ((jiansuyinzi - 50) / 60.f) * 50.f / 100.f) * 5.f + 0.5f + (0.15f - ((xianliubfb - 50) / 60.f) * 15.f / 100.f) * 5.f +
                (jiasuyinzi / 20.f * 25.f / 100.f) * 5.f;
        return xuhang;
    }

    /**
     * Returns 2.5 for every config. The parse still throws on a non-numeric jiansuyinzi.
     */
    private float calculateShacheVal(DangWeiConfig dangWeiConfig) {
        Integer.parseInt(dangWeiConfig.getJiansuyinzi());
        float she_che = 50.f / 20.f;
        return she_che;
    }

    /**
     * Weights the current limit by 1.5 and the inverse of jiasuyinzi by 3.5. xianliubfb 110 with
     * jiasuyinzi 0 gives the peak of 5.0; 90 and 10 give about 1.227 + 1.75 ≈ 2.98.
     */
    private float calculateJiasuVal(DangWeiConfig dangWeiConfig) {
        Integer.parseInt(dangWeiConfig.getXiansubfb());
        int xianliubfb = Integer.parseInt(dangWeiConfig.getXianliubfb());
        int jiasuyinzi = Integer.parseInt(dangWeiConfig.getJiasuyinzi());

        float jia_su = ((float) xianliubfb) / 110.f * 1.5f
                + ((float) (20 - jiasuyinzi)) / 20.f * 3.5f;
        return jia_su;
    }

    /**
     * Same inputs as calculateJiasuVal with the weights swapped: 3.5 for xianliubfb/110 and 1.5
     * for jiasuyinzi. Example: 90 and 10 give about 2.864 + 0.75 ≈ 3.61.
     */
    private float calculatePapoVal(DangWeiConfig dangWeiConfig) {

        int xianliubfb = Integer.parseInt(dangWeiConfig.getXianliubfb());
        int jiasuyinzi = Integer.parseInt(dangWeiConfig.getJiasuyinzi());

        float papo = ((float) xianliubfb) / 110.f * 3.5f
                + ((float) (20 - jiasuyinzi)) / 20.f * 1.5f;
        return papo;
    }

}
